/*
 * Posts one order for a customer and shop, with a line per Upload carrying its combination id and
 * quantity, and stores the answer's order id and total in the Carts singleton. setUploadList,
 * setShopId and setUserId must be called before the task runs, and each Upload needs the
 * combination id that CombinationTask set. It attaches no listener, so its outcome is the task
 * status.
 */
package com.peldaro.tasks.upload;

import android.content.Context;

import com.peldaro.models.Carts;
import com.peldaro.models.Upload;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebPostTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the customer's order at the shop, one line per upload, and keeps its id and total for the recap.
 * <p>
 * Answer: {"order":{"id":21,"total_paid_wt":12.5}}
 * </p>
 */
public class CreateOrdersTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = CreateOrdersTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/orders.json?token=YOUR_API_TOKEN";

	// private variables
	private List<Upload> mUploadList;
	private long mShopId;
	private long mUserId;

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public CreateOrdersTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		CreateOrdersTask req = (CreateOrdersTask) request;
		// The clone shares the same list by reference; the list is not copied.
		req.mUploadList = this.mUploadList;
		req.mShopId = this.mShopId;
		req.mUserId = this.mUserId;
	}

	public void setUploadList(List<Upload> uploadList) {
		mUploadList = uploadList;
	}

	public void setShopId(long shopId) {
		mShopId = shopId;
	}

	public void setUserId(long userId) {
		mUserId = userId;
	}

	@Override
	protected WebListener getDefaultListener() {
		return null;
	}

	@Override
	protected String getWebUrl() {
		return Utils.getApiUrl(API_URL);
	}

	@Override
	protected void buildPostRequest(HttpPost httpPost) {
		try {
			JSONArray lines = new JSONArray();
			// A null list throws and is caught below as BAD_REQUEST; an empty list sends an empty
			// lines array.
			for (Upload upload : mUploadList) {
				JSONObject line = new JSONObject();
				line.put("id_combination", upload.getCombinationId());
				line.put("quantity", upload.getQuantity());
				lines.put(line);
			}
			JSONObject order = new JSONObject();
			order.put("id_customer", mUserId);
			order.put("id_shop", mShopId);
			order.put("lines", lines);

			httpPost.setEntity(new StringEntity(order.toString(), "UTF-8"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		} catch (Exception e) {
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			try {
				JSONObject order = new JSONObject(result).getJSONObject("order");
				Carts carts = Carts.getInstance();
				// getString turns "id":21 into "21". The id is written before the total is read,
				// so a body without total_paid_wt leaves the new id in place while the status
				// becomes BAD_RESPONSE.
				carts.mCommandId = order.getString("id");
				// Locale.US forces a period as the decimal separator, and the format keeps two
				// decimals, so 12.5 becomes "12.50" whatever the device language.
				carts.mCommandPriceWt = String.format(Locale.US, "%.2f", order.getDouble("total_paid_wt"));
				setWebTaskStatus(WebTaskStatus.OK);
			} catch (JSONException e) {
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
		// run by UploadService, which reads the status
	}
}
