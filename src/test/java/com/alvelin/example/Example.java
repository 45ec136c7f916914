/*
 * Drives ExampleActivity end to end: waits for its layout to show an ad, prints the ration's type
 * and nid and every TextView in the ad, then touches it and prints whether a dialog is showing.
 */
package com.alvelin.example;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelin.adapters.AdServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs ExampleActivity under Robolectric against the ad server's stand-in, prints the ad that its
 * layout shows, then touches it. Run it with: mvn -q test -Dtest=Example
 */
public class Example extends AdServerTest {

	@Test
	public void run() throws Exception {
		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Taking the activity's layout lets AdServerTest's @After stop its scheduler.
		layout = ((ExampleActivity) activity).alveLinLayout;
		waitFor(() -> layout.getChildCount() == 1);
		ViewGroup ad = (ViewGroup) layout.getChildAt(0);
		// Only types 45 and 48 get adapters, so these two cases cover every shown ad.
		System.out.println("Shown: " + (layout.activeRation.type == 45 ? "an exchange" : "a premium")
				+ " ad of ration " + layout.activeRation.nid);
		for (int i = 0; i < ad.getChildCount(); i++) {
			if (ad.getChildAt(i) instanceof TextView) {
				System.out.println("Its text: " + ((TextView) ad.getChildAt(i)).getText());
			}
		}
		System.out.println("Touching the ad");
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		System.out.println("The app's dialog is showing: " + ShadowDialog.getLatestDialog().isShowing());
	}
}
