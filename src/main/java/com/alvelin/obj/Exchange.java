/*
 * A plain holder that AlveLinManager.fill fills from same-named JSON keys; a missing key leaves
 * null or 0, and image is set separately.
 */
package com.alvelin.obj;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One ad as the ad server gives it. image is loaded from the ad's imageUrl and stays null where
 * that can't be loaded.
 */
public class Exchange {
	public String cid;
	public int type;
	public String link;
	public int linkType;
	public int launchType;
	public String adText;
	public Drawable image;
	public String appIcon;
	public String appName;
	public String appDes;
	public List<String> imageUrlList;
}
