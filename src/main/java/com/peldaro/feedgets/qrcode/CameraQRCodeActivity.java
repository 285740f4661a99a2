package com.peldaro.feedgets.qrcode;

import android.app.Activity;
import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Shows the camera's QR code scanner; on a scan, keeps its contents in {@link #sLastScan} and ends with RESULT_OK.
 */
public class CameraQRCodeActivity extends Activity implements ZBarScannerView.ResultHandler {

	static final String TAG = CameraQRCodeActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/** Contents of the last scan. */
	public static String sLastScan;

	private ZBarScannerView mScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScannerView = new ZBarScannerView(this);
		setContentView(mScannerView);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		sLastScan = rawResult.getContents();
		setResult(RESULT_OK);
		finish();
	}
}
