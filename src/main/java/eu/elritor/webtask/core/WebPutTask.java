package eu.elritor.webtask.core;

import android.content.Context;
import android.util.Log;

import eu.elritor.webtask.WebTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPut;

/**
 * This abstract class implement all step to use a PUT request on one Url address
 * received as parameter and in order to extract the
 * associated content on the target webService url (raw value).
 */
public abstract class WebPutTask extends AbsWebTask
{
    /**
     * Tag info.
     */
    static final String TAG = WebPutTask.class.getSimpleName();

    /**
     * Base constructor.
     *
     * @param context Application context.
     */
    public WebPutTask(Context context)
    {
        // All setup is left to the parent; this class only adds the PUT request handling.
        super(context);
    }

    /**
     * Allow to extract the stream object and requesting one internal execution via PUT
     * method.
     *
     * @return The stream object, or null if impossible to access target object.
     */
    @Override
    protected InputStream processRequest(String url)
    {
        InputStream inputStream;

        if (WebTask.isDebugModeEnable())
        {
            Log.i(TAG, "Process PUT request on url=" + url);
        }

        HttpPut request = new HttpPut(url);
        // The hook runs before the error check, so a failure status reported while building the
        // request also stops it from being sent.
        buildPutRequest(request);

        // When an earlier step failed, no request is sent and null is returned instead of a
        // stream.
        if (isAnErrorHappened())
        {
            if (WebTask.isDebugModeEnable())
            {
                Log.e(TAG, "Previous task status is deferent to " +
                        WebTaskStatus.OK);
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
    protected abstract void buildPutRequest(HttpPut request);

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
            Log.i(TAG, "PUT operation ending");
        }
    }
}
