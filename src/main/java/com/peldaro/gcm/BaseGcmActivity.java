package com.peldaro.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.peldaro.ui.activities.BaseActivity;

import java.io.IOException;

/**
 * Registers the device for push messages once, and keeps the registration id for DevicesTask.
 */
public abstract class BaseGcmActivity extends BaseActivity {

	static final String TAG = BaseGcmActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/** Default preference that keeps the push registration id. */
	public static final String PROPERTY_REG_ID = "GCM_REGISTRATION_ID";

	/** @return the sender id of the push project. */
	protected abstract String getGcmSenderId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs only while no id is stored, so it happens once per install; a failed
		// attempt leaves the id empty and the next onCreate tries again.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString(PROPERTY_REG_ID, "").length() == 0) {
			registerInBackground(getApplicationContext(), getGcmSenderId());
		}
	}

	/**
	 * Static, so the anonymous task keeps no reference to the activity that started it.
	 */
	private static void registerInBackground(final Context context, final String senderId) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(senderId);
					// commit() writes synchronously, which is acceptable here because this runs
					// off the main thread.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
				} catch (IOException e) {
					if (DEBUG_MODE)
						Log.e(TAG, "Push registration failed", e);
				}
				return null;
			}
		}.execute();
	}
}
