package com.peldaro.handlers;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the customer's id from the merchant service's answer.
 * <p>
 * Answer: {"customer":{"id":12,...}}
 * </p>
 */
public class UserHandler {

	static final boolean DEBUG_MODE = false;
	static final String TAG = UserHandler.class.getSimpleName();

	public long userId = 0;

	private Context mContext;

	public UserHandler(Context context) {
		mContext = context;
	}

	/**
	 * @return true when the answer held the customer's id.
	 */
	public boolean parse(String result) {
		try {
			userId = new JSONObject(result).getJSONObject("customer").getLong("id");
			return userId > 0;
		} catch (JSONException e) {
			if (DEBUG_MODE)
				Log.e(TAG, "Bad customer answer", e);
			return false;
		}
	}
}
