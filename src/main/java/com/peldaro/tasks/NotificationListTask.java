/*
 * Fetches one customer's notifications with a GET whose query string carries the customer id. On a
 * 200 answer it replaces that customer's rows in the notification table with the fetched list. The
 * listener learns through onNotificationGrabbed whether the status ended OK. Call setIdCustomer
 * before the task runs, since the URL and the delete selection both use it.
 */
package com.peldaro.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.peldaro.provider.PeldaroContract.NotificationColumns;
import com.peldaro.provider.PeldaroContract.NotificationTable;
import com.peldaro.utils.Utils;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebGetTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the customer's notifications and stores them in place of the ones stored before.
 * <p>
 * Answer: {"notifications":[{"id":4,"message":"...","read":0,"date":1765400000}]}, date in Unix seconds.
 * </p>
 */
public class NotificationListTask extends WebGetTask {
	static final boolean DEBUG_MODE = false;
	static final String TAG = NotificationListTask.class.getSimpleName();

	static final String API_URL = "https://api.merchant-service.example/1.2.0/notifications.json?token=YOUR_API_TOKEN&filter['id_customer']=%1$d";

	// private variables
	private long mIdCustomer;
	private OnNotificationListListener mListener;

	public interface OnNotificationListListener extends WebListener {
		void onNotificationGrabbed(boolean isSuccess);
	}

	/**
	 * Public constructor.
	 * 
	 * @param context
	 */
	public NotificationListTask(Context context) {
		super(context);
	}

	@Override
	protected void cloneRequest(AbsWebTask request) {
		NotificationListTask req = (NotificationListTask) request;
		req.mIdCustomer = this.mIdCustomer;
		req.mListener = this.mListener;
	}

	public void setIdCustomer(long idCustomer) {
		mIdCustomer = idCustomer;
	}

	public void setOnNotificationListListener(OnNotificationListListener listener) {
		mListener = listener;
	}

	@Override
	protected WebListener getDefaultListener() {
		return mListener;
	}

	@Override
	protected String getWebUrl() {
		// Locale.US keeps the customer id's digits ASCII in the query string.
		return Utils.getApiUrl(String.format(Locale.US, API_URL, mIdCustomer));
	}

	@Override
	protected void buildGetRequest(HttpGet httpGet) {
		// parameters are already supplied through url string
	}

	@Override
	protected void requestResponse(int httpCode, String result) {
		switch (httpCode) {
		case HttpStatus.SC_OK:
			try {
				// Reading the array first means an answer without "notifications" fails before any
				// stored row is deleted.
				JSONArray notifications = new JSONObject(result).getJSONArray("notifications");
				ContentResolver cr = getContentResolver();
				String[] selectionArgs = { String.valueOf(mIdCustomer) };
				// Deleting by user_id before inserting keeps this customer's rows equal to the
				// latest answer; an empty array leaves the customer with no rows.
				cr.delete(NotificationTable.CONTENT_URI, "user_id=?", selectionArgs);
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject notification = notifications.getJSONObject(i);
					ContentValues cv = new ContentValues();
					// "id" is required, so an entry without it throws and the task ends
					// BAD_RESPONSE; message, read and date fall back to "", 0 and 0 when absent.
					cv.put(NotificationColumns.NOTIFICATION_ID, notification.getLong("id"));
					// The user id comes from the task, not from the answer, so it matches the
					// delete selection above.
					cv.put(NotificationColumns.NOTIFICATION_USER_ID, mIdCustomer);
					cv.put(NotificationColumns.NOTIFICATION_MESSAGE, notification.optString("message"));
					cv.put(NotificationColumns.NOTIFICATION_READ, notification.optInt("read"));
					cv.put(NotificationColumns.NOTIFICATION_DATE, notification.optLong("date"));
					// Every fetched row starts as not deleted.
					cv.put(NotificationColumns.NOTIFICATION_DELETED, 0);
					cr.insert(NotificationTable.CONTENT_URI, cv);
				}
				setWebTaskStatus(WebTaskStatus.OK);
			} catch (JSONException e) {
				setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			}
			break;
		default:
			// Any code but 200 leaves the stored rows untouched.
			setWebTaskStatus(WebTaskStatus.BAD_RESPONSE);
			break;
		}
	}

	@Override
	protected void onTaskEnded(WebTaskStatus status) {
		if (mListener != null) {
			mListener.onNotificationGrabbed(status == WebTaskStatus.OK);
		}
	}
}
