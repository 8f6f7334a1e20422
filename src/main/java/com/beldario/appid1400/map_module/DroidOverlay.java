/*
 * An invisible osmdroid overlay that watches single taps on the map and undoes a marker selection.
 * When the hosting activity's RasterMapFragment has a current marker, the tap hides the map
 * overlay helper, brings back the zoom controls and resets that marker's icon to the factory
 * drawable for its attributes. The context must be an AbstractMapActivity, since every tap casts
 * it.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

public class DroidOverlay extends org.osmdroid.views.overlay.Overlay {

    final String tag = "DroidOverlay";

    Context context;

    public DroidOverlay(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void draw(Canvas canvas, org.osmdroid.views.MapView mapView, boolean b) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, org.osmdroid.views.MapView mapView) {
        Log.d(tag, "p= " + mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY()));
        if (((AbstractMapActivity)context).rasterMapFragment.currentMarker != null) {
            double lastLatitude = ((AbstractMapActivity)context).rasterMapFragment.currentMarker.getPosition().getLatitude();
            double lastLongitude = ((AbstractMapActivity)context).rasterMapFragment.currentMarker.getPosition().getLongitude();

            Log.d(tag, "lastLatitude= " + lastLatitude);
            Log.d(tag, "lastLongitude= " + lastLongitude);

            RasterMapFragment map = ((AbstractMapActivity)context).rasterMapFragment;

            ((AbstractMapActivity)context).mapOverlayHelper.hide();

            mapView.setBuiltInZoomControls(true);

            // currentMarker keeps pointing at the same marker afterwards, so a later tap runs this
            // reset again.
            Drawable drawable = map.markerFactory.createMarkerDrawable(map.currentMarker.attributes);
            map.currentMarker.setIcon(drawable);

            mapView.invalidate();
        }
        return false;
    }
}
