// Stand-in for mapsforge 0.5.0's AndroidUtil (Android layer, not on Maven Central): only the member
// this app calls. The tile cache is the served in-memory cache, sized to hold the tiles that cover
// the screen (times the overdraw factor and the screen ratio); it keeps no tiles on disk.
package org.mapsforge.map.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    public static TileCache createTileCache(Context context, String id, int tileSize, float screenRatio,
            double overdraw) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int tilesAcross = (int) Math.ceil(metrics.widthPixels * overdraw / tileSize) + 1;
        int tilesDown = (int) Math.ceil(metrics.heightPixels * overdraw / tileSize) + 1;
        int capacity = Math.max(4, Math.round(tilesAcross * tilesDown * screenRatio));
        // The cache is in memory only, while mapsforge pairs it with a file cache for the tiles.
        return new InMemoryTileCache(capacity);
    }
}
