package eu.elritor.webtask.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import eu.elritor.webtask.WebTask;

/**
 * This class represent an helper about web service connectivity operation, and abstracting content.
 */
public class WebConnectivityUtils
{
    /**
     * Tag log.
     */
    static final String TAG = WebConnectivityUtils.class.getSimpleName();

    /**
     * Good practice is to use one {@link Log} constant in order to avoid typo mistake in each log specific message.
     */
    static final String DEBUG_OFFLINE_SET = "Olengo library mode offline is set";

    /**
     * Check connectivity statement according library behavior and android O.S response.
     *
     * @param context {@link Context} application. Could not be null.
     * @return True if connectivity exists, false else.
     */
    public static boolean isOnline(final Context context)
    {
        boolean statement = false;

        // In offline mode the result is always false and the context is never used.
        if (WebTask.isOfflineMode())
        {
            Log.w(TAG, DEBUG_OFFLINE_SET);
        }
        else
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no default network exists, which counts as offline.
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting already counts as online.
            if (netInfo != null && netInfo.isConnectedOrConnecting())
            {
                statement = true;
            }
        }

        return statement;
    }
}
