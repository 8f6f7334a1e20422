// Stand-in, shortened package with the library's own class name: Google Analytics v3's MapBuilder
// as DownloadHelper names it. A thin name over com.google.analytics.tracking.android.MapBuilder,
// whose createEvent and build it inherits.
package com.google.b.a.a;

public class MapBuilder extends com.google.analytics.tracking.android.MapBuilder {

    private MapBuilder() {
    }
}
