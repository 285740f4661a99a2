package com.peldaro.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Provides a list of all functions use in the application.
 */
public class Utils {

    static final String TAG = Utils.class.getSimpleName();
    static final boolean DEBUG_MODE = false;

    /** Address of the merchant web service, as the tasks' URLs name it. */
    static final String API_DEFAULT = "https://api.merchant-service.example/1.2.0/";

    /**
     * @return the url pointed at the merchant web service that the system property peldaro.api.url sets, if any,
     * with its filter brackets encoded as java.net.URI requires.
     */
    public static String getApiUrl(String url) {
        // The default service prefix is replaced by the peldaro.api.url property when it is set.
        // Brackets are then percent-encoded, so "filter[a]" becomes "filter%5Ba%5D".
        return url.replace(API_DEFAULT, System.getProperty("peldaro.api.url", API_DEFAULT))
                .replace("[", "%5B").replace("]", "%5D");
    }

    /**
     * @return true if the SD card is available in writing
     */
    public static boolean isExternalMemoryAvailable() {
        boolean writeMount = false;
        boolean readMount = false;

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            writeMount = true;
            readMount = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            readMount = true;
            writeMount = false;
        } else {
            writeMount = false;
            readMount = false;
        }

        // Both flags are required, so a read-only mount also returns false.
        return readMount & writeMount;
    }

    /**
     * @return the application's files directory, on external storage when it is available.
     */
    @SuppressLint("NewApi")
    public static File getExternalApplicationPath(final Context ctx) {
        File directory = null;

        if (isExternalMemoryAvailable()) {
            // Before Froyo, the app-specific external path is built by hand and created with
            // mkdirs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                File externalStorage = Environment.getExternalStorageDirectory();
                if (externalStorage != null) {
                    directory = new File(externalStorage.getAbsolutePath() + "/Android/data/" + "com.peldaro" + "/files/");
                    directory.mkdirs();
                }
            } else {
                directory = ctx.getExternalFilesDir(null);
            }
        }
        // Falls back to internal storage when external storage is unavailable or yields no
        // directory.
        if (directory == null) {
            directory = ctx.getFilesDir();
        }
        return directory;
    }

    /**
     * Return true if the service designed by serviceClassName is currently running.
     * @param context Current context
     * @param serviceClassName Service name
     * @return true if service running
     */
    public static boolean isServiceRunning(final Context context, final String serviceClassName) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lists every running service. Matching uses the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test whether the given text is an email.
     */
    public static final boolean isValidEmail(CharSequence target) {
        // A null input returns false instead of reaching the matcher.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Gives null when the extension has no known MIME type.
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
