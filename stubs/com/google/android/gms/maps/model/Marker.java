// Stand-in for Play services maps' Marker: a marker that GoogleMap.addMarker put on the (stand-in)
// map. It keeps its position and icon; a test taps it through GoogleMap.performMarkerClick.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker only. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stored: the stub map draws no markers, so nothing on screen changes, unlike with the
     * library.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && id.equals(((Marker) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
