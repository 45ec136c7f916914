/*
 * Serves a premium ad for one ration in an AlveLinLayout along the same path as the exchange
 * adapter, but reading Premium objects, pushing its views at position 48 and falling back
 * differently when none is found. handle schedules FetchPremiumRunnable at once on the layout's
 * scheduler; it fetches the premium for the ration's nid and either posts DisplayPremiumRunnable
 * to the layout handler or, with nothing found, turns premium mode off or rolls over. The premium
 * field is written by the fetch and read by displayPremium and click. A successful display resets
 * rollover and schedules a delayed rotation, while a missing image or unknown type ends in a
 * rollover or an immediate rotation.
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
import com.alvelin.obj.Premium;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.concurrent.TimeUnit;

public class PremiumAdapter extends AlveLinAdapter {
	
	/**
	 * The premium that this adapter fetched. FetchPremiumRunnable writes it; click and
	 * displayPremium read it.
	 */
	Premium premium;
	
	public PremiumAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}
	
	@Override
	public void click(){
		// A click before the fetch has stored a premium, or on a premium without a link, is logged
		// and ignored.
		if (premium == null || premium.link == null){
			Log.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but premium or premium.link is null");
			return;
		}
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		Context context = alveLinLayout.activityReference.get();
		// Any linkType other than 2 is treated as a web link, counted with the premium's cid and
		// opened through a VIEW intent in a new task.
		if (premium.linkType != 2){
			//链接
			if (alveLinLayout.alveLinListener != null) {
				alveLinLayout.alveLinListener.onClickAd();
			}
			alveLinLayout.countExClick(alveLinLayout.activeRation.type,
					premium.cid, 1, 0, 0);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(premium.link));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else{
			//应用
			int orientation = context.getResources().getConfiguration().orientation;
			boolean isVertical;
			// Landscape gives true and every other orientation false; the value only reaches the
			// ExchangeDialog constructor.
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
			// launchType 2 starts a direct download of link; otherwise the ExchangeDialog presents
			// the app details and handles the link itself.
			if (premium.launchType == 2){
				alveLinLayout.downloadAPK(alveLinLayout.activeRation.type, premium.cid, premium.link, premium.appName);
			}else{
				ExchangeDialog exchangeDialog = new ExchangeDialog(alveLinLayout.activeRation.type, 
						premium.cid, alveLinLayout, context, premium.appIcon, premium.appName, premium.appDes,
						premium.imageUrlList, premium.link, isVertical);
				exchangeDialog.show();
			}
		}
	}
	
	/**
	 * Must run on the UI thread, which posting DisplayPremiumRunnable to the layout handler
	 * provides; premium is used without a null check because the fetch posts only a non-null one.
	 */
	public void displayPremium() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout == null) {
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// Layout sizes are density-scaled from 50, 42, 20 and 4 units and cast to int where they
		// are used.
		double density = AlveLinUtil.getDensity(activity);

		double LAYOUT_HEIGHT = AlveLinUtil.convertToScreenPixels(50, density);

		double ICON_LENGTH = AlveLinUtil.convertToScreenPixels(42, density);

		// 灰色背景
		double FOOT_HEIGHT = AlveLinUtil.convertToScreenPixels(20, density);
		
		//margin of the icon
		double MARGIN = AlveLinUtil.convertToScreenPixels(4, density);
		
		// Types 1, 2 and 3 build banner, icon-with-text and black full views; an unrecognised type
		// rotates immediately and never reaches the rollover reset.
		switch (premium.type) {
		case 1:
			{
				// 1 横幅
				Log.d("AdsMOGO SDK", "Serving premium type: banner");
				// 容器
				final RelativeLayout container = new RelativeLayout(activity);
				// 48 is the position this adapter hands to pushSubView in every branch, against 45
				// in ExchangeAdapter.
				int pos = 48;

				
				// A banner needs its image, so a missing one makes the layout roll over and the
				// method returns before resetting rollover.
				if (premium.image == null) {
					alveLinLayout.rollover();
					return;
				}

				// 图片

				ImageView iv = new ImageView(activity);
				iv.setImageDrawable(premium.image);
				iv.setScaleType(ScaleType.CENTER_CROP);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) LAYOUT_HEIGHT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				container.addView(iv, lp);
				
				alveLinLayout.pushSubView(container, pos);
				
			}
			break;
		case 2:
		{Log.d("AdsMOGO SDK", "Serving premium type: icon");
			RelativeLayout container = new RelativeLayout(activity);
			int pos = 48;

			if (premium.image == null) {
				alveLinLayout.rollover();
				return;
			}
			// The container's own size is full width by 50 units; its children are placed with
			// RelativeLayout params.
			FrameLayout.LayoutParams layoutContainer = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) LAYOUT_HEIGHT);
			container.setLayoutParams(layoutContainer);

			// 灰色背景白顶
			ImageView ivgg = new ImageView(activity);
			// Background colour comes from the layout's extra settings, with a 20-unit
			// white-to-transparent gradient strip along the top.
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
			ivIcon.setImageDrawable(premium.image);
			// Id 10 is what the text view's RIGHT_OF rule points at.
			ivIcon.setId(10);
			RelativeLayout.LayoutParams ivIconlp = new RelativeLayout.LayoutParams(
					(int)ICON_LENGTH, (int)ICON_LENGTH);
			// 42 units of icon plus 4 units of margin on each side gives the full 50-unit height.
			ivIconlp.setMargins((int)MARGIN, (int)MARGIN, (int)MARGIN, (int)MARGIN);
			container.addView(ivIcon, ivIconlp);

			// description
			TextView tvad = new TextView(activity);
			
			// A missing adText is shown as a fallback text.
			try {
				// Storing the fallback in premium.adText keeps it for any later display of the
				// same object.
				if (premium.adText == null) {
					premium.adText = "Haven't description!";
				}
			} catch(Exception e) {
				premium.adText = "Haven't description!";
			}

			tvad.setText(premium.adText);
			tvad.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			tvad.setTextColor(Color.rgb(
					alveLinLayout.extra.fgRed, 
					alveLinLayout.extra.fgGreen, 
					alveLinLayout.extra.fgBlue));
			tvad.setMaxLines(2);
			tvad.setTextSize(16);

			// description 位置
            RelativeLayout.LayoutParams tvadlp = new RelativeLayout.LayoutParams(
            		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // The text takes the rest of the width right of the icon and the full height, with its
            // lines centred vertically by gravity.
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
		{Log.d("AdsMOGO SDK", "Serving premium type: full");
			// 黑色
			final RelativeLayout container = new RelativeLayout(activity);
			int pos = 48;

			
			container.setBackgroundColor(Color.BLACK);
			// For the full type a missing image rotates at once instead of rolling over.
			if (premium.image == null) {
				alveLinLayout.rotateThreadedNow();
				return;
			}

			// 图片
			ImageView iv = new ImageView(activity);
			iv.setImageDrawable(premium.image);
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			
            layout.addRule(RelativeLayout.CENTER_IN_PARENT);

			// 关闭按钮
			ImageButton ibCloseAd = new ImageButton(activity);
			// The close button uses the platform delete icon and, lacking params, lands at the
			// container's top-left.
			ibCloseAd.setBackgroundResource(android.R.drawable.ic_delete);

			container.addView(iv, layout);
			container.addView(ibCloseAd);
			ibCloseAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The close button only hides the container; it is not removed and no new
					// rotation starts.
					container.setVisibility(View.GONE);
					
				}
			});

			alveLinLayout.pushSubView(container, pos);
		}
			break;
		default:
			Log.w("AdsMOGO SDK", "Unknown premium type!");
			alveLinLayout.rotateThreadedNow();
			return;
		}
		
		// Clearing the image after use means a repeat display of this premium object would find no
		// image and take the fallback path.
		premium.image = null;
		// Only after a view was pushed: reset rollover, then schedule the next delayed rotation.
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
		// The fetch is scheduled with zero delay so the lookup runs on the scheduler's thread.
		alveLinLayout.scheduler.schedule(new FetchPremiumRunnable(this),
				0, TimeUnit.SECONDS);
	}
	
	@Override
	public void finish() {
		Log.d("AdsMOGO SDK", "Premium Finished");
	}

	/**
	 * Runs on the scheduler and stores the premium for this ration's nid in its adapter.
	 */
	static class FetchPremiumRunnable implements Runnable {
		private PremiumAdapter premiumAdapter;
		public FetchPremiumRunnable(PremiumAdapter premiumAdapter) {
			this.premiumAdapter = premiumAdapter;
		}
		@Override
		public void run() {
			AlveLinLayout alveLinLayout = premiumAdapter.alveLinLayoutReference.get();
			if (alveLinLayout == null) {
				return;
			}
			premiumAdapter.premium = alveLinLayout.alveLinManager.getPremium(premiumAdapter.ration.nid);

			if (premiumAdapter.premium == null) {
				// With premiumFirst set to 1, an empty lookup switches premium mode off in the
				// manager and rotates immediately; any other value just rolls over, as the
				// exchange adapter does.
				if (alveLinLayout.extra.premiumFirst == 1) {
					alveLinLayout.alveLinManager.setPremium(false);
					alveLinLayout.rotateThreadedNow();
				} else {
					alveLinLayout.rollover();
				}
			} else {
				// View building needs the UI thread, so display is posted to the layout's handler.
				alveLinLayout.handler.post(new DisplayPremiumRunnable(premiumAdapter));
			}
		}
	}

	/**
	 * Calls displayPremium on the adapter once the handler runs it.
	 */
	static class DisplayPremiumRunnable implements Runnable {
		private PremiumAdapter premiumAdapter;
		public DisplayPremiumRunnable(PremiumAdapter premiumAdapter) {
			this.premiumAdapter = premiumAdapter;
		}
		@Override
		public void run() {
			premiumAdapter.displayPremium();
		}
	}
}
