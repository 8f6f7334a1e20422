// Stand-in for Play services maps' MapsInitializer: nothing to set up for the stand-in map, so it
// reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Always 0, and the context is unused; the library can return other ConnectionResult codes
     * when Play services is unavailable.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
