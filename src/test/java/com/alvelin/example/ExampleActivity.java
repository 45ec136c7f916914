/*
 * A minimal host app: onCreate builds the layout for app key "example", registers itself as the
 * listener and makes the layout its content view, and onClickAd only prints.
 */
package com.alvelin.example;

import android.app.Activity;
import android.os.Bundle;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinListener;

/**
 * The host app's part: an activity that shows the ad layout for its app key and hears of clicks.
 */
public class ExampleActivity extends Activity implements AlveLinListener {
	public AlveLinLayout alveLinLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alveLinLayout = new AlveLinLayout(this, "example");
		// Set right after construction, before any ad can be on screen.
		alveLinLayout.alveLinListener = this;
		setContentView(alveLinLayout);
	}

	@Override
	public void onClickAd() {
		System.out.println("onClickAd() was called");
	}
}
