/*
 * Plain holder for the details of one map point: coordinates, address, name, server id, map id and
 * a favourite flag. Each has a getter and a setter, and no value is checked.
 */
package com.beldario.appid1400.map_module.model;

public class MapPointDetail {
    public MapPointDetail() {
    }

    private double latitude;
    private double longitude;
    private String address;
    private String name;
    private String serverId;
    private String mapId;
    /**
     * False until setFavorite is called. The doubles start at 0.0 and the strings at null, so an
     * unset point reads as 0.0, 0.0.
     */
    private boolean favorite;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getMapId() {
        return mapId;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
