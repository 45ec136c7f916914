/*
 * Static helpers: blocking fetches of text and images that turn I/O failures into null, and a
 * dip-to-pixel conversion.
 */
package com.alvelin.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AlveLinUtil {

	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dip, double density) {
		// The cast truncates: 33 dip at density 1.5 is 49.5 and gives 49.
		return (int) (dip * density);
	}

	/**
	 * The ad server's answer to a path, from the address in the system property alvelin.server;
	 * null where it has none (404) or can't be reached.
	 */
	public static String get(String path) {
		// An unset property makes the address start with "null", which is a malformed URL; that is
		// an IOException, so the result is null.
		try (InputStream in = new URL(System.getProperty("alvelin.server") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The image at a URL, or null where it can't be loaded.
	 */
	public static Drawable getDrawable(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return Drawable.createFromStream(in, url);
		} catch (IOException e) {
			return null;
		}
	}
}
