package eu.elritor.webtask.core;

import android.content.Context;
import android.util.Log;

import eu.elritor.webtask.WebTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This abstract class implement all step to use a GET request on one Url address received as
 * parameter and in order to extract the associated content on the target webService Url (raw value)
 * and writing it on one target path specified.
 */

public abstract class WebDownloadTask extends WebGetTask
{
    /**
     * Base constructor.
     *
     * @param context Application context.
     */
    public WebDownloadTask(Context context)
    {
        super(context);
    }

    /**
     * Give access to internal stream and write all data into the file given by
     * {@link #getStorageFilePath()}.
     *
     * @param inputStream Stream to process. Note that it couldn't be null.
     * @return Always null.
     */
    @Override
    protected String extractStream(InputStream inputStream)
    {
        // Both streams are closed in the finally block, each in its own try, so a failure closing
        // one still lets the other close.
        OutputStream outputStream = null;
        // This is never set to a non-null value, so the method returns null on success and on
        // failure alike. The outcome shows only through the task status.
        String finalValue = null;

        try
        {
            File file;

            // Preparing file structure
            file = new File(getStorageFilePath());
            // FileOutputStream below truncates an existing file, so a previous download at this
            // path is overwritten, not appended to.
            if (!file.exists())
            {
                file.createNewFile();
            }

            // Extract file from content stream
            outputStream = new FileOutputStream(file);
            int read = 0;
            byte[] bytes = new byte[BUFFER_SIZE];

            // Only the first read bytes of the buffer are written, because the last chunk is
            // usually shorter; e.g. 10000 bytes with a 4096 buffer arrive as 4096, 4096 and 1808.
            while ((read = inputStream.read(bytes)) != -1)
            {
                outputStream.write(bytes, 0, read);
            }
        }
        catch (IOException e)
        {
            if (WebTask.isDebugModeEnable())
            {
                Log.e(TAG, "Impossible to extract File", e);
            }

            // A failure creating or writing the file is reported as CUSTOM, and the file may be
            // left partly written.
            setWebTaskStatus(WebTaskStatus.CUSTOM);
            finalValue = null;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    finalValue = null;
                }
            }

            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    finalValue = null;
                }
            }
        }

        return finalValue;
    }

    /**
     * Use as a wrapper behavior on managing the response . Note that {@link
     * #requestResponse(int, String)} method could never be used because content will be
     * filtered.
     *
     * @param code     Response code.
     * @param response Filtered content. Note that it will be always null.
     */
    @Override
    protected void requestResponse(int code, String response)
    {
        // The string is dropped, since extractStream here always returns null; subclasses only
        // receive the code.
        requestResponse(code);
    }

    /**
     * Use as a wrapper behavior on managing the response
     *
     * @param code Response code associated to a HTTP request.
     */
    protected abstract void requestResponse(int code);

    /**
     * Get the absolute path where the file should be stored according its own
     * implementation.
     *
     * @return The absolute path file.
     */
    protected abstract String getStorageFilePath();
}
