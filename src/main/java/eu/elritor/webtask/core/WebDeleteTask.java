/*
 * Sends the request as HTTP DELETE: processRequest builds an HttpDelete for the URL, lets the
 * subclass adjust it in buildDeleteRequest, and sends it through executeHttpRequest only while the
 * status is OK. Subclasses still supply the URL, response handling, listener and request cloning
 * from the base class.
 */
package eu.elritor.webtask.core;

import android.content.Context;
import android.util.Log;

import eu.elritor.webtask.WebTask;

import java.io.InputStream;

import org.apache.http.client.methods.HttpDelete;

public abstract class WebDeleteTask extends AbsWebTask {
        /** Constant. */
        static final String TAG = WebDeleteTask.class.getSimpleName();

        public WebDeleteTask(final Context context) {
                super(context);
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                if (WebTask.isDebugModeEnable())
                        Log.d(TAG, "DELETE operation beginning");
        }

        @Override
        protected InputStream processRequest(String url) {
                if (WebTask.isDebugModeEnable())
                        Log.i(TAG, "Process DELETE request on url=" + url);
                // A malformed URL makes this constructor throw IllegalArgumentException, which the
                // base pipeline reports as BAD_REQUEST.
                HttpDelete delete = new HttpDelete(url);
                buildDeleteRequest(delete);
                InputStream is = null;
                // buildDeleteRequest can set an error status to cancel the request; null is then
                // returned and the status is kept.
                if (isAnErrorHappened()) {
                        if (WebTask.isDebugModeEnable())
                                Log.e(TAG, "Previous task status is deferent to OK");
                } else {
                        is = executeHttpRequest(delete);
                }
                return is;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
                // The base class notifies the listener or onTaskEnded before this log line is
                // written.
                super.onPostExecute(result);
                if (WebTask.isDebugModeEnable())
                        Log.i(TAG, "DELETE operation ending");
        }

        /**
         * Builds the DELETE request.
         * <p>
         * If you want update request header for example, can be override this method.
         * </p>
         */
        protected abstract void buildDeleteRequest(HttpDelete delete);
}
