/*
 * Starts the merchant service and sets the peldaro.api.url property to its address. It then asks
 * the package manager which activity of the app's package answers the MAIN/LAUNCHER intent, and
 * builds that activity through setup. After running the main looper's pending work, it prints the
 * service address, the screen's class name and the visible text of its view tree, then stops the
 * service.
 */
package com.peldaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import merchant.MerchantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the merchant service stand-in, launches the app's launcher activity as Android does
 * (the manifest's MAIN/LAUNCHER intent) under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MerchantService service = MerchantService.start();
        System.setProperty("peldaro.api.url", service.getUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The resolved class name makes the intent explicit, so the activity receives the same
        // intent a launcher would send.
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Runs work the screen posted while starting, so the printed views show its results.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Merchant service stand-in: " + service.getUrl());
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        service.stop();
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked before TextView since it is one; it prints as [hint: text] even when
        // both are empty.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
