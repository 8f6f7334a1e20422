// Stand-in, shortened name of osmdroid 4's XYTileSource: a tile source (name, zoom range, tile size,
// file ending and base URLs). The stand-in map view fetches no tiles, so the URLs are only kept.
package org.osmdroid.d.c;

import org.osmdroid.d_2;

public class h {

    private final String name;
    private final d_2 resourceId;
    private final int minimumZoomLevel;
    private final int maximumZoomLevel;
    private final int tileSizePixels;
    private final String imageFilenameEnding;
    private final String[] baseUrls;

    public h(String name, d_2 resourceId, int zoomMinLevel, int zoomMaxLevel, int tileSizePixels,
            String imageFilenameEnding, String[] baseUrls) {
        this.name = name;
        this.resourceId = resourceId;
        this.minimumZoomLevel = zoomMinLevel;
        this.maximumZoomLevel = zoomMaxLevel;
        this.tileSizePixels = tileSizePixels;
        this.imageFilenameEnding = imageFilenameEnding;
        this.baseUrls = baseUrls.clone();
    }

    public int getMinimumZoomLevel() {
        return minimumZoomLevel;
    }

    public int getMaximumZoomLevel() {
        return maximumZoomLevel;
    }

    public int getTileSizePixels() {
        return tileSizePixels;
    }

    @Override
    public String toString() {
        return name;
    }
}
