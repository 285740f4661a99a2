/*
 * Fetches a shop's product list with an HTTP GET and refreshes the local content provider from it.
 * The shop id given to setIdShop is formatted into the request URL. On a 200 reply the body is
 * first checked for a "products" array. Then every support and support-format row of that shop is
 * flagged deleted, and only after that does ProductsHandler parse the body. The listener receives
 * true only when the task ends with status OK, and false for any other status.
 */
package com.peldaro.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.peldaro.handlers.ProductsHandler;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebGetTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of products of a shop.
 */
public class ProductsListTask extends WebGetTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = ProductsListTask.class.getSimpleName();

	/**
	 * %1$d takes mIdShop, and Locale.US keeps the digits ASCII, so id 42 yields
	 * filter['id_shop']=42.
	 */
	static final String API_URL = "https://api.merchant-service.example/1.2.0/merchantproducts.json?token=YOUR_API_TOKEN&filter['id_shop']=%1$d";

	// private variables
	private long mIdShop;
	private OnProductsListListener mListener;

	public interface OnProductsListListener extends WebListener {
		void onProductsGrabbed(boolean isSuccess);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public ProductsListTask(Context context) {
		super(context);
	}

	/**
	 * Copies the shop id and listener onto another instance of this class, so the copy queries the
	 * same shop and reports to the same listener.
	 */
	@Override
	protected void cloneRequest(AbsWebTask request) {
		ProductsListTask req = (ProductsListTask) request;
		req.mIdShop = this.mIdShop;
		req.mListener = this.mListener;
	}

	public void setIdShop(long idShop) {
		mIdShop = idShop;
	}

	public void setOnProductsListListener(OnProductsListListener listener) {
		mListener = listener;
	}

	@Override
	protected void buildGetRequest(HttpGet httpGet) {
		// parameters are already supplied through url string
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		return Utils.getApiUrl(String.format(Locale.US, API_URL, mIdShop));
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			try {
				// The array is read only as a check: a body that is not JSON or has no "products"
				// key ends with BAD_RESPONSE before any rows are touched.
				new JSONObject(result).getJSONArray("products");
			} catch (JSONException e) {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
				break;
			}
			// mark existing products deleted
			ContentResolver cr = getContentResolver();
			
			// support
			String[] supportArgs = new String[] { String.valueOf(mIdShop) };
			// Rows are not removed but set to deleted=1, for every row whose id_shop matches the
			// argument.
			ContentValues supportValues = new ContentValues();
			supportValues.put("deleted", 1);
			cr.update(PeldaroContract.ShopSupportTable.CONTENT_URI, supportValues,
					"id_shop=?", supportArgs);
			
			// support formats
			String[] formatArgs = new String[] { String.valueOf(mIdShop) };
			ContentValues formatValues = new ContentValues();
			formatValues.put("deleted", 1);
			// This table matches on a column named shop_id, not id_shop as above.
			cr.update(PeldaroContract.ShopSupportFormatTable.CONTENT_URI, formatValues,
					"shop_id=?", formatArgs);
			
			// Parsing runs after both updates, so if it fails, the deleted flags already written
			// are not reverted here.
			ProductsHandler handler = new ProductsHandler(mContext);
			if (handler.parse(result)) {
				setWebTaskStatus(WebTaskStatus.OK);
			} else {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;
		// Any other HTTP code, including other 2xx codes, counts as BAD_RESPONSE.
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
				mListener.onProductsGrabbed(true);
			}
			break;
		// Every status other than OK, such as BAD_RESPONSE, reports false.
		default:
			if (mListener != null) {
				mListener.onProductsGrabbed(false);
			}
			break;
		}
	}
}
