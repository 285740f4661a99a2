package com.flurry.android;

import android.util.Log;

/**
 * STAND-IN for the Flurry analytics client (an analytics service that can't be had here).
 * Only the member the app calls: events are written to the log.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    /**
     * Only logs, whereas Flurry records the event for its service.
     */
    public static void logEvent(String eventId) {
        Log.i("FlurryAgent", "event " + eventId);
    }
}
