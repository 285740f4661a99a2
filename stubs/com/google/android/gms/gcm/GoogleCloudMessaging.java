package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for the Google Cloud Messaging client (a push service that can't be had here).
 * Only the members the app calls: register() hands out a new registration id, as the service would.
 */
public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
