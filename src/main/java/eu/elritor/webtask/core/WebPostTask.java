package eu.elritor.webtask.core;

import android.content.Context;
import android.util.Log;

import eu.elritor.webtask.WebTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

/**
 * This abstract class implement all step to use a POST request on one Url address received
 * as parameter and in order to extract the associated content on the target webService url
 * (raw value).
 */
public abstract class WebPostTask extends AbsWebTask
{
    /**
     * Tag info.
     */
    final static String TAG = WebPostTask.class.getSimpleName();

    /**
     * Base constructor.
     *
     * @param context Application context.
     */
    public WebPostTask(Context context)
    {
        super(context);
    }

    /**
     * Allow to extract the stream object and requesting an internal execution over time
     * via POST method.
     *
     * @return The stream object, or null if impossible to access target object.
     */
    @Override
    protected InputStream processRequest(String url)
    {
        InputStream inputStream;

        if (WebTask.isDebugModeEnable())
        {
            Log.i(TAG, "Process POST request on url=" + url);
        }

        HttpPost request = new HttpPost(url);
        // The hook runs before the error check, so a failure status reported while building the
        // request also stops it from being sent.
        buildPostRequest(request);

        // When an earlier step failed, no request is sent and null is returned instead of a
        // stream.
        if (isAnErrorHappened())
        {
            if (WebTask.isDebugModeEnable())
            {
                Log.e(TAG, "Previous task status is deferent to " + WebTaskStatus.OK);
            }

            inputStream = null;
        }
        else
        {
            inputStream = executeHttpRequest(request);
        }

        return inputStream;
    }

    /**
     * @param request HTTP request.
     */
    protected abstract void buildPostRequest(HttpPost request);

    /**
     * As a basis {@link AbsWebTask} requires overriding this method in order to alert
     * user when process ending would be . see the overridden method to see default
     * processing behavior.
     *
     * @param status Boolean The method return true if everything is ok. Otherwise return
     *               false.
     */
    @Override
    protected void onPostExecute(Boolean status)
    {
        // The parent completion handling runs first, and the ending log follows it.
        super.onPostExecute(status);

        if (WebTask.isDebugModeEnable())
        {
            Log.i(TAG, "POST operation ending");
        }
    }
}
