// Stand-in for mapsforge 0.5.0's MapZoomControls (Android layer): only the members this app calls.
// The limits go to the map's position model, so the map zooms only within them. The stand-in map
// view draws no zoom buttons.
package org.mapsforge.map.android.input;

import org.mapsforge.map.model.MapViewPosition;

public class MapZoomControls {

    private final MapViewPosition mapViewPosition;
    private boolean showMapZoomControls;

    public MapZoomControls(MapViewPosition mapViewPosition) {
        this.mapViewPosition = mapViewPosition;
    }

    public void setZoomLevelMin(byte zoomLevelMin) {
        mapViewPosition.setZoomLevelMin(zoomLevelMin);
    }

    public void setZoomLevelMax(byte zoomLevelMax) {
        mapViewPosition.setZoomLevelMax(zoomLevelMax);
    }

    public void setShowMapZoomControls(boolean showMapZoomControls) {
        this.showMapZoomControls = showMapZoomControls;
    }

    public boolean isShowMapZoomControls() {
        return showMapZoomControls;
    }
}
