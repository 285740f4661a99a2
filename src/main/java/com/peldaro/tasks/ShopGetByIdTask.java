/*
 * Fetches a shop by its numeric id with an HTTP GET and reports the parsed shop id to a listener.
 * The id given to setShopId becomes the path segment of the URL. On a 200 reply ShopHandler parses
 * the body and its mShopId is stored in mResultShopId. When the task ends, the listener gets that
 * id for status OK and 0 for every other status.
 */
package com.peldaro.tasks;

import android.content.Context;

import com.peldaro.handlers.ShopHandler;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebGetTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Retrieve shop details by shop id.
 */
public class ShopGetByIdTask extends WebGetTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = ShopGetByIdTask.class.getSimpleName();

	/**
	 * The id fills the path with %1$d, and Locale.US keeps ASCII digits, so id 7 gives
	 * shops/7.json.
	 */
	static final String API_URL = "https://api.merchant-service.example/1.2.0/shops/%1$d.json?token=YOUR_API_TOKEN&relationship=products";

	// private variables
	private long mShopId;
	private long mResultShopId;
	private OnShopGetByIdListener mListener;

	public interface OnShopGetByIdListener extends WebListener {
		void onShopGrabbed(long idShop);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public ShopGetByIdTask(Context context) {
		super(context);
	}

	/**
	 * Copies the requested id and the listener; mResultShopId is filled per instance from its own
	 * response.
	 */
	@Override
	protected void cloneRequest(AbsWebTask request) {
		ShopGetByIdTask req = (ShopGetByIdTask) request;
		req.mShopId = this.mShopId;
		req.mListener = this.mListener;
	}

	public void setOnShopGetByIdListener(OnShopGetByIdListener listener) {
		mListener = listener;
	}

	public void setShopId(long shopid) {
		mShopId = shopid;
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		return Utils.getApiUrl(String.format(Locale.US, API_URL, mShopId));
	}

	@Override
	protected void buildGetRequest(HttpGet httpGet) {
		// parameters are already supplied through url string

	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {

		case HttpStatus.SC_OK:
			// Handle the shop grab
			ShopHandler handler = new ShopHandler(mContext);
			if (handler.parse(result)) {
				// This is the id the handler read from the response, not the one requested, and it
				// is taken only when parsing succeeded.
				mResultShopId = handler.mShopId;
				setWebTaskStatus(WebTaskStatus.OK);
			} else {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;

		// Any code other than 200 is treated as BAD_RESPONSE, without parsing.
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
				mListener.onShopGrabbed(mResultShopId);
			}

			break;
		// Failure is reported as id 0, the same value a caller gets for any non-OK status.
		default:

			if (mListener != null) {
				mListener.onShopGrabbed(0);
			}

			break;
		}
	}
}
