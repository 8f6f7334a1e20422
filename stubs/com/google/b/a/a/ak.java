// Stand-in, shortened name of Google Analytics v3's MapBuilder: a thin name over
// com.google.analytics.tracking.android.MapBuilder (static a(...) createEvent, a() build).
package com.google.b.a.a;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

public class ak {

    private final MapBuilder builder;

    private ak(MapBuilder builder) {
        this.builder = builder;
    }

    public static ak a(String category, String action, String label, Long value) {
        return new ak(MapBuilder.createEvent(category, action, label, value));
    }

    public Map<String, String> a() {
        return builder.build();
    }
}
