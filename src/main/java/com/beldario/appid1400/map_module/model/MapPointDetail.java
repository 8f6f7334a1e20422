package com.beldario.appid1400.map_module.model;

/**
 * Detail fields of a map point. Until set, coordinates read 0.0, text fields null and favorite
 * false. No setter checks its argument.
 */
public class MapPointDetail {
    public MapPointDetail() {
    }

    private double latitude;
    private double longitude;
    private String title;
    private String description;
    private String address;
    private String url;
    private boolean favorite;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
