/*
 * Turns a Yandex geocoder answer into MapPoint objects, swapping the position text, which lists
 * longitude first, into the point's latitude and longitude. The response and GeoObjectCollection
 * objects must be present, otherwise null is returned. A collection without featureMember gives an
 * empty list. Members without a GeoObject or a readable position are skipped one by one.
 */
package com.beldario.appid1400.network.address_search;

import android.util.Log;

import com.beldario.appid1400.map_module.model.MapPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a Yandex geocoder answer (format=json): response.GeoObjectCollection.featureMember[], each
 * GeoObject with its full address in metaDataProperty.GeocoderMetaData.text (else name and
 * description) and its position in Point.pos as "longitude latitude".
 */
public class YandexResultParser {
    final String tag = "YandexResultParser";

    public YandexResultParser() {
    }

    /**
     * Returns the points in the geocoder's order, or null when the text is not such an answer.
     * Members without a readable position are skipped.
     */
    public ArrayList<MapPoint> parseYandexAddress(String json) {
        if (json == null) {
            return null;
        }
        ArrayList<MapPoint> points = new ArrayList<MapPoint>();
        try {
            // getJSONObject throws when response or GeoObjectCollection is missing, which ends in
            // the null return below.
            JSONObject collection = new JSONObject(json).getJSONObject("response").getJSONObject("GeoObjectCollection");
            JSONArray members = collection.optJSONArray("featureMember");
            if (members == null) {
                // A collection without members is an answer with no results, so it gives an empty
                // list rather than null.
                return points;
            }
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.optJSONObject(i);
                JSONObject geoObject = member == null ? null : member.optJSONObject("GeoObject");
                if (geoObject == null) {
                    continue;
                }
                JSONObject point = geoObject.optJSONObject("Point");
                // A missing Point or pos gives an empty text. Splitting that yields a single part,
                // so the member is skipped below.
                String pos = point == null ? "" : point.optString("pos", "").trim();
                // The text is split on any run of whitespace. For example, "16.37 48.21" gives
                // longitude 16.37 and latitude 48.21; with more than two parts, only the first two
                // are used.
                String[] parts = pos.split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                double longitude;
                double latitude;
                try {
                    longitude = Double.parseDouble(parts[0]);
                    latitude = Double.parseDouble(parts[1]);
                } catch (NumberFormatException e) {
                    // A part that is not a number drops only this member.
                    continue;
                }
                MapPoint mapPoint = new MapPoint();
                mapPoint.setLatitude(latitude);
                mapPoint.setLongitude(longitude);
                mapPoint.setTitle(getTitle(geoObject));
                points.add(mapPoint);
            }
        } catch (JSONException e) {
            Log.d(tag, "Not a geocoder answer: " + e);
            return null;
        }
        return points;
    }

    /**
     * The geocoder's full address text; without it "name, description" (or what of it is there).
     */
    private String getTitle(JSONObject geoObject) {
        JSONObject metaData = geoObject.optJSONObject("metaDataProperty");
        JSONObject geocoderMetaData = metaData == null ? null : metaData.optJSONObject("GeocoderMetaData");
        // Empty text counts as missing, so the name and description are used instead.
        if (geocoderMetaData != null && !geocoderMetaData.optString("text", "").equals("")) {
            return geocoderMetaData.optString("text");
        }
        String name = geoObject.optString("name", "");
        String description = geoObject.optString("description", "");
        if (name.equals("")) {
            return description;
        }
        if (description.equals("")) {
            return name;
        }
        // For example, name "Tverskaya" and description "Moscow, Russia" give "Tverskaya, Moscow,
        // Russia". With both empty, the title is the empty string.
        return name + ", " + description;
    }
}
