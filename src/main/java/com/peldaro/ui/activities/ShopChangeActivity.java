/*
 * Asks the user to confirm a shop change and returns the choice as the activity result. The result
 * is RESULT_CANCELED unless onChangeShop runs, and every exit fades out through onFinish.
 */
package com.peldaro.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.peldaro.R;

public class ShopChangeActivity extends FragmentActivity {

	// ==========================================
	// Constants
	// ==========================================

	static final String TAG = ShopChangeActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;
	
	// ==========================================
	// Inheritance
	// ==========================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_shop);
		// default result
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onFinish runs after the default back handling so that this exit also uses the fade-out.
		onFinish();
	}

	public void onChangeShop(View view) {
		setResult(RESULT_OK);
		onFinish();
	}
	
	public void onChangeCancel(View view) {
		setResult(RESULT_CANCELED);
		onFinish();
	}
	
	private void onFinish() {
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
}
