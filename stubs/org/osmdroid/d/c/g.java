// Stand-in, shortened name of osmdroid 4's TileSourceFactory: only the member this app calls, a
// (the default online source, Mapnik: zoom 0 to 18, 256-pixel PNG tiles). No tile is fetched.
package org.osmdroid.d.c;

import org.osmdroid.d_2;

public final class g {

    public static final h a = new h("Mapnik", d_2.mapnik, 0, 18, 256, ".png",
            new String[] {"http://tile.openstreetmap.org/"});

    private g() {
    }
}
