package eu.elritor.webtask.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Holds the HTTP client shared by every web task of the process.
 */
public class WebHTTPClient
{
    /**
     * Shared client, created on first use.
     */
    private static HttpClient sSharedInstance;

    /**
     * @return The process wide {@link HttpClient}, safe to use from several threads.
     */
    public static synchronized HttpClient getSharedInstance()
    {
        if (sSharedInstance == null)
        {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
            manager.setDefaultMaxPerRoute(8);
            sSharedInstance = HttpClients.custom().setConnectionManager(manager).build();
        }

        return sSharedInstance;
    }
}
