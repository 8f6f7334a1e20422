// Stand-in for osmdroid 4's GeoPoint: latitude, longitude and altitude (which the app uses to carry a
// zoom level). The served osmdroid jar's GeoPoint keeps whole millionths of a degree, which would
// round the app's coordinates, so osmdroid as a whole is a stand-in here.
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
    public double getLatitude() {
        return latitude;
    }

    /** The longitude in degrees. */
    public double getLongitude() {
        return longitude;
    }

    /** The altitude (a whole number). */
    public int getAltitude() {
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
        // This prints degrees, while osmdroid 4's GeoPoint prints whole millionths of a degree.
        return latitude + "," + longitude + "," + altitude;
    }
}
