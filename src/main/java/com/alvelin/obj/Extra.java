/*
 * Filled from the config's extra object; a missing key stays 0, so a cycleTime of 0 rotates with
 * no delay.
 */
package com.alvelin.obj;

/**
 * The app's settings from the config: seconds between rotations, whether the premium ration is
 * served first (1), and the background and text colours of icon ads.
 */
public class Extra {
	public int cycleTime;
	public int premiumFirst;
	public int bgRed, bgGreen, bgBlue;
	public int fgRed, fgGreen, fgBlue;
}
