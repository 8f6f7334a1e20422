// Stand-in, shortened name of Google Analytics v3's Tracker as GoogleAnalytics hands it out: a thin
// name over com.google.analytics.tracking.android.Tracker (a(Map) send).
package com.google.b.a.a;

import java.util.Map;

public class au extends Tracker {

    au(com.google.analytics.tracking.android.Tracker tracker) {
        super(tracker);
    }

    public void a(Map<String, String> params) {
        send(params);
    }
}
