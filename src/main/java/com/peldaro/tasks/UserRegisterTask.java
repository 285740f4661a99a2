/*
 * Creates a customer account by POSTing its details as JSON, and on success saves the returned
 * user id. Setters supply email, password, first and last name, and phone before the request is
 * built. buildPostRequest serializes these fields into the body. requestResponse parses a 200
 * reply with UserHandler, stores userId under "USER_ID" in the default shared preferences, and
 * sets OK. The listener gets true only when the task ends with OK.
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
 * Register a customer.
 */
public class UserRegisterTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = UserRegisterTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/customers.json?token=YOUR_API_TOKEN";

	// private variables
	private String mUserEmail;
	private String mUserPassword;
	private String mUserFirstName;
	private String mUserLastName;
	private String mUserPhone;
	private UserRegisterListener mListener;

	public interface UserRegisterListener extends WebListener {
		void onUserRegistered(boolean isSuccess);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public UserRegisterTask(Context context) {
		super(context);
	}

	/**
	 * Copies all five customer fields and the listener, so a copy sends an identical registration.
	 */
	@Override
	protected void cloneRequest(AbsWebTask request) {
		UserRegisterTask req = (UserRegisterTask) request;
		req.mUserEmail = this.mUserEmail;
		req.mUserPassword = this.mUserPassword;
		req.mUserFirstName = this.mUserFirstName;
		req.mUserLastName = this.mUserLastName;
		req.mUserPhone = this.mUserPhone;
		req.mListener = this.mListener;
	}

	public void setUserEmail(String email) {
		mUserEmail = email;
	}

	public void setUserPassword(String pwd) {
		mUserPassword = pwd;
	}

	public void setUserFirstName(String fName) {
		mUserFirstName = fName;
	}

	public void setUserLastName(String lName) {
		mUserLastName = lName;
	}

	public void setUserPhone(String phoneNumber) {
		mUserPhone = phoneNumber;
	}

	public void setListener(UserRegisterListener listener) {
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
			JSONObject customer = new JSONObject();
			// With org.json, a null value passed to put removes the key, so an unset field such as
			// phone is left out of the body.
			customer.put("email", mUserEmail);
			customer.put("password", mUserPassword);
			// Built by string concatenation: "Ana" and "Lee" give "Ana Lee", while a null first
			// name yields "null Lee", because Java renders null as "null".
			customer.put("name", mUserFirstName + " " + mUserLastName);
			customer.put("firstname", mUserFirstName);
			customer.put("lastname", mUserLastName);
			// Address, postal code and city are always sent as empty strings, since no setter
			// supplies them.
			customer.put("address", "");
			customer.put("postal_code", "");
			customer.put("city", "");
			customer.put("phone", mUserPhone);

			// The body is encoded as UTF-8, so characters such as "é" in names become two bytes.
			httpPost.setEntity(new StringEntity(customer.toString(), "UTF-8"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			setWebTaskStatus(WebTaskStatus.OK);
		} catch (Exception e) {
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			// Handle the user registration result
			UserHandler handler = new UserHandler(mContext);
			if (handler.parse(result)) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = prefs.edit();
				// Uses the same key that UserLoginTask writes, so a successful registration
				// replaces any previously stored user id.
				edit.putLong("USER_ID", handler.userId);
				edit.commit();

				// OK is set only after commit has written the id, so a true result to the listener
				// means the id is already saved.
				setWebTaskStatus(WebTaskStatus.OK);
			} else {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;
		// Any other HTTP code is BAD_RESPONSE, and no user id is written.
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
				mListener.onUserRegistered(true);
			}

			break;
		// Any status except OK reports false, including BAD_REQUEST from buildPostRequest.
		default:
			if (mListener != null) {
				mListener.onUserRegistered(false);
			}

			break;
		}
	}
}
