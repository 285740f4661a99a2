/*
 * Drives NotificationsActivity and the push path against a merchant service that starts fresh
 * before each test and stops after it, choosing the customer through the USER_ID preference. The
 * list tests run the main looper until the fetch has filled the list or shown its empty text or
 * error dialog. The push test sends the RECEIVE broadcast, runs the started GcmIntentService by
 * hand and checks the tray. It then opens the screen and checks that the tray and the count are
 * empty.
 */
package com.peldaro.gcm;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.ui.activities.HomeActivity;
import com.peldaro.ui.activities.NotificationsActivity;

import merchant.MerchantService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notifications screen, and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private MerchantService mService;
    private Application mApplication;
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() throws Exception {
        mService = TestSupport.startService();
        mApplication = RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is static, so it is zeroed before each test for the expected 2 below to hold.
        GcmIntentService.sNotificationCount = 0;
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    @Test
    public void listsTheCustomersNotificationsNewestFirstUnreadInBold() throws Exception {
        // The service is expected to hold two notifications for customer 12, the newest one
        // unread.
        TestSupport.putLong("USER_ID", 12);
        final NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.notification_list);
        // Waiting for visibility and two rows covers the background fetch and the filling of the
        // list.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        TextView text = (TextView) newest.findViewById(R.id.notif_text);
        assertEquals("Your prints are ready", text.getText().toString());
        // Unread shows in bold, read in the default face, as row 1 checks below.
        assertEquals(Typeface.DEFAULT_BOLD, text.getTypeface());
        // The date line shows the date, then "à", then hours and minutes.
        assertEquals("10/12/2025 \u00e0 21:53", ((TextView) newest.findViewById(R.id.notif_date)).getText().toString());
        TextView read = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.notif_text);
        assertEquals(Typeface.DEFAULT, read.getTypeface());
    }

    @Test
    public void emptyListShowsTheEmptyTextAndAFailedFetchItsError() throws Exception {
        TestSupport.putLong("USER_ID", 13);
        final NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE);
        // An empty list is not an error, so no dialog shows.
        assertEquals(null, latestAlert());

        // Customer 77 is expected to make the fetch fail, which shows notification_error in a
        // dialog.
        TestSupport.putLong("USER_ID", 77);
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        waitFor(() -> string(R.string.notification_error).equals(latestAlert()));
    }

    @Test
    public void withoutCustomerGoesHome() {
        // No USER_ID is put here, so the screen has no customer.
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRegistersForPushOnceAndKeepsTheId() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Registration runs in the background; the wait lasts until its id is committed to the
        // preferences.
        waitFor(() -> registrationId().length() > 0);
        String id = registrationId();
        // The expected id begins with the sender id and a colon.
        assertTrue(id.startsWith("YOUR_GCM_SENDER_ID:"));
        // The id is now stored, so this second start skips registration; the sleep and idle give
        // any background write time to land before the comparison.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Thread.sleep(100);
        TestSupport.idle();
        assertEquals(id, registrationId());
    }

    @Test
    public void pushMessageIsShownInTheTrayAndClearedByTheScreen() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApplication.getPackageName());
        push.putExtra("message", "Your prints are ready");
        // GcmBroadcastReceiver turns this broadcast into a start of GcmIntentService.
        mApplication.sendBroadcast(push);
        TestSupport.idle();
        Intent start = shadowOf(mApplication).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), start.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, start).create().get();
        // Robolectric records a service start without running it, so onHandleIntent is called by
        // hand, twice, as two messages.
        service.onHandleIntent(start);
        service.onHandleIntent(start);

        assertEquals(2, GcmIntentService.sNotificationCount);
        // After two messages the tray entry is expected under id 2.
        Notification notification = shadowOf(mNotificationManager).getNotification(2);
        assertEquals("Your prints are ready", shadowOf(notification).getContentText());
        // Tapping the entry opens NotificationsActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), opens.getComponent().getClassName());

        TestSupport.putLong("USER_ID", 12);
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        // Opening the screen with a customer removes every tray entry and zeroes the count.
        assertEquals(0, mNotificationManager.getActiveNotifications().length);
        assertEquals(0, GcmIntentService.sNotificationCount);
    }

    private String registrationId() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getString(BaseGcmActivity.PROPERTY_REG_ID, "");
    }
}
