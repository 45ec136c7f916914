/*
 * Filled from one element of the config's rations array; AlveLinManager orders rations by
 * ascending priority.
 */
package com.alvelin.obj;

/**
 * One of the app's ad sources, as the config gives it: the type names its adapter, the weight its
 * share of rotations and the priority its place in the rollover order.
 */
public class Ration {
	public String nid;
	public int type;
	public int weight;
	public int priority;
}
