package eu.elritor.webtask.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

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
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new HttpsSocketFactory())
                            .build());
            manager.setDefaultMaxPerRoute(8);
            sSharedInstance = HttpClients.custom().setConnectionManager(manager).build();
        }

        return sSharedInstance;
    }

    /**
     * Hands https connections to {@link SSLConnectionSocketFactory}, loaded only when an https address is used:
     * Android's framework carries older classes of its package, that its static fields don't match.
     */
    static class HttpsSocketFactory implements LayeredConnectionSocketFactory
    {
        @Override
        public Socket createSocket(HttpContext context) throws IOException
        {
            return SSLConnectionSocketFactory.getSocketFactory().createSocket(context);
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException
        {
            return SSLConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, sock, host,
                    remoteAddress, localAddress, context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException
        {
            return SSLConnectionSocketFactory.getSocketFactory().createLayeredSocket(socket, target, port, context);
        }
    }
}
