/*
 * Builds an app ad's details dialog as a vertical list in a scroll view: icon, name, description,
 * the screenshot row, then Download and Close. Images start as empty views that loadImage fills in
 * later, so the dialog appears at once. Download hands the ad to AlveLinLayout.downloadAPK and
 * then dismisses.
 */
package com.alvelin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvelin.util.AlveLinUtil;

import java.util.List;

/**
 * The app ad's details: its icon, name, description and screenshots, with a button that downloads
 * the app and one that closes the dialog.
 */
public class ExchangeDialog extends Dialog {
	private final AlveLinLayout alveLinLayout;

	public ExchangeDialog(final int type, final String cid, final AlveLinLayout alveLinLayout,
			Context context, String appIcon, final String appName, String appDes,
			List<String> imageUrlList, final String link, boolean isVertical) {
		super(context);
		// This must be set before the first loadImage call below, which submits to the layout's
		// scheduler.
		this.alveLinLayout = alveLinLayout;
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// Children go in a fixed order (icon 0, name 1, description 2, screenshots 3), and
		// ClickTest finds them by these indexes.
		container.addView(loadImage(appIcon));

		TextView tvName = new TextView(context);
		tvName.setText(appName);
		container.addView(tvName);
		TextView tvDes = new TextView(context);
		tvDes.setText(appDes);
		container.addView(tvDes);

		// Screenshots, one above the other when isVertical, side by side otherwise.
		LinearLayout screenshots = new LinearLayout(context);
		screenshots.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		// imageUrlList must not be null; an empty list leaves an empty row.
		for (String imageUrl : imageUrlList) {
			screenshots.addView(loadImage(imageUrl));
		}
		container.addView(screenshots);

		Button btDownload = new Button(context);
		// The fixed ids button1 and button2 let the buttons be found with findViewById.
		btDownload.setId(android.R.id.button1);
		btDownload.setText("Download");
		btDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alveLinLayout.downloadAPK(type, cid, link, appName);
				dismiss();
			}
		});
		container.addView(btDownload);
		Button btClose = new Button(context);
		btClose.setId(android.R.id.button2);
		btClose.setText("Close");
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		container.addView(btClose);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(container);
		setContentView(scrollView);
	}

	/**
	 * An image view whose image is loaded on the layout's scheduler and set through its handler.
	 */
	private ImageView loadImage(final String url) {
		final ImageView imageView = new ImageView(getContext());
		alveLinLayout.scheduler.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = AlveLinUtil.getDrawable(url);
				// The drawable is set on the main thread through handler; a failed load gives
				// null, which leaves the view without an image.
				alveLinLayout.handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		});
		return imageView;
	}
}
