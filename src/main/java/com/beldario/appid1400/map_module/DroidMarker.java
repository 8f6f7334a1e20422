/*
 * An osmdroid bonuspack marker that carries its item's attribute map and a RasterMapFragment. A
 * tap removes this marker and adds a new one that the fragment builds with the flag true, then
 * records it as current. It also hides the zoom controls and has the fragment's host draw the
 * item.
 */
package com.beldario.appid1400.map_module;

import android.util.Log;

import java.util.HashMap;

public class DroidMarker extends org.osmdroid.bonuspack.overlays.Marker {

    final String tag = "DroidMarker";

    HashMap<String, String> attributes;

    RasterMapFragment map;

    public DroidMarker(org.osmdroid.views.MapView osmMapView, HashMap<String, String> attributes, RasterMapFragment map) {
        super(osmMapView);

        this.attributes = attributes;
        this.map = map;
    }

    protected void handleMarkerClick(DroidMarker marker, org.osmdroid.views.MapView mapView) {
        remove(mapView);

        final DroidMarker darkMarker = map.createMarker(marker.attributes, true);
        mapView.getOverlays().add(darkMarker);
        map.currentMarker = darkMarker;
        mapView.setBuiltInZoomControls(false);
        mapView.invalidate();

        map.host.drawMapItem(marker.attributes, map.mapLayout, mapView, null);
    }

    @Override
    public boolean onMarkerClickDefault(org.osmdroid.bonuspack.overlays.Marker marker, org.osmdroid.views.MapView mapView) {
        Log.d(tag, "on marker click!");
        handleMarkerClick((DroidMarker)marker, mapView);
        // False leaves the tap unconsumed, so the map view's other overlays can still receive it.
        return false;
    }
}
