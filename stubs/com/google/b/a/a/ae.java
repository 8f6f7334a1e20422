// Stand-in, shortened name of Google Analytics v3's GoogleAnalytics: a thin name over
// com.google.analytics.tracking.android.GoogleAnalytics (static a(Context) getInstance,
// a(String) getTracker).
package com.google.b.a.a;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;

public class ae {

    private static ae instance;

    private final GoogleAnalytics analytics;

    private ae(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public static synchronized ae a(Context context) {
        GoogleAnalytics shared = GoogleAnalytics.getInstance(context);
        if (instance == null || instance.analytics != shared) {
            instance = new ae(shared);
        }
        return instance;
    }

    public au a(String trackingId) {
        return new au(analytics.getTracker(trackingId));
    }
}
