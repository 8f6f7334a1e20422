// Stand-in for Google Analytics v3's Tracker: only the members this app calls. Hits go nowhere
// (no network, nothing stored); each one is written to the debug log.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3StandIn";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sends one hit, a map built by MapBuilder (e.g. createEvent(...).build()). */
    public void send(Map<String, String> params) {
        if (params == null) {
            return;
        }
        Log.d(TAG, "hit for " + trackingId + ": " + params);
    }
}
