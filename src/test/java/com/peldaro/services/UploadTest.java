/*
 * Drives the upload flow under Robolectric. Carts are built from real cache files, UploadActivity
 * starts UploadService, the service runs synchronously on the test thread, and RecapActivity sends
 * the customer comment to the merchant service these tests start. Pictures and Carts are
 * process-wide singletons shared by the app and these tests, so setUp empties them and the helpers
 * change them in place. Each run's outcome is read through the static
 * UploadService.getUploadState(). Some tests fake progress broadcasts instead of running the
 * service, because the upload screen reacts to those broadcasts.
 */
package com.peldaro.services;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.models.Carts;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.peldaro.services.UploadService.UploadState;
import com.peldaro.ui.activities.HomeActivity;
import com.peldaro.ui.activities.RecapActivity;
import com.peldaro.ui.activities.UploadActivity;

import eu.elritor.webtask.WebTask;

import java.io.File;
import java.io.FileOutputStream;

import merchant.MerchantService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Upload screen, UploadService, recap and comment, against the merchant service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private MerchantService mService;
    private Application mApplication;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own merchant service, and tearDown stops it.
        mService = TestSupport.startService();
        mApplication = RuntimeEnvironment.getApplication();
        // Shop 1 and customer 12 are the ids the service accepts. A zero in either ends a run in
        // FAILED, as servicesErrorPaths shows.
        TestSupport.putLong("com.peldaro.shop.id", 1);
        TestSupport.putLong("USER_ID", 12);
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit()
                .putString("GCM_REGISTRATION_ID", "sender:device-1").commit();
        // Both singletons outlive a single test, so leftovers from an earlier test would otherwise
        // add lines to every cart built here.
        Pictures.getInstance().clean();
        Carts.getInstance().clean();
    }

    @After
    public void tearDown() {
        // Offline mode is a static WebTask switch. Resetting it here keeps a test that fails part
        // way through from leaving later tests offline.
        WebTask.setOfflineMode(false);
        mService.stop();
    }

    @Test
    public void uploadRegistersTheDeviceSendsEachPictureThenOrdersAndCommentsOnTheRecap() throws Exception {
        // There are two lines. Picture 1 has 1000 bytes, product 3, format 7 and quantity 2.
        // Picture 2 has 2000 bytes, product 4, format 9 and quantity 1.
        addCarts(new int[][] { { 1, 1000, 3, 7, 2 }, { 2, 2000, 4, 9, 1 } });
        final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // The test waits for the registration flag to turn true before it reads the started
        // service intent, whose user id comes from the USER_ID stored in setUp.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(mApplication).getBoolean("DEVICE_IS_REF", false));
        Intent start = shadowOf(mApplication).getNextStartedService();
        assertEquals(12, start.getLongExtra(UploadService.EXTRA_USER_ID, 0));

        // runService runs onHandleIntent synchronously, so the state is final on return. idle then
        // lets the main looper deliver the service's broadcasts to the activity.
        assertEquals(UploadState.ENDED, runService(start));
        TestSupport.idle();
        assertTrue(upload.isFinishing());
        // A successful upload hands over to RecapActivity, and the recorded start intent is reused
        // below to build that screen.
        Intent recap = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(RecapActivity.class.getName(), recap.getComponent().getClassName());
        // 2 x (0.30 + 0.05) + 1 x (24.00 + 5.00)
        assertEquals("29.70", Carts.getInstance().mCommandPriceWt);

        RecapActivity screen = Robolectric.buildActivity(RecapActivity.class, recap).setup().get();
        // mCommandId holds the order id from the merchant service. The recap text puts it and the
        // total into the thanks_detail format.
        String orderId = Carts.getInstance().mCommandId;
        assertEquals(string(R.string.thanks_detail).replace("%1$s", orderId).replace("%2$s", "29.70"),
                ((TextView) screen.findViewById(R.id.thanks_recap)).getText().toString());
        ((EditText) screen.findViewById(R.id.tanks_comment)).setText("Matte paper please");
        // The comment is sent asynchronously, hence the wait. The order lookup then proves the
        // service stored the comment on that order.
        screen.findViewById(R.id.thanks_finish).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("Matte paper please", mService.getOrder(Long.parseLong(orderId)).getString("comment"));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Finishing the recap empties both singletons, ready for a new selection.
        assertEquals(0, Carts.getInstance().getCartQuantity());
        assertEquals(0, Pictures.getInstance().getNbrPictures());
    }

    @Test
    public void aSecondUploadInTheSameRunShowsItsOwnOutcome() throws Exception {
        // A 200000-byte file is rejected with PICTURE_SIZE, while the 1000-byte files used
        // elsewhere pass.
        addCarts(new int[][] { { 1, 200000, 3, 7, 1 } });
        // This is preset because this test does not wait for the device registration that the
        // first test waits on.
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().putBoolean("DEVICE_IS_REF", true).commit();
        UploadActivity first = Robolectric.buildActivity(UploadActivity.class).setup().get();
        assertEquals(UploadState.PICTURE_SIZE, runService(shadowOf(mApplication).getNextStartedService()));
        TestSupport.idle();
        assertTrue(first.isFinishing());

        // Only the pictures are cleaned. addCarts rebuilds the carts from the new selection, so
        // the second run holds picture 2 alone.
        Pictures.getInstance().clean();
        addCarts(new int[][] { { 2, 1000, 3, 7, 1 } });
        UploadActivity second = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // Right after the failed first run, the new screen must neither finish nor open another
        // screen before its own service has run.
        assertTrue(!second.isFinishing());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertEquals(UploadState.ENDED, runService(shadowOf(mApplication).getNextStartedService()));
        TestSupport.idle();
        assertTrue(second.isFinishing());
        assertEquals(RecapActivity.class.getName(), shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
        // There is one order line, so nothing from the rejected first selection reached the order.
        assertEquals(1, mService.getOrder(Long.parseLong(Carts.getInstance().mCommandId)).getJSONArray("lines").length());
    }

    @Test
    public void recapWithAFailedCommentShowsItsAlertAndWithoutCommentGoesHome() throws Exception {
        addCarts(new int[][] { { 1, 1000, 3, 7, 1 } });
        // No order was placed in this test, so sending a comment for order 999 fails and brings up
        // the alert.
        Carts.getInstance().mCommandId = "999";
        Carts.getInstance().mCommandPriceWt = "0.35";
        // The screen is built without an intent, so it works from the order values placed in Carts
        // just above.
        final RecapActivity screen = Robolectric.buildActivity(RecapActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.tanks_comment)).setText("Hello");
        screen.findViewById(R.id.thanks_finish).performClick();
        waitFor(() -> string(R.string.thanks_error_send_comment).equals(latestAlert()));
        // A failed comment keeps the screen open, so the text can be sent again or cleared.
        assertTrue(!screen.isFinishing());

        ((EditText) screen.findViewById(R.id.tanks_comment)).setText("");
        // With an empty comment nothing is sent. The screen finishes at once, with no waiting, and
        // the carts are emptied.
        screen.findViewById(R.id.thanks_finish).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, Carts.getInstance().getCartQuantity());
    }

    @Test
    public void servicesErrorPaths() throws Exception {
        // manifest builds the service intent directly, bypassing UploadActivity. It rereads the
        // cart manifest from Carts on each call, so edits to a cart between runs take effect.
        addCarts(new int[][] { { 1, 200000, 3, 7, 1 } });
        assertEquals(UploadState.PICTURE_SIZE, runService(manifest(1, 12)));

        Pictures.getInstance().clean();
        addCarts(new int[][] { { 1, 1000, 3, 99, 1 } }); // a format the product doesn't have
        assertEquals(UploadState.FAILED, runService(manifest(1, 12)));

        // This puts a valid format back in place. The next two runs then isolate a zero shop id
        // and a zero user id, and each ends in FAILED.
        Carts.getInstance().getCart(0).mFormatId = 7;
        assertEquals(UploadState.FAILED, runService(manifest(0, 12)));
        assertEquals(UploadState.FAILED, runService(manifest(1, 0)));

        WebTask.setOfflineMode(true);
        // Offline mode ends the run in CONNECTIVITY rather than FAILED.
        assertEquals(UploadState.CONNECTIVITY, runService(manifest(1, 12)));
        WebTask.setOfflineMode(false);
        // None of the failed runs stored an order id. The last run, back online with valid ids,
        // ends in ENDED.
        assertNull(Carts.getInstance().mCommandId);
        assertEquals(UploadState.ENDED, runService(manifest(1, 12)));
    }

    @Test
    public void uploadScreenShowsTheProgressAndEachFailure() throws Exception {
        addCarts(new int[][] { { 1, 1000, 3, 7, 1 } });
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().putBoolean("DEVICE_IS_REF", true).commit();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // uploaded counts finished pictures, so 1 of 3 is shown as sending photo 2 of 3.
        broadcast(UploadState.IN_PROGRESS, 1, 3);
        assertEquals("Sending photo 2 of 3", ((TextView) upload.findViewById(R.id.upload_notif)).getText().toString());

        // PICTURE_SIZE shows its alert and closes the screen.
        broadcast(UploadState.PICTURE_SIZE, 1, 3);
        assertEquals(string(R.string.upload_fail_picture_size), latestAlert());
        assertTrue(upload.isFinishing());

        // The two arrays pair up by index: FAILED maps to upload_fail_upload and CONNECTIVITY to
        // no_connectivity. Each state gets a fresh screen, since the previous one has finished.
        String[] messages = { string(R.string.upload_fail_upload), string(R.string.no_connectivity) };
        UploadState[] states = { UploadState.FAILED, UploadState.CONNECTIVITY };
        for (int i = 0; i < states.length; i++) {
            upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
            broadcast(states[i], 0, 1);
            assertEquals(messages[i], latestAlert());
            assertTrue(upload.isFinishing());
        }
    }

    /**
     * Fakes the progress broadcast the screen listens for, then idles the main looper so the
     * receiver runs before the caller asserts.
     */
    private void broadcast(UploadState state, int uploaded, int number) {
        Intent intent = new Intent(UploadService.ACTION_SAVE_PROGRESS);
        intent.putExtra(UploadService.EXTRA_STATE, state);
        intent.putExtra(UploadService.EXTRA_FILE_UPLOADED, uploaded);
        intent.putExtra(UploadService.EXTRA_FILE_NUMBER, number);
        mApplication.sendBroadcast(intent);
        TestSupport.idle();
    }

    private static Intent manifest(long shopId, long userId) {
        Intent intent = new Intent(TestSupport.context(), UploadService.class);
        intent.putExtra(UploadService.EXTRA_SHOP_ID, shopId);
        intent.putExtra(UploadService.EXTRA_USER_ID, userId);
        // The cast picks the Serializable overload of putExtra for the manifest.
        intent.putExtra(UploadService.EXTRA_SELECTION, (java.io.Serializable) Carts.getInstance().getUploadManifest());
        return intent;
    }

    private static UploadState runService(Intent intent) {
        // Calling onHandleIntent directly runs the whole upload on the test thread instead of a
        // worker, so the returned state belongs to this run.
        Robolectric.buildService(UploadService.class, intent).create().get().onHandleIntent(intent);
        // The state comes from a static, so callers must read it right after the run, before
        // another run changes it.
        return UploadService.getUploadState();
    }

    /** Adds one cart a row: picture id, file size, product, format, quantity. */
    private void addCarts(int[][] rows) throws java.io.IOException {
        for (int[] row : rows) {
            // A real file of row[1] zero bytes is written to the cache dir, so the picture size
            // the service sees is the size given in the row.
            File file = new File(mApplication.getCacheDir(), row[0] + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[row[1]]);
            out.close();
            Picture picture = new Picture();
            picture.mId = row[0];
            picture.mPath = file.getPath();
            Pictures.getInstance().activePicture(picture);
        }
        // initWithPictures makes one cart per active picture, and the loop below relies on cart i
        // matching row i.
        Carts.getInstance().initWithPictures(Pictures.getInstance());
        for (int i = 0; i < rows.length; i++) {
            Carts.getInstance().getCart(i).mSupportId = rows[i][2];
            Carts.getInstance().getCart(i).mFormatId = rows[i][3];
            Carts.getInstance().getCart(i).mQuantity = rows[i][4];
        }
    }
}
