// Stand-in for Google Analytics v3's EasyTracker: only the members this app calls. One shared
// tracker per process; like every hit of this stand-in, its hits only reach the debug log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker(Context context) {
        // Ignores the context and leaves the tracking id null; the library reads the id from the
        // app's resources.
        super(null);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context);
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        // The library starts the activity's session here (and may send an app view); this stand-in
        // sends nothing.
    }

    public void activityStop(Activity activity) {
        // The library only ends the activity's session here; nothing is sent.
    }
}
