// Stand-in, shortened package with the library's own class name: Google Analytics v3's Tracker as
// DownloadHelper names it. A thin name over com.google.analytics.tracking.android.Tracker; the
// shortened trackers o (EasyTracker) and au extend it.
package com.google.b.a.a;

import java.util.Map;

public class Tracker {

    final com.google.analytics.tracking.android.Tracker tracker;

    Tracker(com.google.analytics.tracking.android.Tracker tracker) {
        this.tracker = tracker;
    }

    public void send(Map<String, String> params) {
        tracker.send(params);
    }
}
