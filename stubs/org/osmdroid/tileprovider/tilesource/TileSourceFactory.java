// Stand-in for osmdroid 4's TileSourceFactory: only the member this app uses, MAPNIK (the default
// online source: zoom 0 to 18, 256-pixel PNG tiles). No tile is fetched.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.ResourceProxy;

public final class TileSourceFactory {

    public static final XYTileSource MAPNIK = new XYTileSource("Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png",
            new String[] {"http://tile.openstreetmap.org/"});

    private TileSourceFactory() {
    }
}
