/*
 * Picks and drives the adapter for a ration type. The layout calls handle() from handleRation,
 * click() for a touch once this adapter's ad is shown, and finish() from pushSubView when the next
 * ad replaces it.
 */
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * Base of the adapters: handle() fetches and shows the ration's ad, click() acts on a touch on it
 * and finish() is called when another ad takes its place.
 */
public abstract class AlveLinAdapter {
	/**
	 * The reference is weak, so get() gives null once the layout is collected.
	 */
	public final WeakReference<AlveLinLayout> alveLinLayoutReference;
	public final Ration ration;

	public AlveLinAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		this.ration = ration;
	}

	/**
	 * The adapter for the ration's type, or null for a type that has none.
	 */
	public static AlveLinAdapter getAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		// Type 48 is also the type getRation serves first; a null result makes handleRation roll
		// over.
		switch (ration.type) {
		case 45:
			return new ExchangeAdapter(alveLinLayout, ration);
		case 48:
			return new PremiumAdapter(alveLinLayout, ration);
		default:
			return null;
		}
	}

	public abstract void handle();

	public abstract void click();

	public abstract void finish();
}
