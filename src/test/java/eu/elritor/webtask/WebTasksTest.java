/*
 * Tests of the webtask library's DELETE, PUT and download tasks against a local echo server that
 * replies with the request method, the X-Peldaro header and the body. The nested subclasses supply
 * the URL and request-building hooks and store what the task hands back in volatile fields. After
 * execute(), the tests wait on those fields. The last test runs an upload task against the
 * merchant service and a download whose target cannot be written, both on the current thread. It
 * then checks that each task keeps its own status and custom code.
 */
package eu.elritor.webtask;

import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peldaro.TestSupport;
import com.peldaro.models.Cart;
import com.peldaro.models.Picture;
import com.peldaro.models.Upload;
import com.peldaro.tasks.upload.UploadPictureTask;
import com.sun.net.httpserver.HttpServer;

import eu.elritor.webtask.core.AbsWebTask;
import eu.elritor.webtask.core.WebDeleteTask;
import eu.elritor.webtask.core.WebDownloadTask;
import eu.elritor.webtask.core.WebPutTask;
import eu.elritor.webtask.core.enums.WebTaskStatus;
import eu.elritor.webtask.core.listeners.WebListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import merchant.MerchantService;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The webtask library's request kinds, against a server on 127.0.0.1 that echoes each request.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTasksTest {

    private HttpServer mServer;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int read;
            // The whole request body is read, byte by byte, until end of stream.
            while ((read = in.read()) != -1) {
                body.write(read);
            }
            // getFirst gives null when the header is absent, so "null" appears in the text. A PUT
            // with no header and a body of {"comment":"hi"} yields "PUT null {"comment":"hi"}".
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Peldaro") + " "
                    + body.toString("UTF-8")).getBytes("UTF-8");
            // The exact length is sent first so the client can read a body of known size.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        mServer.start();
        // The "/" context matches every path, so "/echo" reaches the same handler.
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void deleteAppliesBuildDeleteRequest() throws Exception {
        EchoDelete task = new EchoDelete(TestSupport.context(), mUrl);
        task.execute();
        waitFor(() -> task.mAnswer != null);
        // The header comes from buildDeleteRequest. The empty body leaves a trailing space after
        // "built".
        assertEquals("DELETE built ", task.mAnswer);
    }

    @Test
    public void putSendsWhatBuildPutRequestSets() throws Exception {
        EchoPut task = new EchoPut(TestSupport.context(), mUrl);
        task.execute();
        waitFor(() -> task.mAnswer != null);
        // No header is set, so "null" appears. The body is the entity set in buildPutRequest.
        assertEquals("PUT null {\"comment\":\"hi\"}", task.mAnswer);
    }

    @Test
    public void downloadWritesTheAnswerToTheStorageFile() throws Exception {
        File file = new File(TestSupport.context().getCacheDir(), "download.txt");
        Download task = new Download(TestSupport.context(), mUrl, file);
        task.execute();
        waitFor(() -> task.mCode != 0);
        assertEquals(200, task.mCode);
        // The file should hold exactly the echo of a GET with no header and no body.
        assertArrayEquals("GET null ".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void eachTaskKeepsItsOwnCustomCode() throws Exception {
        // A 200000-byte picture is uploaded. The service's picture() answers 412 when a body
        // exceeds max_picture_bytes from its data file, and the test expects that code.
        MerchantService service = TestSupport.startService();
        Picture picture = new Picture();
        picture.mPath = new File(TestSupport.context().getCacheDir(), "large.jpg").getPath();
        Files.write(new File(picture.mPath).toPath(), new byte[200000]);
        UploadPictureTask tooLarge = new UploadPictureTask(TestSupport.context());
        tooLarge.setUpload(new Upload(new Cart(picture)));
        tooLarge.executeOnCurrentThread();
        // The service is no longer needed once the upload has run. The download that follows uses
        // the echo server.
        service.stop();
        // the storage file's folder is a file: the download can't be written
        Download unwritable = new Download(TestSupport.context(), mUrl, new File(picture.mPath, "download.txt"));
        unwritable.executeOnCurrentThread();

        // The upload ran first and ended with 412, yet the later download keeps its own code of 0.
        // The upload's code is not overwritten either.
        assertEquals(WebTaskStatus.CUSTOM, unwritable.getWebTaskStatus());
        assertEquals(0, unwritable.getCustomCode());
        assertEquals(WebTaskStatus.CUSTOM, tooLarge.getWebTaskStatus());
        assertEquals(412, tooLarge.getCustomCode());
    }

    /**
     * Only the header hook does work here. onTaskEnded and the default listener are empty, because
     * the test reads mAnswer instead.
     */
    static class EchoDelete extends WebDeleteTask {
        final String mUrl;
        /**
         * The field is written by the task and read by the test's wait, so it is volatile.
         */
        volatile String mAnswer;

        EchoDelete(Context context, String url) {
            super(context);
            mUrl = url;
        }

        @Override
        protected void buildDeleteRequest(HttpDelete delete) {
            delete.setHeader("X-Peldaro", "built");
        }

        @Override
        protected String getWebUrl() {
            return mUrl;
        }

        @Override
        protected void requestResponse(int httpCode, String response) {
            mAnswer = response;
        }

        @Override
        protected void onTaskEnded(WebTaskStatus callbackStatus) {
        }

        @Override
        protected WebListener getDefaultListener() {
            return null;
        }

        @Override
        protected void cloneRequest(AbsWebTask task) {
        }
    }

    /**
     * Sets only the request body. No X-Peldaro header is added.
     */
    static class EchoPut extends WebPutTask {
        final String mUrl;
        volatile String mAnswer;

        EchoPut(Context context, String url) {
            super(context);
            mUrl = url;
        }

        @Override
        protected void buildPutRequest(HttpPut request) {
            request.setEntity(new StringEntity("{\"comment\":\"hi\"}", "UTF-8"));
        }

        @Override
        protected String getWebUrl() {
            return mUrl;
        }

        @Override
        protected void requestResponse(int httpCode, String response) {
            mAnswer = response;
        }

        @Override
        protected void onTaskEnded(WebTaskStatus callbackStatus) {
        }

        @Override
        protected WebListener getDefaultListener() {
            return null;
        }

        @Override
        protected void cloneRequest(AbsWebTask task) {
        }
    }

    /**
     * requestResponse receives only the HTTP code. The answer's bytes go to the file returned by
     * getStorageFilePath.
     */
    static class Download extends WebDownloadTask {
        final String mUrl;
        final File mFile;
        /**
         * 0 means no answer yet. The test waits until the field is non-zero.
         */
        volatile int mCode;

        Download(Context context, String url, File file) {
            super(context);
            mUrl = url;
            mFile = file;
        }

        @Override
        protected void buildGetRequest(org.apache.http.client.methods.HttpGet request) {
        }

        @Override
        protected void requestResponse(int code) {
            mCode = code;
        }

        @Override
        protected String getStorageFilePath() {
            return mFile.getPath();
        }

        @Override
        protected String getWebUrl() {
            return mUrl;
        }

        @Override
        protected void onTaskEnded(WebTaskStatus callbackStatus) {
        }

        @Override
        protected WebListener getDefaultListener() {
            return null;
        }

        @Override
        protected void cloneRequest(AbsWebTask task) {
        }
    }
}
