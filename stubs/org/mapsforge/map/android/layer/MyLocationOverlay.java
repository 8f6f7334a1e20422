// Stand-in for mapsforge 0.5.0's MyLocationOverlay (Android layer, not on Maven Central): only the
// members this app calls. A layer that shows the device's position with the given bitmap (through
// a served mapsforge Marker); it listens to the LocationManager's enabled providers while enabled,
// so a test plays a fix through the LocationManager. With "snap to location" on, or on the first
// fix after enableMyLocation(true), the map centres on the fix.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer implements LocationListener {

    private final Context context;
    private final MapViewPosition mapViewPosition;
    private final Marker marker;
    private boolean myLocationEnabled;
    private boolean centerAtNextFix;
    private boolean snapToLocationEnabled;
    private Location lastLocation;

    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.context = context;
        this.mapViewPosition = mapViewPosition;
        this.marker = new Marker(null, bitmap, 0, 0);
    }

    /**
     * Starts listening for fixes. Returns false when no provider is enabled (or the app may not
     * read the location).
     */
    public synchronized boolean enableMyLocation(boolean centerAtFirstFix) {
        if (myLocationEnabled) {
            return true;
        }
        centerAtNextFix = centerAtFirstFix;
        LocationManager manager = locationManager();
        if (manager == null) {
            return false;
        }
        boolean listening = false;
        try {
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue; // it only repeats the other providers' fixes
                }
                manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            listening = false;
        }
        myLocationEnabled = listening;
        return listening;
    }

    public synchronized void disableMyLocation() {
        if (myLocationEnabled) {
            myLocationEnabled = false;
            LocationManager manager = locationManager();
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            lastLocation = location;
            LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
            marker.setLatLong(latLong);
            if (centerAtNextFix || snapToLocationEnabled) {
                centerAtNextFix = false;
                mapViewPosition.setCenter(latLong);
            }
        }
        requestRedraw();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Both this and onProviderDisabled are empty here, so a provider that turns on later is never
     * listened to. mapsforge's overlay picks its providers again when one is enabled or disabled.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // Only the marker is drawn here. mapsforge's overlay also draws a circle whose radius is
        // the accuracy of the fix.
        if (myLocationEnabled && marker.getLatLong() != null) {
            marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
        }
    }

    @Override
    public synchronized void setDisplayModel(DisplayModel displayModel) {
        super.setDisplayModel(displayModel);
        marker.setDisplayModel(displayModel);
    }

    @Override
    public void onDestroy() {
        disableMyLocation();
        marker.onDestroy();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
