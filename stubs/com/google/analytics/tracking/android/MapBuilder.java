// Stand-in for Google Analytics v3's MapBuilder: only the members this app calls. Builds the
// parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    protected MapBuilder() {
    }

    /** An event hit: category, action, optional label and optional value. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.params.put("&t", "event");
        builder.params.put("&ec", category);
        builder.params.put("&ea", action);
        if (label != null) {
            builder.params.put("&el", label);
        }
        if (value != null) {
            builder.params.put("&ev", value.toString());
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
