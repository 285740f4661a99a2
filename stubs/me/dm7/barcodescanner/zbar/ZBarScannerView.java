package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * STAND-IN for the ZBar scanner view (a camera device and a native decoder that can't be had here).
 * Only the members the app calls: it shows an empty view and never scans by itself; a scan is
 * handed to the {@link ResultHandler} by whoever plays the camera.
 */
public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }
}
