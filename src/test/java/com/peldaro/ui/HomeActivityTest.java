/*
 * Tests the home screen: reopening a saved shop, looking up a shop by a typed or scanned code
 * through the merchant service these tests start, and the code field itself. A found code stores
 * the shop id in preferences and a row in the shop table, then opens ShopActivity and finishes
 * home. A code without the prefix is refused at once. Prefixed codes go to the merchant service
 * behind a progress indicator.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.progressShown;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.feedgets.qrcode.CameraQRCodeActivity;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.ui.activities.HomeActivity;
import com.peldaro.ui.activities.ShopActivity;

import me.dm7.barcodescanner.zbar.Result;
import merchant.MerchantService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private MerchantService mService;

    @Before
    public void setUp() throws Exception {
        // No shop id is stored here, so home stays open unless a test stores one.
        mService = TestSupport.startService();
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    @Test
    public void startsOnHomeWithItsCodeField() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_write_code).getVisibility());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void savedShopOpensTheShopScreen() {
        // A saved shop skips the code field: home opens ShopActivity and finishes during setup.
        TestSupport.putLong("com.peldaro.shop.id", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(ShopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void knownCodeStoresTheShopAndOpensIt() throws Exception {
        // The lookup is asynchronous, hence the wait for home to finish.
        final HomeActivity home = typeCode("peldaro-demo");
        waitFor(() -> home.isFinishing());
        assertEquals(ShopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TestSupport.getLong("com.peldaro.shop.id"));
        // The shop's details are stored in the provider under its id.
        Cursor cursor = home.getContentResolver().query(PeldaroContract.ShopTable.CONTENT_URI, null, "shop_id=?",
                new String[] { "1" }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Photo Demo", cursor.getString(cursor.getColumnIndex("shop_signboard")));
        cursor.close();
    }

    @Test
    public void codeWithoutPrefixOrUnknownIsNotFound() throws Exception {
        // Without the prefix, the alert shows at once and no request is made.
        typeCode("demo");
        assertEquals(string(R.string.home_code_not_found), latestAlert());

        HomeActivity home = typeCode("peldaro-nowhere");
        // A prefixed code sends a request, shown by the progress indicator, and only the reply
        // brings the not-found alert.
        assertTrue(progressShown());
        waitFor(() -> !progressShown());
        assertEquals(string(R.string.home_code_not_found), latestAlert());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tapOnEmptyFieldWritesThePrefix() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText code = (EditText) home.findViewById(R.id.home_write_code);
        // The first tap on the empty field writes the prefix. A second tap leaves it alone, since
        // the field is no longer empty.
        code.performClick();
        assertEquals("peldaro-", code.getText().toString());
        code.performClick();
        assertEquals("peldaro-", code.getText().toString());
    }

    @Test
    public void qrCodeScanFindsTheShop() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The scan screen is started for a result, and its intent is then used to build the camera
        // screen.
        home.startScanScreen(null);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        CameraQRCodeActivity camera = Robolectric.buildActivity(CameraQRCodeActivity.class, scan).setup().get();
        Result result = new Result();
        result.setContents("peldaro-demo");
        // Handling a decoded code ends the camera screen with RESULT_OK.
        camera.handleResult(result);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The result is delivered with no data intent, and home still reaches shop 1.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, null);
        waitFor(() -> home.isFinishing());
        assertNotNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, TestSupport.getLong("com.peldaro.shop.id"));
    }

    private static HomeActivity typeCode(String code) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText field = (EditText) home.findViewById(R.id.home_write_code);
        field.setText(code);
        // Sending Enter submits the code, as a keyboard would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return home;
    }
}
