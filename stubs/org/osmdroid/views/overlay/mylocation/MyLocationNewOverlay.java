// Stand-in for osmdroid 4's MyLocationNewOverlay(Context, IMyLocationProvider, MapView): only the
// members this app calls: enableMyLocation, disableMyLocation, getMyLocation (null until a fix). It
// draws a dot at the fix when drawn.
package org.osmdroid.views.overlay.mylocation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MyLocationNewOverlay extends Overlay {

    private final GpsMyLocationProvider provider;
    private final MapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled;
    private GeoPoint myLocation;

    public MyLocationNewOverlay(android.content.Context context, GpsMyLocationProvider provider,
            MapView mapView) {
        super(context);
        this.provider = provider;
        this.mapView = mapView;
        paint.setColor(0xFF2A7FFF);
    }

    /** Starts following the device's fixes; false when none can come. */
    public boolean enableMyLocation() {
        if (enabled) {
            return true;
        }
        enabled = provider.startLocationProvider(this);
        Location last = provider.getLastKnownLocation();
        if (enabled && last != null) {
            onLocationChanged(last);
        }
        return enabled;
    }

    public void disableMyLocation() {
        enabled = false;
        provider.stopLocationProvider();
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    void onLocationChanged(Location location) {
        myLocation = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
        mapView.postInvalidate();
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !enabled || myLocation == null) {
            return;
        }
        double[] pixel = mapView.getProjection().toPixels(myLocation);
        // This stub draws only a plain dot 8 pixels in radius, whereas osmdroid's overlay draws a
        // person icon and an accuracy circle.
        canvas.drawCircle((float) pixel[0], (float) pixel[1], 8f, paint);
    }
}
