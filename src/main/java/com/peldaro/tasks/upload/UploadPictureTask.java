/*
 * Sends the file of one Upload as the raw request body and keeps the picture id from the answer in
 * that Upload for CombinationTask. A path that is not an existing regular file marks the request
 * BAD_REQUEST before any entity is set. A 412 answer becomes a CUSTOM status carrying that code,
 * so the caller can tell a too-large file from other failures.
 */
package com.peldaro.tasks.upload;

import android.content.Context;

import com.peldaro.models.Upload;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebPostTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.io.File;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the picture file of an upload and keeps the id the service gives it.
 * <p>
 * Answer: {"picture":{"id":5}}; 412 when the file is too large.
 * </p>
 */
public class UploadPictureTask extends WebPostTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = UploadPictureTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/pictures.json?token=YOUR_API_TOKEN";

	// private variables
	private Upload mUpload;

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public UploadPictureTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		UploadPictureTask req = (UploadPictureTask) request;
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
		String path = mUpload.getPicturePath();
		File file = new File(path);
		// isFile is false both for a missing path and for a directory.
		if (!file.isFile()) {
			setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
		} else {
			String mimeType = Utils.getMimeType(path);
			// When Utils.getMimeType gives no type, the body is labelled image/jpeg.
			httpPost.setEntity(new FileEntity(file, ContentType.create(mimeType == null ? "image/jpeg" : mimeType)));
			httpPost.setHeader("Accept", "application/json");
		}
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			try {
				// A 200 body without picture.id leaves the Upload's previous distant id unchanged
				// and reports BAD_RESPONSE.
				mUpload.setDistantPictureId(new JSONObject(result).getJSONObject("picture").getInt("id"));
				setWebTaskStatus(WebTaskStatus.OK);
			} catch (JSONException e) {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;
		case HttpStatus.SC_PRECONDITION_FAILED:
			// the file is too large
			setWebTaskStatus(WebTaskStatus.CUSTOM, HttpStatus.SC_PRECONDITION_FAILED);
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
