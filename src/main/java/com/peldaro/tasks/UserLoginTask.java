/*
 * Signs a customer in by POSTing email and password as a JSON body, and on success saves the
 * returned user id. The setters supply the credentials before the request is built.
 * buildPostRequest sets OK or BAD_REQUEST depending on whether the body could be built.
 * requestResponse parses a 200 reply with UserHandler and writes its userId under "USER_ID" in the
 * default shared preferences. The listener receives true only when the task ends with status OK.
 */
package com.peldaro.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldaro.handlers.UserHandler;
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
 * Login of a customer. On success the returned user id is stored in the
 * default shared preferences.
 */
public class UserLoginTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = UserLoginTask.class.getSimpleName();

	/**
	 * The query carries auth=1, and the body holds only email and password.
	 */
	static final String API_URL = "https://api.merchant-service.example/1.2.0/customers.json?token=YOUR_API_TOKEN&auth=1";

	// private variables
	private String mUserEmail;
	private String mUserPassword;
	private UserLoginListener mListener;

	public interface UserLoginListener extends WebListener {
		void onUserLogged(boolean isSuccess);

	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public UserLoginTask(Context context) {
		super(context);
	}

	/**
	 * Copies both credentials and the listener, so a copy can repeat the same login.
	 */
	@Override
	protected void cloneRequest(AbsWebTask request) {
		UserLoginTask req = (UserLoginTask) request;

		req.mUserEmail = this.mUserEmail;
		req.mUserPassword = this.mUserPassword;
		req.mListener = this.mListener;
	}

	public void setListener(UserLoginListener listener) {
		mListener = listener;
	}

	public void setUserEmail(String email) {
		mUserEmail = email;
	}

	public void setUserPassword(String password) {
		mUserPassword = password;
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
			JSONObject customer = new JSONObject();
			// With org.json, put with a null value removes the key, so a null email or password
			// leaves that field out of the body.
			customer.put("email", mUserEmail);
			customer.put("password", mUserPassword);

			// StringEntity with "UTF-8" encodes non-ASCII characters such as "é" as two bytes,
			// matching the charset declared in the Content-type header.
			httpPost.setEntity(new StringEntity(customer.toString(), "UTF-8"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type",
					"application/json; charset=UTF-8");
			setWebTaskStatus(WebTaskStatus.OK);

		} catch (Exception e) {
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {

		case HttpStatus.SC_OK:

			// Handle the user login result
			UserHandler handler = new UserHandler(mContext);
			if (handler.parse(result)) {

				// Default shared preferences are app-wide, so any other code reading "USER_ID"
				// sees this value.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = prefs.edit();
				// Both edits are applied together on commit; the put that follows the remove
				// decides the stored value.
				edit.remove("USER_ID");
				edit.putLong("USER_ID", handler.userId);
				// commit writes synchronously, so the id is stored before this method returns.
				edit.commit();
				
			} else {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			
			break;

		// Any non-200 code becomes BAD_RESPONSE, and the stored user id is left unchanged.
		default:
			setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			break;
		}
	}

	@Override
	protected void onTaskEnded(WebTaskStatus status) {
		switch (status) {
		case OK:

			if (mListener != null) {
				mListener.onUserLogged(true);
			}

			break;
		// Every status other than OK, including BAD_REQUEST from building the body, reports false.
		default:

			if (mListener != null) {
				mListener.onUserLogged(false);
			}

			break;
		}
	}
}
