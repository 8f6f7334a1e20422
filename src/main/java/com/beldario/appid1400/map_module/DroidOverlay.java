package com.beldario.appid1400.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

/**
 * An overlay that draws nothing. On a touch event, it resets the currently selected marker.
 */
public class DroidOverlay extends org.osmdroid.e.a.a_2 {

    final String tag = "DroidOverlay";

    Context context;

    public DroidOverlay(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void a(Canvas canvas, org.osmdroid.e.e_2 mapView, boolean b) {

    }

    @Override
    public boolean a(MotionEvent event, org.osmdroid.e.e_2 mapView) {
        Log.d(tag, "p= " + mapView.getProjection_2().a((int) event.getX(), (int) event.getY()));
        // The context must be an AbstractMapActivity or the cast fails. Nothing changes unless a
        // marker is selected.
        if (((AbstractMapActivity)context).rasterMapFragment.currentMarker != null) {
            double lastLatitude = ((AbstractMapActivity)context).rasterMapFragment.currentMarker.a().c();
            double lastLongitude = ((AbstractMapActivity)context).rasterMapFragment.currentMarker.a().d();

            Log.d(tag, "lastLatitude= " + lastLatitude);
            Log.d(tag, "lastLongitude= " + lastLongitude);

            RasterMapFragment map = ((AbstractMapActivity)context).rasterMapFragment;

            ((AbstractMapActivity)context).mapOverlayHelper.hide();

            // This undoes the zoom-control change made when DroidMarker handled the click.
            mapView.setBuiltInZoomControls(true);

            // The drawable is rebuilt from the marker's attributes. currentMarker is not cleared,
            // so later touches repeat this reset.
            Drawable drawable = map.markerFactory.createMarkerDrawable(map.currentMarker.attributes);
            map.currentMarker.a(drawable);

            mapView.invalidate();
        }
        // Returns false in every case.
        return false;
    }
}
