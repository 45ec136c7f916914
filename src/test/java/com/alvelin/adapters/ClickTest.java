/*
 * Checks what a touch on a shown ad does for three configs: a link ad opens an ACTION_VIEW intent,
 * a launchType 2 app ad queues a download at once, and another app ad opens ExchangeDialog. The
 * listener and the count lines are checked too.
 */
package com.alvelin.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelin.ExchangeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class ClickTest extends AdServerTest {
	/**
	 * ACTION_DOWN is the only action onInterceptTouchEvent reacts to; the position does not
	 * matter.
	 */
	private final MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
	private boolean clicked;

	private void showAndTouch(String appKey) throws InterruptedException {
		show(appKey);
		layout.alveLinListener = () -> clicked = true;
		// currentAdapter is set only by pushSubView, so this waits until an ad is on screen.
		waitFor(() -> layout.currentAdapter != null);
		layout.dispatchTouchEvent(touch);
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void touchBeforeAnAdDoesNothingThenALinkAdIsCountedAndOpened() throws Exception {
		show("banner");
		layout.alveLinListener = () -> clicked = true;
		// Before the config arrives no adapter is current, so this touch neither calls the
		// listener nor starts an activity.
		layout.dispatchTouchEvent(touch);
		assertFalse(clicked);
		assertNull(shadowOf(activity).getNextStartedActivity());

		waitFor(() -> layout.currentAdapter != null);
		layout.dispatchTouchEvent(touch);
		assertTrue(clicked);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// AdServer wrote its own address in place of {server} in the ad's JSON.
		assertEquals(System.getProperty("alvelin.server") + "/offer", intent.getDataString());
		// AdServer prints "count " plus the query, so this is countExClick's query with click=1.
		waitFor(() -> counts.contains("count type=45&cid=b1&click=1&download=0&show=0"));
	}

	@Test
	public void appAdWithLaunchType2DownloadsAtOnce() throws Exception {
		showAndTouch("full");
		assertTrue(clicked);
		DownloadManager.Request request = downloads().getRequest(0);
		assertEquals("Racer", shadowOf(request).getTitle());
		// downloadAPK sets the title from appName and the request address from link.
		assertEquals(System.getProperty("alvelin.server") + "/racer.apk", shadowOf(request).getUri().toString());
		waitFor(() -> counts.contains("count type=45&cid=f1&click=0&download=1&show=0"));
	}

	@Test
	public void otherAppAdShowsTheDialogThatClosesOrDownloads() throws Exception {
		showAndTouch("icon");
		assertTrue(clicked);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExchangeDialog && dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.button1).getParent();
		assertEquals("Puzzle", ((TextView) content.getChildAt(1)).getText().toString());
		assertEquals("A small puzzle game.", ((TextView) content.getChildAt(2)).getText().toString());
		LinearLayout screenshots = (LinearLayout) content.getChildAt(3);
		// The row is horizontal, so this ad's dialog was built with isVertical false.
		assertEquals(LinearLayout.HORIZONTAL, screenshots.getOrientation());
		// The screenshot loads on the layout's scheduler and is set through handler, so waitFor
		// must idle the main looper for it.
		waitFor(() -> ((ImageView) screenshots.getChildAt(1)).getDrawable() != null);
		dialog.findViewById(android.R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		// Close only dismisses, so nothing is queued.
		assertEquals(0, downloads().getRequestCount());

		// A second touch on the same ad opens a fresh dialog, and its Download then queues the
		// app.
		layout.dispatchTouchEvent(touch);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Puzzle", shadowOf(downloads().getRequest(0)).getTitle());
	}
}
