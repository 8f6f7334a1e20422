/*
 * Plain holder for one map point: latitude, longitude and a title, each with a getter and setter.
 * The coordinates start at 0.0 and the title at null.
 */
package com.beldario.appid1400.map_module.model;

public class MapPoint {
    public MapPoint() {
    }

    private double latitude;
    private double longitude;
    private String title;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }
}
