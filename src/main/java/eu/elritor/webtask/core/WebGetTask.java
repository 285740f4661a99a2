package eu.elritor.webtask.core;

import android.content.Context;
import android.util.Log;

import eu.elritor.webtask.WebTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

/**
 * This abstract class implement all step to use a GET request on one Url address
 * received as parameter and in order to extract the associated content on the target webService url
 */
public abstract class WebGetTask extends AbsWebTask
{
    /**
     * Tag.
     */
    final static String TAG = WebGetTask.class.getSimpleName();

    /**
     * Base constructor.
     *
     * @param context Application context.
     */
    public WebGetTask(Context context)
    {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute()
    {
        // The parent setup runs before the GET-specific logging.
        super.onPreExecute();

        if (WebTask.isDebugModeEnable())
        {
            Log.d(TAG, "GET operation beginning");
        }
    }

    /**
     * Note that before properly do some stuff, you must call this overridden method
     * because avoid to do other tasks if report failure status during previous steps.
     * Allow to process specific request associated to GET method on one Url.
     *
     * @param url Url on which to operates.
     */
    @Override
    protected InputStream processRequest(String url)
    {
        InputStream inputStream;

        if (WebTask.isDebugModeEnable())
        {
            Log.i(TAG, "Process GET request on url=" + url);
        }

        HttpGet request = new HttpGet(url);
        // The hook runs before the error check, so a failure status reported while building the
        // request also stops it from being sent.
        buildGetRequest(request);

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
    protected abstract void buildGetRequest(HttpGet request);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(Boolean status)
    {
        // The parent completion handling runs first, and the ending log follows it.
        super.onPostExecute(status);

        if (WebTask.isDebugModeEnable())
        {
            Log.i(TAG, "GET operation ending");
        }
    }
}
