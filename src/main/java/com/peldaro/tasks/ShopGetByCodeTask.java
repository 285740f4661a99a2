/*
 * Looks up a shop by its code with an HTTP GET and passes the resulting shop id to a listener. The
 * code given to setShopCode is URL-encoded into the query. On a 200 reply ShopHandler parses the
 * body, and its mShopId is kept in mResultShopId. When the task ends, the listener receives that
 * id on status OK and 0 on any other status.
 */
package com.peldaro.tasks;

import android.content.Context;
import android.net.Uri;

import com.peldaro.handlers.ShopHandler;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebGetTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Retrieve shop details by shop code. If a shop is found, the shop id is
 * returned.
 */
public class ShopGetByCodeTask extends WebGetTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = ShopGetByCodeTask.class.getSimpleName();

	/**
	 * %1$s receives the already encoded shop code.
	 */
	static final String API_URL = "https://api.merchant-service.example/1.2.0/shops.json?token=YOUR_API_TOKEN&filter['shop_code']=%1$s&relationship=products";

	// private variables
	private String mShopCode;
	private long mResultShopId;
	private OnShopGetByCodeListener mListener;

	public interface OnShopGetByCodeListener extends WebListener {
		void onShopGrabbed(long idShop);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public ShopGetByCodeTask(Context context) {
		super(context);
	}

	/**
	 * Only the input code and the listener are copied. mResultShopId is set on each instance from
	 * its own response in requestResponse.
	 */
	@Override
	protected void cloneRequest(AbsWebTask request) {
		ShopGetByCodeTask req = (ShopGetByCodeTask) request;
		req.mShopCode = this.mShopCode;
		req.mListener = this.mListener;
	}

	public void setListener(OnShopGetByCodeListener listener) {
		mListener = listener;
	}

	public void setShopCode(String shopCode) {
		mShopCode = shopCode;
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		// Uri.encode escapes reserved characters, so a code such as "A&B" becomes A%26B and cannot
		// add another query parameter.
		return Utils.getApiUrl(String.format(API_URL, Uri.encode(mShopCode)));
	}

	@Override
	protected void buildGetRequest(HttpGet httpGet) {
		// parameters are already supplied through url string
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			ShopHandler handler = new ShopHandler(mContext);
			if (handler.parse(result)) {
				// The id is read only after a successful parse, otherwise mResultShopId keeps its
				// previous value.
				mResultShopId = handler.mShopId;
				setWebTaskStatus(WebTaskStatus.OK);
			} else {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;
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
		// 0 stands for failure, so a caller cannot tell a failed lookup from a shop whose id is 0.
		default:
			if (mListener != null) {
				mListener.onShopGrabbed(0);
			}
			break;
		}
	}
}
