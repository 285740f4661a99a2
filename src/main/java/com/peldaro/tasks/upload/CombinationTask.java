/*
 * Posts the picture, product and format ids of one Upload and stores the combination id from the
 * answer back into that Upload. It has to run after UploadPictureTask has set the distant picture
 * id, and CreateOrdersTask later reads the combination id set here. No listener is attached, so
 * the outcome is known only from the task status.
 */
package com.peldaro.tasks.upload;

import android.content.Context;

import com.peldaro.models.Upload;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebPostTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the print of an uploaded picture in the chosen product and format, and keeps its id.
 * <p>
 * Answer: {"combination":{"id":9}}
 * </p>
 */
public class CombinationTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = CombinationTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/combinations.json?token=YOUR_API_TOKEN";

	// private variables
	private Upload mUpload;

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public CombinationTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		CombinationTask req = (CombinationTask) request;
		// Copies the Upload reference, so a clone writes the combination id into the same object.
		req.mUpload = this.mUpload;
	}

	public void setUpload(Upload upload) {
		mUpload = upload;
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
			JSONObject combination = new JSONObject();
			// A null Upload throws here, and the catch below marks the request BAD_REQUEST.
			combination.put("id_picture", mUpload.getDistantPictureId());
			combination.put("id_product", mUpload.getSupportId());
			combination.put("id_format", mUpload.getFormatId());

			httpPost.setEntity(new StringEntity(combination.toString(), "UTF-8"));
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
				// On a 200 whose body lacks combination.id, the Upload keeps its previous
				// combination id and the status becomes BAD_RESPONSE.
				mUpload.setCombinationId(new JSONObject(result).getJSONObject("combination").getInt("id"));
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
