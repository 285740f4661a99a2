package com.peldaro.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.peldaro.models.Carts;
import com.peldaro.models.Upload;
import com.peldaro.tasks.upload.CombinationTask;
import com.peldaro.tasks.upload.CreateOrdersTask;
import com.peldaro.tasks.upload.UploadPictureTask;

import eu.elritor.webtask.core.enums.WebTaskStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * this class start the upload of all pictures and their confguration to the server.
 */
public class UploadService extends IntentService {

    /**
     * This class logger.
     */
    static final String TAG = UploadService.class.getSimpleName();

    /**
     * Enable or disable the DEBUG mode.
     */
    static final boolean DEBUG_MODE = false;

    /**
     * The action who will save the progress of the uploading.
     * Used in {@link Intent#setAction(String)}.
     */
    public static final String ACTION_SAVE_PROGRESS =
            "com.peldaro.services.ACTION_SAVE_PROGRESS";

    /**
     * Key of the list orders. Used in {@link Intent#putExtra(String, Serializable)}.
     */
    public static final String EXTRA_SELECTION =
            "com.peldaro.services.EXTRA_SELECTION";

    /**
     * Key of the shop id. Used in {@link Intent#putExtra(String, Serializable)}.
     */
    public static final String EXTRA_SHOP_ID =
            "com.peldaro.services.EXTRA_SHOP_ID";

    /**
     * Key of the user id. Used in {@link Intent#putExtra(String, Serializable)}.
     */
    public static final String EXTRA_USER_ID =
            "com.peldaro.services.EXTRA_USER_ID";

    /**
     * Key of the uploading state. Used in {@link Intent#putExtra(String, Serializable)}.
     */
    public static final String EXTRA_STATE =
            "com.peldaro.services.EXTRA_STATE";

    /**
     * Key of the numbers of files already uploaded. Used in {@link Intent#putExtra(String, int)}.
     */
    public static final String EXTRA_FILE_UPLOADED =
            "com.peldaro.services.EXTRA_FILE_UPLOADED";

    /**
     * Key of the file number to upload. Used in {@link Intent#putExtra(String, int)}.
     */
    public static final String EXTRA_FILE_NUMBER =
            "com.peldaro.services.EXTRA_FILE_NUMBER";

    /**
     * State of the uploading process.
     */
    public static enum UploadState {
        /**
         * Default when the {@link UploadService} is no started.
         */
        DEFAULT,

        /**
         * State when uploading.
         */
        IN_PROGRESS,

        /**
         * End of the uploading with success.
         */
        ENDED,

        /**
         * End of the uploading with error.
         */
        FAILED,

        /**
         * Error due to a too big media size.
         */
        PICTURE_SIZE,

        /**
         * Error due to the connectivity.
         */
        CONNECTIVITY
    }

    /**
     * The file number currently uploaded.
     */
    private static int sFileUploaded;

    /**
     * The number of files to upload.
     */
    private static int sFileNumber;

    /**
     * Current state of the uploading state.
     */
    private static UploadState sState = UploadState.DEFAULT;

    /**
     * Custom code of the last picture upload.
     */
    private int mCustomCode;

    /**
     * Default constructor.
     * Need a name for use as worker thread.
     */
    public UploadService() {
        // The name is given to the single worker thread, which handles queued intents one at a
        // time.
        super(TAG);
    }


    /**
     * Returns the file number.
     *
     * @return the number of files to upload.
     */
    public static final int getFileNumber() {
        return sFileNumber;
    }

    /**
     * Returns the file number already uploaded.
     *
     * @return the number of files already uploaded.
     */
    public static final int getFileUploaded() {
        return sFileUploaded;
    }

    /**
     * All operations to be performed are describe in this method.
     * This method is invoked on a worker thread.
     * Once this method returns the worker thread is stopped.
     * @param intent the intent passed to this {@link Service} class.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            sendError();
        } else {
            // Retrieve the data.
            List<Upload> itemList = new ArrayList<>();
            if (bundle.containsKey(EXTRA_SELECTION)) {
                try {
                    // The cast checks only that the extra is a List. Element types are checked
                    // when itemList.get assigns an Upload, and a ClassCastException there is not
                    // caught. A missing extra leaves the list empty, and order creation still
                    // runs.
                    itemList.addAll((List<Upload>) bundle.getSerializable(EXTRA_SELECTION));
                } catch (ClassCastException e) {
                    sendError();
                    return;
                }
            }
            // Is the shop id defined ?
            long shopId = bundle.getLong(EXTRA_SHOP_ID, 0);
            // getLong defaults to 0, so 0 means the id was missing, for the shop here and for the
            // user below.
            if (shopId == 0) {
                sendError();
            } else {
                long userId = bundle.getLong(EXTRA_USER_ID, 0);
                if (userId == 0) {
                    sendError();
                } else {
                    // Sending the data to the server.
                    WebTaskStatus status = startUpload(itemList, shopId, userId);
                    if (status == WebTaskStatus.OK) {
                        sendEnd();
                    } else if (status == WebTaskStatus.CONNECTIVITY) {
                        sendConnectivity();
                    } else if (status == WebTaskStatus.CUSTOM
                            && mCustomCode == HttpStatus.SC_PRECONDITION_FAILED) {
                        sendErrorSize();
                    } else {
                        sendError();
                    }
                }
            }
        }
    }

    /**
     * Upload all data to the server.
     * @param itemList the item to upload.
     * @param shopId shop id.
     * @param userId user id.
     * @return the web task status.
     */
    private WebTaskStatus startUpload(List<Upload> itemList, long shopId, long userId) {
        WebTaskStatus status = WebTaskStatus.OK;
        // Once the cart is marked uploaded, the current state is broadcast and OK is returned, so
        // onHandleIntent reports ENDED without contacting the server.
        if (Carts.getInstance().getIsUploaded()) {
            // Everything is already uploaded to the server, no need to redo it.
            sendState();
        } else {
            sState = UploadState.IN_PROGRESS;
            sFileNumber = itemList.size();
            sFileUploaded = 0; // Nothing is uploaded.
            sendState();

            Upload upload;
            UploadPictureTask uploadPictureTask;
            CombinationTask combinationTask;
            // sFileUploaded is both the loop index and the progress count. Items that are not
            // ready are skipped but still counted. With 3 items and the middle one not ready, the
            // count ends at 3 after only two uploads.
            while (sFileUploaded < sFileNumber) {
                upload = itemList.get(sFileUploaded);
                if (upload.isReadyToUpload()) {
                    // Picture and combination uploading.
                    uploadPictureTask = new UploadPictureTask(this);
                    uploadPictureTask.setUpload(upload);
                    // The boolean result is ignored; success is judged only by getWebTaskStatus
                    // below.
                    if (uploadPictureTask.executeOnCurrentThread()) {
                        // ok.
                    }
                    status = uploadPictureTask.getWebTaskStatus();
                    mCustomCode = uploadPictureTask.getCustomCode();
                    if (status != WebTaskStatus.OK) {
                        // The picture has not been uploaded to the server.
                        break;
                    }

                    combinationTask = new CombinationTask(this);
                    combinationTask.setUpload(upload);
                    if (combinationTask.executeOnCurrentThread()) {
                        // ok.
                    }
                    status = combinationTask.getWebTaskStatus();
                    if (status != WebTaskStatus.OK) {
                        // The combination has not been uploaded to the server.
                        break;
                    }

                    sendState();
                }
                sFileUploaded++;
            }

            // Sending the order creation only when every upload succeeded.
            if (status == WebTaskStatus.OK) {
                // Send all uploads to the server.
                CreateOrdersTask createOrdersTask = new CreateOrdersTask(this);
                // The whole list is sent, including items skipped as not ready.
                createOrdersTask.setUploadList(itemList);
                createOrdersTask.setShopId(shopId);
                createOrdersTask.setUserId(userId);
                if (createOrdersTask.executeOnCurrentThread()) {
                    // ok.
                }
                status = createOrdersTask.getWebTaskStatus();
                if (status == WebTaskStatus.OK) {
                    // The cart is marked only after the orders are created, so a failure at any
                    // step makes the next run upload every item again.
                    Carts.getInstance().setUploaded();
                }
            }
        }
        return status;
    }

    private void sendErrorSize() {
        // Sending broadcast with error.
        sState = UploadState.PICTURE_SIZE;
        sendState();
    }

    private void sendError() {
        // Sending broadcast with error.
        sState = UploadState.FAILED;
        sendState();
    }

    private void sendConnectivity() {
        // Sending broadcast with error.
        sState = UploadState.CONNECTIVITY;
        sendState();
    }

    private void sendEnd() {
        // Sending broadcast end.
        sState = UploadState.ENDED;
        sendState();
    }

    private void sendState() {
        // The broadcast carries a snapshot of the state and both counters; the enum travels as a
        // Serializable extra.
        Intent intent = new Intent(ACTION_SAVE_PROGRESS);
        intent.putExtra(EXTRA_STATE, sState);
        intent.putExtra(EXTRA_FILE_UPLOADED, sFileUploaded);
        intent.putExtra(EXTRA_FILE_NUMBER, sFileNumber);
        sendBroadcast(intent);
    }

    /**
     * Return the uploading state.
     * @return the uploading state.
     */
    public static UploadState getUploadState() {
        return sState;
    }

    /**
     * Set the uploading state back to its default, before a new upload starts.
     */
    public static void resetUploadState() {
        // Only the state is reset; sFileUploaded and sFileNumber keep their last values until the
        // next upload sets them.
        sState = UploadState.DEFAULT;
    }
}
