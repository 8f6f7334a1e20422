// Stand-in for osmdroid 4's XYTileSource: a tile source (name, zoom range, tile size,
// file ending and base URLs). The stand-in map view fetches no tiles, so the URLs are only kept.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.ResourceProxy;

public class XYTileSource {

    private final String name;
    private final ResourceProxy.string resourceId;
    private final int minimumZoomLevel;
    private final int maximumZoomLevel;
    private final int tileSizePixels;
    private final String imageFilenameEnding;
    private final String[] baseUrls;

    public XYTileSource(String name, ResourceProxy.string resourceId, int zoomMinLevel, int zoomMaxLevel, int tileSizePixels,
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
