// Stand-in for osmdroid 4's ResourceProxy (the source of the map view's own texts and images): the
// app only passes one to the map view and uses none of its members but the tile source names.
package org.osmdroid;

/**
 * Only two of osmdroid's many string names are here.
 */
public interface ResourceProxy {

    // ResourceProxy.string: the names of the tile sources (offline_mode is the one the app uses;
    // mapnik names the default source, TileSourceFactory.MAPNIK).
    enum string {
        mapnik,
        offline_mode
    }
}
