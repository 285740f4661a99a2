package eu.elritor.webtask.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities methods about connection or preparing datas.
 */
public class WebUtils
{
    /**
     * Extract one {@link InputStream} and convert it into a {@link String} object.
     *
     * @param stream           {@link InputStream} object to read. Note that it could be null if access failure.
     * @param characterEncoder The name encoding of {@link InputStream}
     * @param bufferLength     Buffered length
     * @return The content extracted. If stream is null or if IOException occurred null
     *         value is returned.
     */
    public static String extractStream(final InputStream stream, final String characterEncoder, final int bufferLength)
    {
        // The stream is left open here; closing it stays with the caller.
        String result = null;

        try
        {
            // A null stream, an unknown encoding name, a bufferLength of zero or less, or a read
            // failure all end in the catch and give null.
            InputStreamReader inputStreamReader = new InputStreamReader(stream, characterEncoder);
            BufferedReader streamReader = new BufferedReader(inputStreamReader, bufferLength);

            StringBuilder stringBuilder = new StringBuilder();

            char[] buffer = new char[bufferLength];
            int read;
            // Reading raw chars instead of lines keeps the line breaks as received.
            while ((read = streamReader.read(buffer)) != -1)
            {
                stringBuilder.append(buffer, 0, read);
            }

            result = stringBuilder.toString();
        }
        catch (Exception e)
        {
            // Stream very probably null
        }

        return result;
    }
}
