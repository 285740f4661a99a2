/*
 * Shows upload progress while the cart is sent to a background service, and first registers the
 * device through a web task if that has not been done yet. The flag "DEVICE_IS_REF" in the default
 * shared preferences decides the path: when it is unset, DevicesTask runs and its callback sets
 * the flag before the upload starts. Progress reaches the screen in two ways: a broadcast receiver
 * while the activity is resumed, and a poll of UploadService's static state on each resume. Both
 * feed manageServiceState, which picks the outcome handler.
 */
package com.peldaro.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.models.Carts;
import com.peldaro.services.UploadService;
import com.peldaro.tasks.DevicesTask;

import eu.elritor.webtask.core.AbsWebTask;

import java.io.Serializable;

public class UploadActivity extends BaseActivity implements DevicesTask.GetDevicesListener {

	static final boolean DEBUG_MODE = false;
	static final String TAG = UploadActivity.class.getSimpleName();
	
	private TextView mNotificationText;
	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the activity is
	 * paused are missed; the poll in onResume covers them.
	 */
	private BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {    
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            UploadService.UploadState uploadState = (UploadService.UploadState) bundle.getSerializable(UploadService.EXTRA_STATE);
            // If the extras lack the counts, they fall back to -1.
            int fileUploaded = bundle.getInt(UploadService.EXTRA_FILE_UPLOADED, -1);
            int fileNumber = bundle.getInt(UploadService.EXTRA_FILE_NUMBER, -1);
            manageServiceState(uploadState, fileUploaded, fileNumber);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_upload);
	    
	    mNotificationText = (TextView) findViewById(R.id.upload_notif);
	    
	    // Stays the result for every exit except onUploadSuccess, including the empty-cart finish.
	    setResult(RESULT_CANCELED);
	    // Runs before onResume polls the service's state for the first time.
	    UploadService.resetUploadState();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean isRef = prefs.getBoolean("DEVICE_IS_REF", false);
	    if (isRef) {
	        startProcessUpload();
	    } else {
	        DevicesTask oTask = new DevicesTask(this);
            oTask.setListener(this);
            oTask.execute();
	    }
	}
	
	@Override
    public void onBackPressed() {
        // Back presses are swallowed, so the screen can only leave through one of the outcome
        // handlers.
        return;
    }
	
	@Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(UploadService.ACTION_SAVE_PROGRESS);
        registerReceiver(mProgressReceiver, filter);
        
        // Reads the current state once after registering, so an outcome reached while paused is
        // still handled.
        UploadService.UploadState uploadState = UploadService.getUploadState();
        int fileUploaded = UploadService.getFileUploaded();
        int fileNumber = UploadService.getFileNumber();
        manageServiceState(uploadState, fileUploaded, fileNumber);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mProgressReceiver);
    }
	
	private void manageServiceState(UploadService.UploadState uploadState, int fileUploaded, int fileNumber) {
	    switch (uploadState) {
        case IN_PROGRESS:
            onUploadProgress(fileUploaded, fileNumber);
            break;
        case ENDED:
            onUploadSuccess();
            break;
        case FAILED:
            onUploadError();
            break;
        case PICTURE_SIZE:
            onUploadPictureSizeError();
            break;
        case CONNECTIVITY:
            onNoConnectivity();
            break;
        // Any other state changes nothing on screen.
        default:
            break;
	    }
	}
	
	private void startProcessUpload() {
	    Carts oCarts = Carts.getInstance();
        // An empty cart ends the activity at once with RESULT_CANCELED and no service is started.
        if (oCarts.getCartQuantity() == 0) {
            finish();
        } else {
            Intent oIntent = new Intent(this, UploadService.class);
            oIntent.putExtra(UploadService.EXTRA_USER_ID, getCurrentUserId());
            oIntent.putExtra(UploadService.EXTRA_SHOP_ID, getCurrentShopId());
            // The cast is required because putExtra needs a Serializable here; the manifest's
            // runtime type must be serializable or the intent cannot carry it.
            oIntent.putExtra(UploadService.EXTRA_SELECTION, (Serializable) oCarts.getUploadManifest());
            startService(oIntent);
        }
	}
	
	public void onUploadSuccess() {
        setResult(RESULT_OK);
        final Intent oIntent = new Intent(getApplicationContext(), RecapActivity.class);
        oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        oIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. Together with NEW_TASK it makes
        // RecapActivity the new root of the task, and older versions rely on CLEAR_TOP alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(oIntent);
        finish();
    }
	
	public void onUploadError() {
	    showAlertMessage(R.string.upload_fail_upload);
	    finish();
	}
	
	public void onUploadPictureSizeError() {
	    showAlertMessage(R.string.upload_fail_picture_size);
        finish();
	}
	
	public void onUploadProgress(int uploaded, int number) {
	    // The service counts finished files, so the 1-based number of the file now in transfer is
	    // shown: 0 uploaded of 3 displays 1 and 3.
	    mNotificationText.setText(String.format(getString(R.string.upload_transfer), uploaded+1, number));
	}
	
	@Override
	public void onNoConnectivity() {
	    super.onNoConnectivity();
	    finish();
	}

    @Override
    public void onDevicesGrabbed(boolean success) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (success) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("DEVICE_IS_REF", true);
            // commit writes synchronously, so the flag is stored before the upload starts.
            edit.commit();
            startProcessUpload();
        } else {
            showAlertMessage(R.string.upload_fail_upload);
            finish();
        }
    }

    @Override
    public void onNoConnectivity(AbsWebTask oWebTask) {
        onNoConnectivityRetry(oWebTask);
    }
	
}
