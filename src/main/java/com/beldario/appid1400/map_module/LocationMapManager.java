/*
 * Keeps one best-known device position for a screen. The constructor seeds it from the providers'
 * last-known fixes and at once registers for GPS and network updates on the main looper. Each
 * later update is kept only if isBetterLocation prefers it. Screens call pause and resume from
 * their lifecycle and stop when done; after stop, resume never restarts updates. The owner is held
 * weakly, so a finished or collected screen ends the updates on the next fix.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Follows the device position through LocationManager (GPS and network) from the moment it is
 * created until stop(). pause() and resume() follow the screen's lifecycle. The position is the
 * last fix received, or before any fix the newest last-known fix of the providers, or null.
 */
public class LocationMapManager implements LocationListener {

    /**
     * At most one update every 5 s or 10 m.
     */
    static final long MIN_TIME_MS = 5000;
    static final float MIN_DISTANCE_M = 10;
    /**
     * A fix older than this counts as stale against a newer one of lower accuracy.
     */
    static final long STALE_FIX_MS = 2 * 60 * 1000;

    final String tag;
    final LocationManager locationManager;
    /**
     * The screen that made this manager; once it is gone, updates stop by themselves.
     */
    final WeakReference<Context> owner;
    Location lastLocation;
    /**
     * listening is true while at least one provider is registered, which keeps startUpdates from
     * registering twice. stopped is set only by stop and blocks resume.
     */
    boolean listening = false;
    boolean stopped = false;

    public LocationMapManager(Context context, String tag) {
        this.tag = (tag == null || tag.equals("")) ? "LocationMapManager" : tag;
        this.owner = new WeakReference<Context>(context);
        // The service comes from the application context, so the manager holds the screen only
        // through the weak owner.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Seeding before updates start lets getLocation answer at once, before any new fix
        // arrives.
        lastLocation = getLastKnownLocation();
        startUpdates();
    }

    /**
     * The current position, or null when none is known.
     */
    public Location getLocation() {
        if (lastLocation == null) {
            // Retried on every call while no fix is known, so a last-known fix that appears later
            // is still picked up.
            lastLocation = getLastKnownLocation();
        }
        Log.d(tag, "location= " + lastLocation);
        return lastLocation;
    }

    /**
     * Other name of getLocation.
     */
    public Location getCurrentLocation() {
        return getLocation();
    }

    /**
     * Stops the updates while the screen is not visible; the last position stays.
     */
    public void pause() {
        stopUpdates();
    }

    public void resume() {
        if (!stopped) {
            startUpdates();
        }
    }

    /**
     * Stops the updates for good.
     */
    public void stop() {
        stopped = true;
        stopUpdates();
    }

    private void startUpdates() {
        if (locationManager == null || listening) {
            return;
        }
        // Each provider is tried on its own, so a missing provider or a denied permission for one
        // still lets the other register.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Callbacks go to the main looper, so onLocationChanged runs on the main
                    // thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    listening = true;
                }
            } catch (SecurityException e) {
                Log.d(tag, "no location permission for " + provider);
            } catch (IllegalArgumentException e) {
                Log.d(tag, "no provider " + provider);
            }
        }
    }

    private void stopUpdates() {
        if (locationManager != null && listening) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.d(tag, "no location permission");
            }
        }
        // Cleared even when removeUpdates threw, so a later startUpdates registers again.
        listening = false;
    }

    /**
     * The newest of the providers' last-known fixes.
     */
    private Location getLastKnownLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // All providers are checked, not only the two registered ones. The fix with the latest
        // time wins, whatever its accuracy.
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.d(tag, "no location permission for " + provider);
            }
        }
        return best;
    }

    /**
     * A newer fix replaces the last one unless it is less accurate and the last one is still
     * fresh.
     */
    boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - lastLocation.getTime();
        if (timeDelta > STALE_FIX_MS) {
            return true;
        }
        if (timeDelta < -STALE_FIX_MS) {
            return false;
        }
        if (!location.hasAccuracy() || !lastLocation.hasAccuracy()) {
            return timeDelta >= 0;
        }
        // && binds tighter than ||. Within two minutes either way, a fix wins if it is at least as
        // accurate, or if it is newer and from the same provider. Example: the old network fix is
        // 20 m accurate and a network fix arriving 60 s later is 50 m accurate; it wins. The same
        // new fix from GPS loses.
        return location.getAccuracy() <= lastLocation.getAccuracy() || timeDelta > 0
                && location.getProvider() != null && location.getProvider().equals(lastLocation.getProvider());
    }

    @Override
    public void onLocationChanged(Location location) {
        Context context = owner.get();
        // A finishing activity also counts as gone, so updates end before the screen is destroyed
        // even if it never calls stop.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            Log.d(tag, "owner is gone, updates stop");
            stop();
            return;
        }
        if (location != null && isBetterLocation(location)) {
            Log.d(tag, "new location " + location.getLatitude() + ", " + location.getLongitude());
            lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(tag, "provider " + provider + " status " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(tag, "provider enabled " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(tag, "provider disabled " + provider);
    }
}
