/*
 * Shows the privacy screen, supplying only its layout and title. Its screen-created and load hooks
 * do nothing, so all content comes from the layout resource.
 */
package com.peldaro.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.peldaro.R;

/**
 * This class displays the privacy screen
 */
public class PrivacyActivity extends AbsNavActivity {

	static final String TAG = PrivacyActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_privacy;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.privacy_title;
	}

	@Override
	protected void onScreenCreated(View view) {
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
	}
}
