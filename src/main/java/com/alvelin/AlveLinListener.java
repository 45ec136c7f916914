/*
 * One callback, fired when a touch reaches a shown ad.
 */
package com.alvelin;

/**
 * Set by the host app on the layout's alveLinListener field to hear of clicks on its ads.
 */
public interface AlveLinListener {
	void onClickAd();
}
