/*
 * Tests the screens that give contact and legal information, and the retry offered when a request
 * finds no connectivity. Each contact action starts a chooser, and target unwraps the intent
 * inside it so that intent's data or action can be checked. Only the last test starts a merchant
 * service, and it stops that service in its finally block. shows searches a view tree for a
 * TextView with an exact text.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.ui.activities.ContactActivity;
import com.peldaro.ui.activities.HomeActivity;
import com.peldaro.ui.activities.LegalsActivity;
import com.peldaro.ui.activities.PrivacyActivity;
import com.peldaro.ui.activities.ShopActivity;
import com.peldaro.ui.activities.ShopContactActivity;

import eu.elritor.webtask.WebTask;

import java.io.InputStream;

import merchant.MerchantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Contact, shop contact, legal notices, privacy, and the offer to try again without connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void contactStartsEachIntentWithTheAppsDetails() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The contact screen is opened from home and built from the intent home started.
        home.startContactScreen(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();

        // Each action starts a chooser. target takes the wrapped intent, whose data is a mailto
        // uri for email, whose action is dial for phone, and whose data is a web uri for each
        // link.
        contact.contactByEmail(null);
        assertEquals("mailto:contact@printshop.example", target(contact).getData().toString());
        contact.contactByPhone(null);
        assertEquals(Intent.ACTION_DIAL, target(contact).getAction());
        contact.findViewById(R.id.contact_twitter).performClick();
        assertEquals("https://twitter.com/ExampleAccount/", target(contact).getData().toString());
        contact.findViewById(R.id.contact_facebook).performClick();
        assertEquals("https://www.facebook.com/exampleaccount", target(contact).getData().toString());
        contact.findViewById(R.id.contact_website).performClick();
        assertEquals("http://www.printshop.example", target(contact).getData().toString());
    }

    @Test
    public void shopContactShowsOnlyWhatTheShopHas() throws Exception {
        // The shop row has an empty twitter value and filled email, facebook and website values.
        ContentValues cv = new ContentValues();
        cv.put("shop_id", "1");
        cv.put("shop_email", "shop@printshop.example");
        cv.put("shop_facebook", "https://www.facebook.com/photodemo");
        cv.put("shop_twitter", "");
        cv.put("website", "http://shop.printshop.example");
        TestSupport.context().getContentResolver().insert(PeldaroContract.ShopTable.CONTENT_URI, cv);
        // The screen shows the shop whose id is stored here.
        TestSupport.putLong("com.peldaro.shop.id", 1);

        final ShopContactActivity contact = Robolectric.buildActivity(ShopContactActivity.class).setup().get();
        final TextView website = (TextView) contact.findViewById(R.id.contact_website);
        // The row is read asynchronously, so the test waits for the website text before checking
        // the rest.
        waitFor(() -> "http://shop.printshop.example".equals(website.getText().toString()));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contact_facebook).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contact_follow_label).getVisibility());
        // An empty link hides its button, while the follow label stays visible with facebook set.
        assertEquals(View.GONE, contact.findViewById(R.id.contact_twitter).getVisibility());
        contact.contactByEmail(null);
        assertEquals("mailto:shop@printshop.example", target(contact).getData().toString());
    }

    @Test
    public void legalsShowTheBundledNoticeAndPrivacyItsText() throws Exception {
        LegalsActivity legals = Robolectric.buildActivity(LegalsActivity.class).setup().get();
        WebView view = (WebView) legals.findViewById(R.id.legals_webview);
        // The legal notice is a bundled asset loaded into the WebView.
        assertEquals("file:///android_asset/legals.html", shadowOf(view).getLastLoadedUrl());
        InputStream asset = legals.getAssets().open(string(R.string.legals_asset));
        // read returns -1 on an empty stream, so a value above 0 shows the asset has content and a
        // nonzero first byte.
        assertTrue(asset.read() > 0);
        asset.close();

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The privacy text is found by walking the whole window's view tree rather than by view
        // id.
        assertTrue(shows(privacy.getWindow().getDecorView(), string(R.string.privacy_text)));
    }

    @Test
    public void withoutConnectivityTheScreenOffersToTryAgain() throws Exception {
        MerchantService service = TestSupport.startService();
        try {
            // With offline mode on, the code lookup ends in the no_connectivity alert.
            WebTask.setOfflineMode(true);
            final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            EditText field = (EditText) home.findViewById(R.id.home_write_code);
            field.setText("peldaro-demo");
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                    android.view.KeyEvent.KEYCODE_ENTER));
            waitFor(() -> string(R.string.no_connectivity).equals(latestAlert()));

            // Going back online before pressing the alert's positive button lets the retried
            // lookup succeed and open the shop.
            WebTask.setOfflineMode(false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> home.isFinishing());
            assertEquals(ShopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The finally block resets the static switch and stops the service even when an
            // assertion fails, so later tests are not left offline.
            WebTask.setOfflineMode(false);
            service.stop();
        }
    }

    private static Intent target(Activity activity) {
        // The started activity is the chooser, and the intent to check is its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Searches depth-first. A TextView matches only on equal text, and any other leaf never
     * matches. EditText and Button subclass TextView, so they are checked too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
