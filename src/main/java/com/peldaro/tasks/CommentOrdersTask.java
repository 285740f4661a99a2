/*
 * Sends a PUT with the body {"order":{"comment":...}} to the address of one order, and turns the
 * HTTP code into a task status that the listener receives as a success flag. Set the order id,
 * comment and listener before the task runs, since the URL, body and callback come from them.
 * cloneRequest copies all three into a copy of the task.
 */
package com.peldaro.tasks;

import android.content.Context;

import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebPutTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends the customer's comment on an order.
 */
public class CommentOrdersTask extends WebPutTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = CommentOrdersTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/orders/%1$d.json?token=YOUR_API_TOKEN";

	// private variables
	private String mComment;
	private long mOrderId;
	private OnCommentOrderListener mListener;

	public interface OnCommentOrderListener extends WebListener {
		void onOrderCommented(boolean isSuccess);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public CommentOrdersTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		CommentOrdersTask req = (CommentOrdersTask) request;
		req.mComment = this.mComment;
		req.mOrderId = this.mOrderId;
		req.mListener = this.mListener;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public void setOrderId(long orderId) {
		mOrderId = orderId;
	}

	public void setListener(OnCommentOrderListener listener) {
		mListener = listener;
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		// %1$d takes mOrderId, formatted with Locale.US so the digits stay ASCII whatever the
		// device's locale; the result then goes through Utils.getApiUrl.
		return Utils.getApiUrl(String.format(Locale.US, API_URL, mOrderId));
	}

	@Override
	protected void buildPutRequest(HttpPut httpPut) {
		try {
			JSONObject order = new JSONObject();
			order.put("comment", mComment);
			JSONObject body = new JSONObject();
			body.put("order", order);

			httpPut.setEntity(new StringEntity(body.toString(), "UTF-8"));
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", "application/json; charset=UTF-8");
		} catch (Exception e) {
			// Any failure while building the body or headers sets BAD_REQUEST.
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		// Only 200 counts as success; any other code, 201 or 204 included, gives BAD_RESPONSE, and
		// the answer body is never read.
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
			// True only for status OK, so a bad request and a bad response both report false.
			mListener.onOrderCommented(status == WebTaskStatus.OK);
		}
	}
}
