/*
 * Posts a JSON body with the stored customer id, the push registration id and the platform to the
 * devices endpoint, then tells the listener whether the call succeeded. The web task base class
 * drives the calls: buildPostRequest fills the request, requestResponse turns the HTTP code into a
 * status, and onTaskEnded passes that status on as a boolean.
 */
package com.peldaro.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldaro.gcm.BaseGcmActivity;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebPostTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Registers this device, by its push registration id, for the current customer.
 */
public class DevicesTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = DevicesTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/devices.json?token=YOUR_API_TOKEN";

	// private variables
	private GetDevicesListener mListener;

	public interface GetDevicesListener extends WebListener {
		void onDevicesGrabbed(boolean isSuccess);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public DevicesTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		// Copies the listener into a task cloned from this one, so the copy reports to the same
		// callback.
		DevicesTask req = (DevicesTask) request;
		req.mListener = this.mListener;
	}

	public void setListener(GetDevicesListener listener) {
		mListener = listener;
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		return Utils.getApiUrl(API_URL);
	}

	@Override
	protected void buildPostRequest(HttpPost httpPost) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			JSONObject device = new JSONObject();
			// Reads the same "USER_ID" key as BaseActivity.PREF_USER_ID. Without a logged-in
			// customer it sends 0, and without a registration id it sends an empty string.
			device.put("id_customer", prefs.getLong("USER_ID", 0));
			device.put("registration_id", prefs.getString(BaseGcmActivity.PROPERTY_REG_ID, ""));
			device.put("platform", "android");

			httpPost.setEntity(new StringEntity(device.toString(), "UTF-8"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		} catch (Exception e) {
			// Any failure while building the body marks the task BAD_REQUEST instead of throwing.
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		// Only 200 counts as success; every other code, including other 2xx ones, becomes
		// BAD_RESPONSE.
		switch (httpCode) {
		case HttpStatus.SC_OK:
			setWebTaskStatus(WebTaskStatus.OK);
			break;
		default:
			setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			break;
		}
	}

	@Override
	protected void onTaskEnded(WebTaskStatus status) {
		if (mListener != null) {
			// The listener gets true only for OK, so BAD_REQUEST and BAD_RESPONSE both arrive as
			// false.
			mListener.onDevicesGrabbed(status == WebTaskStatus.OK);
		}
	}
}
