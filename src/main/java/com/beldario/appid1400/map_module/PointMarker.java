/*
 * A map marker that carries one point's attribute map and hands taps back to the owning fragment.
 * A tap on its bitmap asks the fragment to select it. A tap elsewhere hides the info window and
 * puts back the normal icon of the marker last selected, using the fragment's selectedMarker and
 * selectedPointInfo.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

class PointMarker extends Marker {
    final VectorMapFragment fragment;
    final Context context;
    final HashMap info;

    PointMarker(VectorMapFragment outerInstance, LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, Context context, HashMap info) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.fragment = outerInstance;
        this.context = context;
        this.info = info;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // contains tests the tap against this marker's bitmap area on screen, so only a hit on the
        // icon selects it.
        boolean contains = contains(layerXY, tapXY);
        if (contains) {
            fragment.selectMarker(context, this, info);
        } else {
            if (((AbstractMapActivity) fragment.context).mapOverlayHelper != null) {
                Log.d(fragment.logTag, "Info window HELPER status = " + ((AbstractMapActivity) fragment.context).mapOverlayHelper);
                fragment.clearRouteUi();
            }
            // Rebuilds the icon for the previously selected point from its attribute map, undoing
            // the selected icon that selectMarker put on it.
            if (fragment.selectedMarker != null && fragment.selectedPointInfo != null) {
                Drawable marker = fragment.markerIconFactory.getMarkerIcon(fragment.selectedPointInfo);
                // Below API 11 the icon is left as it is and only the redraw runs.
                if (Build.VERSION.SDK_INT >= 11) {

                    fragment.selectedBitmap = AndroidGraphicFactory.convertToBitmap(marker);
                    fragment.selectedBitmap.incrementRefCount();
                    fragment.selectedMarker.setBitmap(fragment.selectedBitmap);
                }
                ((AbstractMapActivity) this.context).vectorMapFragment.mapView.getLayerManager().redrawLayers();
            }
            Log.d(fragment.logTag, "NO point viewPosition= " + layerXY.toString());
            Log.d(fragment.logTag, "NO point tapPoint= " + tapXY.toString());

            // Returning false on a miss leaves the tap free for the other layers to handle.
            return false;
        }
        return contains;
    }
}
