/*
 * Shows the order confirmation screen after checkout and lets the user attach an optional comment
 * to the order. On load it copies the order id and price from the shared Carts singleton and
 * writes them into the recap text, or returns to ShopActivity when either is missing. The finish
 * button either goes straight home or first sends the comment with CommentOrdersTask behind a
 * progress dialog, and that task reports back through onOrderCommented or onNoConnectivity. Every
 * path home clears the Carts and Pictures singletons, so the next order starts empty.
 */
package com.peldaro.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.models.Carts;
import com.peldaro.models.Pictures;
import com.peldaro.tasks.CommentOrdersTask;

import eu.elritor.webtask.core.AbsWebTask;

public class RecapActivity extends AbsNavActivity implements View.OnClickListener, CommentOrdersTask.OnCommentOrderListener {

	// ==========================================
	// Constants
	// ==========================================

	static final String TAG = RecapActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	// ==========================================
	// Members
	// ==========================================

	private EditText mComment;
	private String mCommandId;
	private String mCommandPrice;

	// ==========================================
	// Inheritance
	// ==========================================

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_command_success;
	}
	
	@Override
	protected int getScreenTitle() {
		return R.string.thanks_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		mComment = (EditText) findViewById(R.id.tanks_comment);
		findViewById(R.id.thanks_finish).setOnClickListener(this);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// get recap information
		Carts carts = Carts.getInstance();
		mCommandId = carts.mCommandId;
		mCommandPrice = carts.mCommandPriceWt;
		// Without both values there is nothing to recap, so the user is sent back to the shop
		// screen and this activity finishes before setRecapData can run.
		if (mCommandId == null || mCommandPrice == null) {
			Intent intent = new Intent(this, ShopActivity.class);
			startActivity(intent);
			finish();
		} else {
			setRecapData();
		}
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}
	
	@Override
	protected boolean isNextButtonEnabled() {
		return false;
	}

	private void setRecapData() {
		TextView recapView = (TextView) findViewById(R.id.thanks_recap);
		// The thanks_detail format string gets the order id as its first argument and the price as
		// its second.
		recapView.setText(getString(R.string.thanks_detail, mCommandId, mCommandPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thanks_finish:
			terminate();
			break;

		default:
			break;
		}
	}

	private void terminate() {
		final String comment = mComment.getText().toString();
		// An empty comment skips the web call and takes the same exit path as a completed comment.
		if (comment == null || comment.length() <= 0) {
			onNavigationBackPressed();
		} else {
			startProgressDialog();
			CommentOrdersTask task = new CommentOrdersTask(this);
			task.setComment(comment);
			// mCommandId must parse as a decimal long, because Long.valueOf throws
			// NumberFormatException otherwise.
			task.setOrderId(Long.valueOf(mCommandId));
			// The listener is set before execute so that the result callback reaches this
			// activity.
			task.setListener(this);
			task.execute();
		}
	}
	
	// ==========================================
	// Navigation
	// ==========================================
	
	@Override
	protected void onNavigationBackPressed() {
		// Clearing both singletons ends the current order; later screens that read them start with
		// an empty cart and selection.
		final Carts carts = Carts.getInstance();
		carts.clean();
		final Pictures pictures = Pictures.getInstance();
		pictures.clean();
		// navigate
		final Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity. On API 11 and above,
		// CLEAR_TASK with NEW_TASK also empties the task, so Back cannot return to the recap or
		// cart screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	// ==========================================
	// Callbacks
	// ==========================================

	@Override
	public void onOrderCommented(boolean bDone) {
		dismissProgressDialog();
		// On failure the user stays here with the typed comment intact and can press finish again
		// to retry.
		if (bDone) {
			onNavigationBackPressed();
		} else {
			showAlertMessage(R.string.thanks_error_send_comment);
		}
	}

	@Override
	public void onNoConnectivity(AbsWebTask oWebTask) {
		// The dialog is dismissed before the retry prompt so the two do not overlap.
		dismissProgressDialog();
		onNoConnectivityRetry(oWebTask);
	}

}
