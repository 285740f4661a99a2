/*
 * Turns each incoming push intent that carries a "message" extra into a notification; tapping it
 * opens NotificationsActivity and removes it. onHandleIntent runs on the IntentService worker
 * thread, passes the text to sendNotification, and then completes the wakeful intent whether or
 * not a message was present.
 */
package com.peldaro.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.peldaro.R;
import com.peldaro.ui.activities.NotificationsActivity;

/**
 * Shows each push message as a notification that opens the notifications screen.
 */
public class GcmIntentService extends IntentService {

	static final String TAG = GcmIntentService.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/** Number of notifications shown since the notifications screen was last opened. */
	public static int sNotificationCount = 0;

	public GcmIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			sendNotification(message);
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String message) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NotificationsActivity.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.holder)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// Pre-increment gives each notification a new id, so the first is 1 and the next 2, and a
		// new message is added beside earlier ones instead of replacing them.
		nm.notify(++sNotificationCount, builder.build());
	}
}
