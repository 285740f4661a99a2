/*
 * Lists the current user's notifications from the local provider while refreshing them from the
 * server. onLoadScreen starts NotificationListTask and restarts a CursorLoader filtered on
 * user_id. While the sync flag is set, an empty result shows the progress bar instead of the empty
 * message. When the task reports back, the flag is cleared and the loader restarted, so the list
 * or the empty message reflects the synced rows. A failed sync also shows an alert. onStart
 * cancels posted notifications and resets the counter shared with GcmIntentService, and back
 * reopens HomeActivity as a new task.
 */
package com.peldaro.ui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.gcm.GcmIntentService;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.tasks.NotificationListTask;
import com.peldaro.ui.adapters.NotificationAdapter;

import eu.elritor.webtask.core.AbsWebTask;

public class NotificationsActivity extends AbsNavActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		NotificationListTask.OnNotificationListListener {

	static final String TAG = NotificationsActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/**
	 * Loader identifier for Shop Notification list
	 */
	static final int LOADER_GET_NOTIFICATION = 8754;

	// Notification here
	private ListView mList;
	private TextView mEmpty;
	private ProgressBar mProgress;

	// Notification list
	private NotificationAdapter mAdapter;

	/**
	 * True from the start of the server sync until onNotificationGrabbed. It decides whether an
	 * empty list shows progress or the empty message.
	 */
	private boolean mSyncWithExternal = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_notification;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.notification_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		// A user id of 0 means no user is set yet. The screen redirects home and skips setting up
		// its views.
		if (getCurrentUserId() == 0) {
			// Could appends if USER ID isn't set yet
			startHomeActivity();

		} else {
			// init controls
			mList = (ListView) findViewById(R.id.notification_list);
			mEmpty = (TextView) findViewById(R.id.notification_empty);
			mProgress = (ProgressBar) findViewById(R.id.notification_progress);

			// hide NEXT button
			findViewById(R.id.nav_next).setVisibility(View.INVISIBLE);

			// Initializing views visibility
			mList.setVisibility(View.INVISIBLE);
			mEmpty.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.VISIBLE);

			// Add adapter
			mAdapter = new NotificationAdapter(this, null);
			mList.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			// Cancels notification ids from the counter down to 1; a count of 3 cancels 3, 2 and
			// 1. The counter ends at 0 whatever its value was, and any exception is ignored.
			int notificationCount = GcmIntentService.sNotificationCount;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				for (int i = notificationCount; i > 0; i--) {
					nm.cancel(i);
				}

				GcmIntentService.sNotificationCount--;
			}

			GcmIntentService.sNotificationCount = 0;

		} catch (Exception e) {
			// Nothing to do
		}
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// Synchronize here
		mSyncWithExternal = true;
		NotificationListTask task = new NotificationListTask(NotificationsActivity.this);
		task.setIdCustomer(getCurrentUserId());
		task.setOnNotificationListListener(this);
		task.execute();

		// Restart loader
		LoaderManager lm = getSupportLoaderManager();
		// restartLoader discards any existing loader with this id and queries again, so each load
		// reads fresh rows.
		lm.restartLoader(LOADER_GET_NOTIFICATION, null, this);
	}

	@Override
	protected void onNavigationBackPressed() {
		// Restart from the home screen in a new task
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the stack. On Honeycomb and
		// later, CLEAR_TASK with NEW_TASK also empties the task, so home becomes its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		switch (id) {
		case LOADER_GET_NOTIFICATION:
			// Selects only this user's rows, ordered by SORT_BY_DATE.
			String[] selectionArgs = { String.valueOf(getCurrentUserId()) };
			loader = new CursorLoader(this, PeldaroContract.NotificationTable.CONTENT_URI, null, "user_id=?",
					selectionArgs, PeldaroContract.NotificationTable.SORT_BY_DATE);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_GET_NOTIFICATION:
				// Update adapter
				mAdapter.swapCursor(cursor);
				if (cursor != null && cursor.getCount() > 0) {
					mList.setVisibility(View.VISIBLE);
					mEmpty.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);

				} else {
					mList.setVisibility(View.GONE);

					// An empty local table during sync shows the spinner rather than the empty
					// message, for example on a first visit before any rows are stored.
					if(mSyncWithExternal){
						mEmpty.setVisibility(View.GONE);
						mProgress.setVisibility(View.VISIBLE);
					} else {
						mEmpty.setVisibility(View.VISIBLE);
						mProgress.setVisibility(View.GONE);
					}
				}

				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// No need to handle
	}

	@Override
	public void onNotificationGrabbed(boolean state) {
		// The flag is cleared before the restart, so an empty result now shows the empty message.
		mSyncWithExternal = false;
		getSupportLoaderManager().restartLoader(LOADER_GET_NOTIFICATION, null, this);
		
		// On failure, an alert is shown and the list still reloads from whatever rows are stored
		// locally.
		if(!state){
			showAlertMessage(R.string.notification_error);
		}
	}

	@Override
	public void onNoConnectivity(AbsWebTask absWebTask) {
		onNoConnectivityRetry(absWebTask);
	}
}
