/*
 * Shows the legal notices by loading a bundled HTML asset into a WebView, with the file name taken
 * from a string resource.
 */
package com.peldaro.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.peldaro.R;

/**
 * This class displays the legal notices
 */
public class LegalsActivity extends AbsNavActivity {

	static final String TAG = LegalsActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	// WebView
	private WebView mLegalsContainer;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_legals;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.legals_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		// init controls
		mLegalsContainer = (WebView) findViewById(R.id.legals_webview);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// Load local CGU file
		mLegalsContainer.loadUrl("file:///android_asset/" + getString(R.string.legals_asset));
	}
}
