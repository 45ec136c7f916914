/*
 * Checks the ad view that each config key produces: what pushSubView put in the layout, the
 * adapter behind it, the texts and colours, and the impression counts that AdServer prints.
 */
package com.alvelin.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class ServingTest extends AdServerTest {

	/** The ad that the layout shows once one is pushed. */
	private ViewGroup shown() throws InterruptedException {
		// pushSubView removes all views first, so one child means an ad is shown.
		waitFor(() -> layout.getChildCount() == 1);
		return (ViewGroup) layout.getChildAt(0);
	}

	@Test
	public void showsExchangeBannerAndReportsIt() throws Exception {
		show("banner");
		assertTrue(shown().getChildAt(0) instanceof ImageView);
		assertTrue(layout.currentAdapter instanceof ExchangeAdapter);
		waitFor(() -> counts.contains("count type=45&cid=banner&click=0&download=0&show=1"));
	}

	@Test
	public void showsExchangeIconWithTextOnTheConfiguredColoursAndRotatesAfterTheCycle() throws Exception {
		show("icon");
		// The config is in before the ad can be shown, as the main looper has not run yet.
		for (int i = 0; i < 1000 && layout.extra == null; i++) {
			Thread.sleep(10);
		}
		// rotateThreadedDelayed reads cycleTime when it schedules, so this must land before the
		// first rotation is queued; 1 s keeps the rotation inside waitFor's 10 s.
		layout.extra.cycleTime = 1;
		ViewGroup ad = shown();
		TextView text = (TextView) ad.getChildAt(2);
		assertEquals("Puzzle: a new level every day", text.getText().toString());
		// The text colour comes from fgRed, fgGreen and fgBlue, the background from the bg values.
		assertEquals(Color.rgb(255, 220, 0), text.getCurrentTextColor());
		assertEquals(Color.rgb(20, 40, 90), ((ColorDrawable) ad.getBackground()).getColor());
		// Two impressions of cid icon mean that a second rotation has pushed the ad again.
		waitFor(() -> counts.stream().filter(c -> c.contains("cid=icon&")).count() == 2);
	}

	@Test
	public void showsAFallbackTextForAnIconAdWithNoText() throws Exception {
		for (String appKey : new String[] {"notext", "premiumnotext"}) {
			show(appKey);
			assertEquals("Haven't description!", ((TextView) shown().getChildAt(2)).getText().toString());
			// show replaces layout, so the first layout's scheduler is stopped here; @After stops
			// only the last one.
			stopLayout();
		}
	}

	@Test
	public void showsExchangeFullImageWithACloseButton() throws Exception {
		show("full");
		ViewGroup ad = shown();
		assertTrue(ad.getChildAt(1) instanceof ImageButton);
		ad.getChildAt(1).performClick();
		// The close button hides the whole ad view.
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void servesThePremiumRationFirst() throws Exception {
		show("premium");
		assertEquals("Premium offer", ((TextView) shown().getChildAt(2)).getText().toString());
		assertTrue(layout.currentAdapter instanceof PremiumAdapter);
	}

	@Test
	public void servesTheOtherRationsWhenThereIsNoPremium() throws Exception {
		show("nopremium");
		shown();
		// With no premium ad to serve, the shown ration is banner.
		assertEquals("banner", layout.activeRation.nid);
	}

	@Test
	public void rollsOverPastNoAdAnUnknownRationAndNoImage() throws Exception {
		show("rollover");
		shown();
		assertEquals("banner", layout.activeRation.nid);
	}

	@Test
	public void unknownTypeRotatesAtOnce() throws Exception {
		show("banner");
		shown();
		((ExchangeAdapter) layout.currentAdapter).exchange.type = 9;
		((ExchangeAdapter) layout.currentAdapter).displayExchange();
		// After an unknown type is set, a second banner impression shows that displayExchange
		// started another rotation.
		waitFor(() -> counts.stream().filter(c -> c.contains("cid=banner&")).count() == 2);
	}
}
