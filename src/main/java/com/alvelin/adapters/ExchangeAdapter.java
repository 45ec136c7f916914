/*
 * Serves an exchange ad for one ration inside an AlveLinLayout, fetching it off the UI thread and
 * drawing it on the UI thread. handle schedules a FetchExchangeRunnable with no delay on the
 * layout's scheduler, which looks up the exchange by the ration's nid and, when one exists, posts
 * a DisplayExchangeRunnable to the layout's handler that calls displayExchange. The exchange field
 * is the state shared by these steps and click, so click does nothing until a fetch has stored an
 * exchange with a link. When nothing can be shown, the layout is told to roll over or rotate at
 * once; after a successful display the rollover state is reset and a delayed rotation is
 * scheduled.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.alvelin.ExchangeDialog;
import com.alvelin.obj.Exchange;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.concurrent.TimeUnit;

/**
 * The layout is held through alveLinLayoutReference, which can yield null once the layout is gone;
 * handle, displayExchange and the fetch runnable return early in that case.
 */
public class ExchangeAdapter extends AlveLinAdapter {
	
	/**
	 * The exchange that this adapter fetched. FetchExchangeRunnable writes it; click and
	 * displayExchange read it.
	 */
	Exchange exchange;
	
	public ExchangeAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void click(){
		// Covers a click that arrives before FetchExchangeRunnable has stored an exchange, or an
		// exchange without a target link; nothing is counted or opened then.
		if (exchange == null || exchange.link == null){
			Log.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but exchange or custom.link is null");
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		Context context = alveLinLayout.activityReference.get();
		// linkType 2 marks an app; any other value, including 0, is opened as a plain link with a
		// VIEW intent.
		if (exchange.linkType != 2){
			//链接
			if (alveLinLayout.alveLinListener != null) {
				alveLinLayout.alveLinListener.onClickAd();
			}
			// Reports the click with the active ration's type and the exchange's cid; in this
			// method only the link branch calls countExClick.
			alveLinLayout.countExClick(alveLinLayout.activeRation.type,
					exchange.cid, 1, 0, 0);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(exchange.link));
			// FLAG_ACTIVITY_NEW_TASK makes the viewer start in its own task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else{
			//应用
			int orientation = context.getResources().getConfiguration().orientation;
			boolean isVertical;
			// Every orientation other than landscape, including undefined, yields false;
			// isVertical is used only as the last ExchangeDialog argument.
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){  
				isVertical = true;
			}else if(orientation == Configuration.ORIENTATION_PORTRAIT){  
				isVertical = false;
			}else{
				isVertical = false;
			}
			
			if (alveLinLayout.alveLinListener != null) {
				alveLinLayout.alveLinListener.onClickAd();
				}
			// launchType 2 downloads straight from link under appName; any other value shows an
			// ExchangeDialog with the icon, name, description, image URL list and link.
			if (exchange.launchType == 2){
				alveLinLayout.downloadAPK(alveLinLayout.activeRation.type, exchange.cid, exchange.link, exchange.appName);
			}else{
				ExchangeDialog exchangeDialog = new ExchangeDialog(alveLinLayout.activeRation.type, 
						exchange.cid, alveLinLayout, context, exchange.appIcon, exchange.appName, exchange.appDes,
						exchange.imageUrlList, exchange.link, isVertical);
				exchangeDialog.show();
			}
		}
	}
	
	/**
	 * Builds the view for exchange.type and pushes it into the layout, so it must run on the UI
	 * thread, which DisplayExchangeRunnable ensures by being posted to the layout handler. It
	 * reads exchange without a null check, relying on the fetch posting only when an exchange was
	 * found.
	 */
	public void displayExchange() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// The 50, 42, 20 and 4 unit sizes are converted with the screen density; each result is
		// truncated to int where it is used as a layout size.
		double density = AlveLinUtil.getDensity(activity);

		double LAYOUT_HEIGHT = AlveLinUtil.convertToScreenPixels(50, density);

		double ICON_LENGTH = AlveLinUtil.convertToScreenPixels(42, density);

		// 灰色背景
		double FOOT_HEIGHT = AlveLinUtil.convertToScreenPixels(20, density);
		
		//margin of the icon
		double MARGIN = AlveLinUtil.convertToScreenPixels(4, density);
		
		// Type 1 is a full-width image banner, 2 an icon beside text, 3 an image on black with a
		// close button; any other type rotates at once and skips the rollover reset below.
		switch (exchange.type) {
		case 1:
			{
				// 1 横幅
				Log.d("AdsMOGO SDK", "Serving exchange type: banner");
				// 容器
				final RelativeLayout container = new RelativeLayout(activity);
				// Every branch passes 45 to pushSubView; PremiumAdapter passes 48 instead.
				int pos = 45;

				
				// Without an image the banner cannot be built, so the layout rolls over to another
				// ration and the bookkeeping at the end of the method is skipped.
				if (exchange.image == null) {
					alveLinLayout.rollover();
					return;
				}

				// 图片

				ImageView iv = new ImageView(activity);
				iv.setImageDrawable(exchange.image);
				// CENTER_CROP fills the 50-unit strip and crops whatever overflows instead of
				// leaving empty bands.
				iv.setScaleType(ScaleType.CENTER_CROP);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) LAYOUT_HEIGHT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				container.addView(iv, lp);
				
				alveLinLayout.pushSubView(container, pos);
				
			}
			break;
		case 2:
		{Log.d("AdsMOGO SDK", "Serving exchange type: icon");
			RelativeLayout container = new RelativeLayout(activity);
			int pos = 45;

			if (exchange.image == null) {
				alveLinLayout.rollover();
				return;
			}
			// Sizes the container itself to full width and 50 units high, separate from the
			// RelativeLayout params its children use.
			FrameLayout.LayoutParams layoutContainer = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) LAYOUT_HEIGHT);
			container.setLayoutParams(layoutContainer);

			// 灰色背景白顶
			ImageView ivgg = new ImageView(activity);
			// The background colour comes from the layout's extra settings; the 20-unit gradient
			// strip above it fades from partly opaque white at the top to transparent.
			int mainColor = Color.rgb(
					alveLinLayout.extra.bgRed, 
					alveLinLayout.extra.bgGreen, 
					alveLinLayout.extra.bgBlue);
			GradientDrawable smooth = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { Color.argb(100, 255, 255, 255),
							Color.argb(0, 255, 255, 255) });
			ivgg.setBackgroundDrawable(smooth);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) FOOT_HEIGHT);
			ivgg.setBackgroundDrawable(smooth);
			container.addView(ivgg, lp);
			container.setBackgroundColor(mainColor);
			// 图标
			ImageView ivIcon = new ImageView(activity);
			ivIcon.setImageDrawable(exchange.image);
			// The fixed id lets the text's RIGHT_OF rule refer to the icon within this container.
			ivIcon.setId(10);
			RelativeLayout.LayoutParams ivIconlp = new RelativeLayout.LayoutParams(
					(int)ICON_LENGTH, (int)ICON_LENGTH);
			// A 42-unit icon with 4-unit margins on each side adds up to 50 units, the container's
			// height.
			ivIconlp.setMargins((int)MARGIN, (int)MARGIN, (int)MARGIN, (int)MARGIN);
			container.addView(ivIcon, ivIconlp);

			// description
			TextView tvad = new TextView(activity);
			
			// A missing adText is shown as a fallback text.
			try {
				// The fallback is written back into exchange, so it stays on that object for later
				// displays.
				if (exchange.adText == null) {
					exchange.adText = "Haven't description!";
				}
			} catch(Exception e) {
				exchange.adText = "Haven't description!";
			}

			tvad.setText(exchange.adText);
			tvad.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			tvad.setTextColor(Color.rgb(
					alveLinLayout.extra.fgRed, 
					alveLinLayout.extra.fgGreen, 
					alveLinLayout.extra.fgBlue));
			// At most two lines at 16 scaled pixels, coloured from the layout's extra foreground
			// values.
			tvad.setMaxLines(2);
			tvad.setTextSize(16);

			// description 位置
            RelativeLayout.LayoutParams tvadlp = new RelativeLayout.LayoutParams(
            		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // The text fills the space to the right of the icon over the full height; the
            // CENTER_VERTICAL gravity below centres its lines within that area.
            tvadlp.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
            tvadlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tvadlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvadlp.addRule(RelativeLayout.CENTER_VERTICAL);
            tvadlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvad.setGravity(Gravity.CENTER_VERTICAL);
			container.addView(tvad, tvadlp);
			
			alveLinLayout.pushSubView(container, pos);
		}
			break;
		
		case 3:
		{Log.d("AdsMOGO SDK", "Serving exchange type: full");
			// 黑色
			final RelativeLayout container = new RelativeLayout(activity);
			int pos = 45;

			
			container.setBackgroundColor(Color.BLACK);
			// Unlike types 1 and 2, a missing image here triggers an immediate rotation rather
			// than a rollover.
			if (exchange.image == null) {
				alveLinLayout.rotateThreadedNow();
				return;
			}

			// 图片
			ImageView iv = new ImageView(activity);
			iv.setImageDrawable(exchange.image);
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			
            layout.addRule(RelativeLayout.CENTER_IN_PARENT);

			// 关闭按钮
			ImageButton ibCloseAd = new ImageButton(activity);
			// The platform delete icon is the button's background; the button is added without
			// params, so it sits at the container's top-left corner.
			ibCloseAd.setBackgroundResource(android.R.drawable.ic_delete);

			container.addView(iv, layout);
			container.addView(ibCloseAd);
			ibCloseAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only hides the container; it stays in the layout and no rotation is started.
					container.setVisibility(View.GONE);
					
				}
			});

			alveLinLayout.pushSubView(container, pos);
		}
			break;
		default:
			Log.w("AdsMOGO SDK", "Unknown exchange type!");
			alveLinLayout.rotateThreadedNow();
			return;
		}
		
		// Drops the drawable once it is attached to a view, so a later display of this same
		// exchange object finds no image and takes the missing-image path.
		exchange.image = null;
		// Reached only after a view was pushed: resets the rollover state before the delayed
		// rotation is scheduled.
		alveLinLayout.alveLinManager.resetRollover();
		// 到时间，启动新一轮请求
		alveLinLayout.rotateThreadedDelayed();
	}
	
	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		// Runs the fetch on the scheduler with zero delay, keeping the lookup off the calling
		// thread.
		alveLinLayout.scheduler.schedule(new FetchExchangeRunnable(this),
				0, TimeUnit.SECONDS);
	}
	
	@Override
	public void finish() {
		Log.d("AdsMOGO SDK", "Exchange Finished");
	}

	/**
	 * Runs on the scheduler and stores the exchange for this ration's nid in its adapter.
	 */
	static class FetchExchangeRunnable implements Runnable {
		private ExchangeAdapter exchangeAdapter;

		public FetchExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = exchangeAdapter.alveLinLayoutReference.get();
			if (alveLinLayout == null) {
				return;
			}
			// A null result means no exchange exists for this nid, and the layout then rolls over
			// to another ration.
			exchangeAdapter.exchange = alveLinLayout.alveLinManager.getExchange(exchangeAdapter.ration.nid);

			if (exchangeAdapter.exchange == null) {
				alveLinLayout.rollover();
			} else {
				// Display builds views, so it is posted to the layout's handler instead of running
				// on the scheduler thread.
				alveLinLayout.handler.post(new DisplayExchangeRunnable(exchangeAdapter));
			}
		}
	}

	/**
	 * Carries the adapter from the handler back to displayExchange.
	 */
	static class DisplayExchangeRunnable implements Runnable {

		private ExchangeAdapter exchangeAdapter;

		public DisplayExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}

		@Override
		public void run() {
			exchangeAdapter.displayExchange();
		}
	}
}
