// Stand-in, shortened name of Google Analytics v3's EasyTracker: a thin name over
// com.google.analytics.tracking.android.EasyTracker (static a(Context) getInstance, b(Activity)
// activityStop, a(Map) send). The app calls a(...) with an Activity both as getInstance
// (o.a(activity)) and as activityStart (o.a((Context) this).a(this)); Java binds both to the one
// static a(Activity), which can only be getInstance. Hits reach nothing but the debug log, so no
// app-view hit is lost that anything would record.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Map;

public class o extends Tracker {

    private static o instance;

    private final EasyTracker easyTracker;

    private o(EasyTracker easyTracker) {
        super(easyTracker);
        this.easyTracker = easyTracker;
    }

    public static synchronized o a(Context context) {
        EasyTracker shared = EasyTracker.getInstance(context);
        if (instance == null || instance.easyTracker != shared) {
            instance = new o(shared);
        }
        return instance;
    }

    /** getInstance for an activity (see the note at the top). */
    public static o a(Activity activity) {
        return a((Context) activity);
    }

    public void b(Activity activity) {
        easyTracker.activityStop(activity);
    }

    public void a(Map<String, String> params) {
        send(params);
    }
}
