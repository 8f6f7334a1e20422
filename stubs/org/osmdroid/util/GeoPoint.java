// Stand-in for osmdroid 4's GeoPoint, used by this app under its own name with shortened members:
// c() latitude, d() longitude, e() altitude (which the app uses to carry a zoom level). The served
// osmdroid jar's GeoPoint lacks these members, so osmdroid as a whole is a stand-in here.
package org.osmdroid.util;

public class GeoPoint {

    private final double latitude;
    private final double longitude;
    private final int altitude;

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = (int) altitude;
    }

    /** The latitude in degrees. */
    public double c() {
        return latitude;
    }

    /** The longitude in degrees. */
    public double d() {
        return longitude;
    }

    /** The altitude (a whole number). */
    public int e() {
        return altitude;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GeoPoint)) {
            return false;
        }
        GeoPoint that = (GeoPoint) other;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0
                && altitude == that.altitude;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32)) * 31 + altitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + "," + altitude;
    }
}
