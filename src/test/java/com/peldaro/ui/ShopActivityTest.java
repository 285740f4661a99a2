/*
 * Robolectric tests of the shop screen, each run against its own merchant service, which is
 * started in setUp and stopped in tearDown. Before building ShopActivity, each test stores a shop
 * id, and one test also stores a customer id, through TestSupport.putLong. The tests check the
 * shop fields after a refresh and the notification panel for guests and logged-in customers. They
 * also check that an inactive shop sends the user home, that the ShopChangeActivity round trip
 * works, and that rate-app behaves correctly with and without a store app.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.ui.activities.HomeActivity;
import com.peldaro.ui.activities.ShopActivity;
import com.peldaro.ui.activities.ShopChangeActivity;

import merchant.MerchantService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private MerchantService mService;

    @Before
    public void setUp() throws Exception {
        // The service is stopped in tearDown, so no server is left running between tests.
        mService = TestSupport.startService();
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    @Test
    public void showsTheStoredShopThenRefreshesItById() throws Exception {
        // A stored row named "Old name" is inserted for shop 1 so the screen has a local copy
        // first. The wait then expects "Photo Demo", which the refresh by id puts in its place.
        ContentValues cv = new ContentValues();
        cv.put("shop_id", "1");
        cv.put("shop_signboard", "Old name");
        cv.put("shop_active", "1");
        TestSupport.context().getContentResolver().insert(PeldaroContract.ShopTable.CONTENT_URI, cv);
        TestSupport.putLong("com.peldaro.shop.id", 1);

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        final TextView name = (TextView) shop.findViewById(R.id.shop_name);
        waitFor(() -> "Photo Demo".equals(name.getText().toString()));
        assertEquals("75002 Paris", ((TextView) shop.findViewById(R.id.shop_zipcity)).getText().toString());
        // No USER_ID is stored here, so the panel is hidden. Storing USER_ID 12 in the next test
        // makes it visible.
        assertEquals(View.GONE, shop.findViewById(R.id.shop_notification).getVisibility());
    }

    @Test
    public void notificationPanelShowsForALoggedInCustomer() {
        TestSupport.putLong("com.peldaro.shop.id", 1);
        TestSupport.putLong("USER_ID", 12);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_notification).getVisibility());
    }

    @Test
    public void inactiveShopGoesHome() throws Exception {
        // Shop 2 is expected to be inactive. The screen finishes, starts HomeActivity and resets
        // the stored shop id to 0.
        TestSupport.putLong("com.peldaro.shop.id", 2);
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        waitFor(() -> shop.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestSupport.getLong("com.peldaro.shop.id"));
    }

    @Test
    public void changeShopConfirmedGoesHomeAndCancelledStays() {
        TestSupport.putLong("com.peldaro.shop.id", 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Tapping the logo starts ShopChangeActivity for a result. Robolectric does not run that
        // activity, so the test builds it from the same intent and hands its result back with
        // receiveResult.
        shop.findViewById(R.id.shop_logo).performClick();
        Intent change = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(ShopChangeActivity.class.getName(), change.getComponent().getClassName());

        ShopChangeActivity cancel = Robolectric.buildActivity(ShopChangeActivity.class, change).setup().get();
        // Cancelling sets RESULT_CANCELED. Delivering that result leaves the shop screen open.
        cancel.onChangeCancel(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        shadowOf(shop).receiveResult(change, Activity.RESULT_CANCELED, null);
        assertFalse(shop.isFinishing());

        ShopChangeActivity confirm = Robolectric.buildActivity(ShopChangeActivity.class, change).setup().get();
        // Confirming finishes with RESULT_OK. Delivering it closes the shop screen, opens
        // HomeActivity and clears the stored shop id.
        confirm.onChangeShop(null);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(shop).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(shop.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestSupport.getLong("com.peldaro.shop.id"));
    }

    @Test
    public void rateAppOpensTheStoreOrTellsThereIsNone() {
        TestSupport.putLong("com.peldaro.shop.id", 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // By default Robolectric lets any intent start, so the market link is recorded as the next
        // started activity.
        shop.rateApp(null);
        assertEquals(Uri.parse("market://details?id=com.peldaro"), shadowOf(shop).getNextStartedActivity().getData());

        // With activity checking on, an intent with no matching activity fails to start. The
        // second call therefore starts nothing and shows the missing-store alert instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shop.rateApp(null);
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertEquals(string(R.string.shop_market_missing), latestAlert());
    }
}
