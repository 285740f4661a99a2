/*
 * Runs one HTTP request on a background thread as an Android AsyncTask, turns the response body
 * into a string and reports the outcome through a shared status field. The background pass checks
 * the prior status, the context, connectivity and the URL in turn, then asks the subclass to build
 * and send the request through processRequest, usually via executeHttpRequest, and passes the HTTP
 * code and body to requestResponse. A non-OK status set by any step before the body is read stops
 * the later steps. onPostExecute then sends a CONNECTIVITY status to the default listener and any
 * other status to onTaskEnded, and retry rebuilds the same concrete class by reflection to run the
 * request again.
 */
package eu.elritor.webtask.core;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.elritor.webtask.WebTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;
import eu.elritor.webtask.utils.WebConnectivityUtils;
import eu.elritor.webtask.utils.WebHTTPClient;
import eu.elritor.webtask.utils.WebUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbsWebTask extends AsyncTask<Void, Void, Boolean> {
        /** Constant. */
        static final String TAG = AbsWebTask.class.getSimpleName();
        /**
         * Used both to URL-encode parameters in encode and optEncode and to decode the response
         * body in extractStream.
         */
        static final String FORMAT = "UTF-8";
        static final int BUFFER_SIZE = 2048;
        protected static String SLASH = "/";

        /** Internal request id. */
        protected int mRequestId = 0;

        /** Web context. */
        protected Context mContext;

        /** Web task status. */
        private WebTaskStatus mWebTaskStatus = WebTaskStatus.OK;
        /**
         * Filled only by executeHttpRequest from the response status line, so it stays 0 if no
         * status line came back or if processRequest sends the request another way; it is passed
         * to requestResponse as is.
         */
        private int mRequestHttpCode = 0;
        /** Custom code of this task, when its status is {@link WebTaskStatus#CUSTOM}. */
        private int mCustomCode = 0;

        /**
         * retry looks up a declared constructor taking exactly one Context, so every concrete
         * subclass needs one with that signature or retry returns null.
         */
        public AbsWebTask(final Context context) {
                mContext = context;
        }

        /**
         * Called when the background task starting.
         * <p>
         * Can be override to execute some specific actions.
         * </p>
         */
        protected void onBeginBackground() {
        }

        /**
         * Called when the background task ended.
         * <p>
         * Can be override to execute some specific actions.
         * </p>
         */
        protected void onEndedBackground() {
        }

        /**
         * Resets the custom code to 0, so a custom code set earlier is dropped.
         */
        protected void setWebTaskStatus(WebTaskStatus callbackStatus) {
                setWebTaskStatus(callbackStatus, 0);
        }

        /**
         * The last call wins; statuses are not ranked, so a later OK would clear an earlier error.
         * The custom code is stored whatever the status.
         */
        protected void setWebTaskStatus(WebTaskStatus callbackStatus, int customCode) {
                if (WebTask.isDebugModeEnable())
                        Log.i(TAG, "setWebTaskStatus=" + callbackStatus);
                mWebTaskStatus = callbackStatus;
                mCustomCode = customCode;
        }

        public WebTaskStatus getWebTaskStatus() {
                if (WebTask.isDebugModeEnable())
                        Log.i(TAG, "getWebTaskStatus");
                return mWebTaskStatus;
        }

        public int getCustomCode() {
                return mCustomCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
                // Delegates so that the same pipeline can also be run synchronously by calling
                // executeOnCurrentThread directly.
                return executeOnCurrentThread();
        }

        /**
         * Returns true only when a response body was read and handed to requestResponse; every
         * path calls onEndedBackground exactly once. Called directly, it does not run
         * onPostExecute, so no listener or onTaskEnded is notified.
         */
        public boolean executeOnCurrentThread() {
                boolean result = false;
                onBeginBackground();
                // A status that is non-OK before the run starts, or one set in onBeginBackground,
                // skips the whole request.
                if (isAnErrorHappened()) { // previous error
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Previous task status is deferent to OK");
                        onEndedBackground();
                } else if (mContext == null) {
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to get ContentResolver because context is null");
                        setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
                        onEndedBackground();
                } else if (!WebConnectivityUtils.isOnline(mContext)) {
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Connectivity check failed !");
                        setWebTaskStatus(WebTaskStatus.CONNECTIVITY);
                        onEndedBackground();
                } else {
                        String url = getWebUrl();
                        if (url == null) {
                                // A null URL from getWebUrl is reported as BAD_REQUEST.
                                setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
                                onEndedBackground();
                        } else {
                                // Checked again because getWebUrl may itself set an error status
                                // while still returning a URL.
                                if (isAnErrorHappened()) { // previous error
                                        if (WebTask.isDebugModeEnable())
                                                Log.e(TAG, "Previous task status is deferent to OK");
                                        onEndedBackground();
                                } else {
                                        if (WebTask.isDebugModeEnable())
                                                Log.d(TAG, "Web service url=" + url);
                                        InputStream is = null;
                                        // Request constructors given a malformed URL string can
                                        // throw IllegalArgumentException; it is mapped to
                                        // BAD_REQUEST below.
                                        try {
                                                is = processRequest(url);
                                        } catch (IllegalArgumentException e) {
                                                if (WebTask.isDebugModeEnable())
                                                        Log.e(TAG, "The web service url is invalid !");
                                                setWebTaskStatus(WebTaskStatus.BAD_REQUEST);
                                                onEndedBackground();
                                                return result;
                                        }
                                        // The status is left as it is here: a failed send has
                                        // already set CONNECTIVITY, but a response with no entity
                                        // leaves it OK while the result is still false.
                                        if (is == null) {
                                                if (WebTask.isDebugModeEnable())
                                                        Log.w(TAG, "InputStream is null !");
                                                onEndedBackground();
                                        } else {
                                                // processRequest may return a stream and still have
                                                // set an error status, so the body is only read
                                                // while the status is OK.
                                                if (isAnErrorHappened()) {
                                                        if (WebTask.isDebugModeEnable())
                                                                Log.e(TAG, "Previous task status is deferent to OK");
                                                        onEndedBackground();
                                                } else {
                                                        String body = extractStream(is);
                                                        if (WebTask.isDebugModeEnable())
                                                                Log.i(TAG, "Stream: " + body);
                                                        // Any HTTP code reaches requestResponse, for example
                                                        // 404 with its error body; this class does not treat
                                                        // non-2xx codes as errors.
                                                        requestResponse(mRequestHttpCode, body);
                                                        onEndedBackground();
                                                        // True even if requestResponse then sets an error
                                                        // status; onPostExecute routes by status, not by
                                                        // this flag.
                                                        result = true;
                                                }
                                        }
                                }
                        }
                }
                return result;
        }

        protected abstract InputStream processRequest(String url);

        protected abstract String getWebUrl();

        protected abstract void requestResponse(int httpCode, String response);

        /**
         * Sends the request with the client shared through WebHTTPClient, records the status code
         * and returns the entity content stream for the caller to read. A null request returns
         * null and leaves the status unchanged.
         */
        protected InputStream executeHttpRequest(HttpUriRequest httpRequest) {
                InputStream is = null;
                if (httpRequest == null) {
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "executeHttpRequest httpRequest is null !");
                } else {
                        if (WebTask.isDebugModeEnable())
                                Log.i(TAG, "Try to execute http request type=" + httpRequest.getClass().getSimpleName());
                        HttpClient theClient = WebHTTPClient.getSharedInstance();

                        try {
                                HttpResponse response = theClient.execute(httpRequest);
                                if (response.getStatusLine() != null) {
                                        // Overwrites any code from an earlier request on the same
                                        // task.
                                        mRequestHttpCode = response.getStatusLine().getStatusCode();
                                }
                                if (response.getEntity() != null) {
                                        is = response.getEntity().getContent();
                                }
                        } catch (Exception e) {
                                if (WebTask.isDebugModeEnable())
                                        Log.e(TAG, "Error an sending request", e);
                                // Every exception from sending or from opening the body, not only
                                // network failures, is reported as CONNECTIVITY, and null is
                                // returned.
                                setWebTaskStatus(WebTaskStatus.CONNECTIVITY);
                        }
                }
                return is;
        }

        /**
         * Reads the whole stream into one string as UTF-8 through WebUtils with the buffer size
         * above; subclasses can override it for other formats.
         */
        protected String extractStream(InputStream is) {
                return WebUtils.extractStream(is, FORMAT, BUFFER_SIZE);
        }

        /**
         * Runs on the main thread after doInBackground. A CONNECTIVITY status goes only to the
         * listener's onNoConnectivity and skips onTaskEnded; with no listener, nothing is notified
         * in that case.
         */
        @Override
        protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (WebTask.isDebugModeEnable()) {
                        if (result) {
                                Log.i(TAG, "Task ended with success !");
                        } else {
                                Log.w(TAG, "Task ended with error...");
                        }
                        Log.d(TAG, "Task status: " + mWebTaskStatus.name());
                }
                if (isAnConnectivityProblem()) {
                        if (WebTask.isDebugModeEnable())
                                Log.w(TAG, "CONNECTIVITY !");
                        WebListener theListener = getDefaultListener();
                        if (theListener != null) {
                                theListener.onNoConnectivity(this);
                        } else {
                                if (WebTask.isDebugModeEnable())
                                        Log.w(TAG, "Impossible to notify because default listener is null !");
                        }
                } else {
                        // Reached for OK, BAD_REQUEST, CUSTOM and every other status except
                        // CONNECTIVITY.
                        onTaskEnded(mWebTaskStatus);
                }
        }

        protected abstract void onTaskEnded(WebTaskStatus callbackStatus);

        protected abstract WebListener getDefaultListener();

        /**
         * Returns null when the task has no context.
         */
        protected ContentResolver getContentResolver() {
                if (WebTask.isDebugModeEnable())
                        Log.d(TAG, "getContentResolver");
                ContentResolver cr = null;
                if (mContext == null) {
                        if (WebTask.isDebugModeEnable())
                                Log.w(TAG, "Context is null !");
                } else {
                        cr = mContext.getContentResolver();
                }
                return cr;
        }

        /**
         * Reexecute information and trying download it again.
         *
         * @return New task, already executed, or <code>null</code> on failure.
         */
        public AbsWebTask retry() {
                if (WebTask.isDebugModeEnable())
                        Log.w(TAG, "retry !");
                return retry(mContext);
        }

        /**
         * Builds a new task of the same concrete class with the given context, copies the request
         * through cloneRequest and starts it. The new task starts with status OK, custom code 0
         * and HTTP code 0. Any reflection failure, such as a missing or inaccessible Context
         * constructor, returns null without running anything.
         */
        public AbsWebTask retry(final Context context) {
                AbsWebTask task = null;
                try {
                        Constructor<? extends AbsWebTask> c = getClass().getDeclaredConstructor(Context.class);
                        task = c.newInstance(context);
                        cloneRequest(task);
                        // Set after cloneRequest so the id is carried over even if cloneRequest
                        // does not copy it.
                        task.mRequestId = mRequestId;
                        task.execute();
                } catch (InstantiationException e) {
                        task = null;
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to retry", e);
                } catch (IllegalAccessException e) {
                        task = null;
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to retry", e);
                } catch (IllegalArgumentException e) {
                        task = null;
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to retry", e);
                } catch (InvocationTargetException e) {
                        task = null;
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to retry", e);
                } catch (NoSuchMethodException e) {
                        task = null;
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Impossible to retry", e);
                }
                return task;
        }

        protected abstract void cloneRequest(AbsWebTask task);

        /**
         * True for any status other than OK, including CUSTOM.
         */
        public boolean isAnErrorHappened() {
                return mWebTaskStatus != WebTaskStatus.OK;
        }

        public boolean isAnConnectivityProblem() {
                return mWebTaskStatus == WebTaskStatus.CONNECTIVITY;
        }

        /**
         * Set the id of the request.
         * <p>
         * This value can be used to inform the request in listener when the task ended.
         * </p>
         */
        public void setRequestId(int requestId) {
                mRequestId = requestId;
        }

        public int getRequestId() {
                return mRequestId;
        }

        /**
         * Form-encodes with UTF-8, for example "a b&c" becomes "a+b%26c"; returns null if the
         * encoding is not supported.
         */
        protected String encode(final String string) {
                String result = null;
                try {
                        result = URLEncoder.encode(string, FORMAT);
                } catch (UnsupportedEncodingException ignored) {
                }
                return result;
        }

        /**
         * Same as encode, but falls back to the unencoded input instead of null if the encoding is
         * not supported.
         */
        protected String optEncode(final String string) {
                String result = string;
                try {
                        result = URLEncoder.encode(string, FORMAT);
                } catch (UnsupportedEncodingException ignored) {
                }
                return result;
        }
}
