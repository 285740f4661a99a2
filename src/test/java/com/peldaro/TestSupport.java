package com.peldaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import merchant.MerchantService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the tests: the merchant service stand-in, waiting for background work, the screens' dialogs.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in service, fresh from its data file, and points the app at it. */
    public static MerchantService startService() throws Exception {
        MerchantService service = MerchantService.start();
        // Must be set before any screen or task is built, so they talk to this service.
        System.setProperty("peldaro.api.url", service.getUrl());
        return service;
    }

    /** Runs the main looper until the condition holds: background tasks post their results to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds. Each round advances looper time by 50 ms, so delayed posts run, then
        // sleeps 10 ms of real time so background threads progress. That gives about 5 s of real
        // waiting before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Runs what the main looper holds now, such as a dialog button's listener. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void putLong(String key, long value) {
        // commit() is synchronous, so the value is visible to code started right after this call.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        // Returns 0 when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context()).getLong(key, 0);
    }

    /** @return the message of the latest dialog shown, or null. */
    public static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", so a dialog without a message never
        // returns null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** @return true while a screen shows its progress dialog. */
    public static boolean progressShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, so a progress dialog covered by a newer dialog reads as
        // not shown.
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    public static String string(int id) {
        return context().getString(id);
    }
}
