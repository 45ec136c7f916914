/*
 * Shows one ad at a time and rotates through the app's rations. The constructor fetches the config
 * on scheduler. Each rotate takes getRation's pick, and handleRation hands it to the adapter from
 * AlveLinAdapter.getAdapter. While a type has no adapter it falls to getRollover, and when no
 * ration is left it waits cycleTime seconds. pushSubView swaps the shown view and promotes
 * nextAdapter to currentAdapter, the adapter that receives touches.
 */
package com.alvelin;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvelin.adapters.AlveLinAdapter;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The view a host app adds to its screen. It fetches the app's config, then shows one ad at a
 * time through the adapter of the chosen ration, and rotates every extra.cycleTime seconds.
 */
public class AlveLinLayout extends RelativeLayout {
	public WeakReference<Activity> activityReference;
	public AlveLinListener alveLinListener;
	public Ration activeRation;
	public Extra extra;
	public AlveLinManager alveLinManager;
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One thread runs the config fetch, the rotations, the count reports and the dialog's image
	 * loads one after another, so a slow request delays the rest.
	 */
	public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	// The adapter handling the active ration, and the one whose ad is shown.
	public AlveLinAdapter nextAdapter, currentAdapter;

	private final Runnable rotate = new Runnable() {
		@Override
		public void run() {
			handleRation(alveLinManager.getRation());
		}
	};

	public AlveLinLayout(Activity activity, String appKey) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		alveLinManager = new AlveLinManager(appKey);
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				// Network calls must stay off the main thread on Android. With a null config no
				// rotation is ever scheduled and the layout stays empty.
				extra = alveLinManager.fetchConfig();
				if (extra != null) {
					rotate.run();
				}
			}
		});
	}

	/**
	 * Hands the ration to its adapter; a type with none rolls over, and with no ration left the
	 * layout waits for the next rotation.
	 */
	private void handleRation(Ration ration) {
		if (ration == null) {
			rotateThreadedDelayed();
			return;
		}
		activeRation = ration;
		// Set before handle() so that pushSubView can promote this adapter.
		nextAdapter = AlveLinAdapter.getAdapter(this, ration);
		if (nextAdapter == null) {
			// The recursion ends because each getRollover call advances its index, so it returns
			// null after the last ration.
			rollover();
		} else {
			nextAdapter.handle();
		}
	}

	public void rollover() {
		handleRation(alveLinManager.getRollover());
	}

	public void rotateThreadedNow() {
		scheduler.execute(rotate);
	}

	public void rotateThreadedDelayed() {
		scheduler.schedule(rotate, extra.cycleTime, TimeUnit.SECONDS);
	}

	/**
	 * Shows the view in place of the ad before it and reports the impression.
	 */
	public void pushSubView(ViewGroup subView, int type) {
		// This changes views, so it has to run on the main thread; from scheduler it must be
		// posted through handler.
		removeAllViews();
		addView(subView);
		if (currentAdapter != null) {
			currentAdapter.finish();
		}
		currentAdapter = nextAdapter;
		// For type 45 and nid banner this reports cid=banner&click=0&download=0&show=1.
		countExClick(type, activeRation.nid, 0, 0, 1);
	}

	/**
	 * Reports a click, a download or an impression of the ad to the ad server, off the main thread.
	 */
	public void countExClick(final int type, final String cid, final int click, final int download,
			final int show) {
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				// Uri.encode keeps a cid holding & or = from breaking the query; the answer is
				// ignored.
				AlveLinUtil.get("/count?type=" + type + "&cid=" + Uri.encode(cid) + "&click=" + click
						+ "&download=" + download + "&show=" + show);
			}
		});
	}

	public void downloadAPK(int type, String cid, String link, String appName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
		request.setTitle(appName);
		((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		countExClick(type, cid, 0, 1, 0);
	}

	/**
	 * A touch on the shown ad goes to its adapter; the touch itself goes on to the views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so a gesture gives one click; until the first pushSubView,
		// currentAdapter is null and touches do nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && currentAdapter != null) {
			currentAdapter.click();
		}
		return false;
	}
}
