/*
 * Gives every screen shared helpers. It sets up the ImageLoader singleton once per process, reads
 * the current shop and customer ids from the default shared preferences, and owns at most one
 * progress dialog. The connectivity helpers dismiss that dialog before showing an alert, and
 * onNoConnectivityRetry lets the user run the failed task again.
 */
package com.peldaro.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldaro.R;
import com.peldaro.utils.ImageLoaderUtils;

import eu.elritor.webtask.core.AbsWebTask;

/**
 * Base of the app's screens: current shop and customer, messages, progress and connectivity.
 */
public abstract class BaseActivity extends FragmentActivity {

	static final String TAG = BaseActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	static final String PREF_SHOP_ID = "com.peldaro.shop.id";
	/**
	 * DevicesTask reads this same key for the customer id; 0 means no customer is logged in.
	 */
	static final String PREF_USER_ID = "USER_ID";

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check avoids setting up the singleton again each time a later screen is created.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderUtils.initImageLoader(getApplicationContext());
		}
	}

	protected long getCurrentShopId() {
		return PreferenceManager.getDefaultSharedPreferences(this).getLong(PREF_SHOP_ID, 0);
	}

	protected long getCurrentUserId() {
		return PreferenceManager.getDefaultSharedPreferences(this).getLong(PREF_USER_ID, 0);
	}

	/**
	 * Forgets the current shop and opens the home screen.
	 */
	protected void startHomeActivity() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.remove(PREF_SHOP_ID);
		// commit writes synchronously, so HomeActivity, started next, already sees no shop, and
		// getCurrentShopId returns 0.
		edit.commit();
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes the screens above an existing HomeActivity instead of stacking a new
		// one over them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void startProgressDialog() {
		// mProgressDialog keeps a single reference, so any dialog still shown is dismissed first;
		// otherwise it would stay on screen. The new dialog is indeterminate and cannot be
		// cancelled.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showAlertMessage(int messageId) {
		new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
	}

	protected void showInfoMessage(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Tells that there is no connection.
	 */
	public void onNoConnectivity() {
		dismissProgressDialog();
		showAlertMessage(R.string.no_connectivity);
	}

	/**
	 * Tells that there is no connection and offers to run the task again.
	 */
	protected void onNoConnectivityRetry(final AbsWebTask task) {
		dismissProgressDialog();
		new AlertDialog.Builder(this).setMessage(R.string.no_connectivity)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs the same task object again; Cancel only closes the alert.
						task.retry();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
