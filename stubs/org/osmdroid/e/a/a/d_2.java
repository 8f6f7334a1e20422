// Stand-in, shortened name of osmdroid 4's MyLocationNewOverlay(Context, IMyLocationProvider,
// MapView): only the members this app calls. c() enableMyLocation, d() disableMyLocation, a()
// getMyLocation (null until a fix). It draws a dot at the fix when drawn.
package org.osmdroid.e.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import org.osmdroid.e.e_2;
import org.osmdroid.util.GeoPoint;

public class d_2 extends org.osmdroid.e.a.a_2 {

    private final a_2 provider;
    private final e_2 mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled;
    private GeoPoint myLocation;

    public d_2(android.content.Context context, a_2 provider, e_2 mapView) {
        super(context);
        this.provider = provider;
        this.mapView = mapView;
        paint.setColor(0xFF2A7FFF);
    }

    /** Starts following the device's fixes; false when none can come. */
    public boolean c() {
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

    public void d() {
        enabled = false;
        provider.stopLocationProvider();
    }

    public GeoPoint a() {
        return myLocation;
    }

    void onLocationChanged(Location location) {
        myLocation = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
        mapView.postInvalidate();
    }

    @Override
    protected void a(Canvas canvas, e_2 mapView, boolean shadow) {
        if (shadow || !enabled || myLocation == null) {
            return;
        }
        double[] pixel = mapView.getProjection_2().toPixels(myLocation);
        canvas.drawCircle((float) pixel[0], (float) pixel[1], 8f, paint);
    }
}
