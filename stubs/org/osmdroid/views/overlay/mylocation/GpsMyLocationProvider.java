// Stand-in for osmdroid 4's GpsMyLocationProvider(Context): fixes from the LocationManager's
// enabled providers (GPS, network...), handed to one consumer (the my-location overlay,
// MyLocationNewOverlay). A test plays a fix through the LocationManager.
package org.osmdroid.views.overlay.mylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GpsMyLocationProvider implements LocationListener {

    private final LocationManager locationManager;
    private MyLocationNewOverlay consumer;
    private Location lastLocation;

    public GpsMyLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts listening; false when no provider is enabled (or the app may not read the location). */
    boolean startLocationProvider(MyLocationNewOverlay consumer) {
        this.consumer = consumer;
        if (locationManager == null) {
            return false;
        }
        boolean listening = false;
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue; // it only repeats the other providers' fixes
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (lastLocation == null || last.getTime() > lastLocation.getTime())) {
                    lastLocation = last;
                }
                // The one-second, zero-metre update interval is fixed in this stub, whereas
                // osmdroid's provider lets both values be set.
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            listening = false;
        }
        return listening;
    }

    void stopLocationProvider() {
        consumer = null;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    Location getLastKnownLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is kept and passed on in this stub, whereas osmdroid's provider skips network
        // fixes that arrive soon after a GPS fix.
        lastLocation = location;
        if (consumer != null) {
            consumer.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
