/*
 * Entry screen that takes the user into a shop. If a positive shop id is already stored, it starts
 * ShopActivity at once and closes. Otherwise it shows a code field, plus a scan action when the
 * device has a camera. A code confirmed with Enter, or returned by the QR scan screen, goes
 * through checkCode. checkCode accepts only text starting with "peldaro-" and runs
 * ShopGetByCodeTask. onShopGrabbed then saves the returned id in default preferences and opens the
 * shop, or shows a not-found alert.
 */
package com.peldaro.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.peldaro.R;
import com.peldaro.feedgets.qrcode.CameraQRCodeActivity;
import com.peldaro.gcm.BaseGcmActivity;
import com.peldaro.tasks.ShopGetByCodeTask;

import eu.elritor.webtask.core.AbsWebTask;

/**
 * This class handles navigation across app
 */
public class HomeActivity extends BaseGcmActivity implements View.OnClickListener, View.OnKeyListener,
		ShopGetByCodeTask.OnShopGetByCodeListener {

	static final String TAG = HomeActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/**
	 * Request code that lets onActivityResult recognise the scan screen's result.
	 */
	static final int REQUEST_SCAN_CODE = 6251;

	// For check Scan EditText
	private EditText mWriteCode;

	@Override
	protected String getGcmSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Forget this specific user id
		if (getCurrentUserId() == 10255) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.remove("USER_ID");
			edit.commit();
		}

		long shopId = getCurrentShopId();
		// Only a positive id counts as a stored shop. Anything else shows the code entry layout.
		if (shopId > 0) {
			startShop(shopId);

			// Finishing removes this screen from the back stack, so back from the shop does not
			// return here.
			finish();

		} else {
			setContentView(R.layout.activity_home);
			
			// init controls
			mWriteCode = (EditText) findViewById(R.id.home_write_code);
			mWriteCode.setOnKeyListener(this);
			mWriteCode.setOnClickListener(this);

			// The scan action is hidden on devices without a camera, so only typed codes are
			// possible there.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				// Kill flash action on no camera
				findViewById(R.id.home_flash_code).setVisibility(View.GONE);
			} else {
				findViewById(R.id.home_flash_code).setVisibility(View.VISIBLE);
			}
			
			// Any exception from setting the soft input mode is ignored, and the screen still
			// shows.
			try {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Proceed the check of the code
				String code = ((EditText) v).getText().toString();
				checkCode(code);
				return true;
			}
		}

		return false;
	}

	private void checkCode(String code) {
		FlurryAgent.logEvent("Search_Shop");
		// Start download task
		if (code != null && code.length() != 0 && code.startsWith("peldaro-")) {
			startProgressDialog();

			// Start shop check
			ShopGetByCodeTask checkTask = new ShopGetByCodeTask(getApplicationContext());
			checkTask.setShopCode(code);
			checkTask.setListener(this);
			checkTask.execute();

		} else {
			// Display alert
			showAlertMessage(R.string.home_code_not_found);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_write_code:
			// Tapping an empty field fills in the prefix and moves the cursor to its end, so the
			// user types only the rest.
			if (mWriteCode.getText().length() == 0) {
				mWriteCode.setText("peldaro-");
				mWriteCode.setSelection(mWriteCode.getText().length());
			}
			break;
		}
	}

	// Start scan action
	public void startScanScreen(View view) {
		FlurryAgent.logEvent("Scan_Launch");
		// Start scan process
		Intent intent = new Intent(this, CameraQRCodeActivity.class);
		startActivityForResult(intent, REQUEST_SCAN_CODE);
	}

	// Handle action bar button
	public void startContactScreen(View view) {
		Intent intent = new Intent(this, ContactActivity.class);
		startActivity(intent);
	}

	// Handle action bar button
	public void startLegalsScreen(View view) {
		Intent intent = new Intent(this, LegalsActivity.class);
		startActivity(intent);
	}

	// Handle action bar button
	public void startPrivacyScreen(View view) {
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {
			// The scanned text comes from the static CameraQRCodeActivity.sLastScan, not from the
			// result Intent.
			checkCode(CameraQRCodeActivity.sLastScan);
		}
	}

	private void startShop(long shopId) {
		// Save id on preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("com.peldaro.shop.id", shopId);
		// commit writes synchronously, so the id is stored before ShopActivity starts.
		edit.commit();

		// Launch Activity
		Intent oIntent = new Intent(this, ShopActivity.class);
		startActivity(oIntent);
	}

	@Override
	public void onShopGrabbed(long idShop) {
		dismissProgressDialog();

		// A non-positive id from the task means no shop matched the code.
		if (idShop > 0) {
			// Save id on preferences and go to next screen
			startShop(idShop);

			finish();

		} else {
			showAlertMessage(R.string.home_code_not_found);
		}
	}

	@Override
	public void onNoConnectivity(AbsWebTask oWebTask) {
		// Uses the base class retry handling for a task that found no connection.
		onNoConnectivityRetry(oWebTask);
	}
}
