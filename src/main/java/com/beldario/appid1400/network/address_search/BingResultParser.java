/*
 * Turns the text of a Bing Maps location search into MapPoint objects, each with latitude,
 * longitude and a title. Broken entries are dropped one at a time. A text without the top-level
 * resourceSets array makes the whole parse return null, so callers can tell an unusable answer
 * from an answer with no results, which gives an empty list.
 */
package com.beldario.appid1400.network.address_search;

import android.util.Log;

import com.beldario.appid1400.map_module.model.MapPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a Bing Maps Locations answer: resourceSets[].resources[], each with point.coordinates as
 * [latitude, longitude] and its address in address.formattedAddress (else name).
 */
public class BingResultParser {
    final String tag = "BingResultParser";

    public BingResultParser() {
    }

    /**
     * Returns the points in the service's order, or null when the text is not such an answer.
     * Resources without two coordinates are skipped.
     */
    public ArrayList<MapPoint> parseBingAddress(String json) {
        // Null text gives null, the same as a text that is not an answer.
        if (json == null) {
            return null;
        }
        ArrayList<MapPoint> points = new ArrayList<MapPoint>();
        try {
            // getJSONArray throws when resourceSets is missing, which leads to the null return
            // below. Everything inside uses the opt methods and skips instead of throwing.
            JSONArray resourceSets = new JSONObject(json).getJSONArray("resourceSets");
            for (int i = 0; i < resourceSets.length(); i++) {
                JSONObject resourceSet = resourceSets.optJSONObject(i);
                JSONArray resources = resourceSet == null ? null : resourceSet.optJSONArray("resources");
                if (resources == null) {
                    continue;
                }
                for (int j = 0; j < resources.length(); j++) {
                    JSONObject resource = resources.optJSONObject(j);
                    JSONObject point = resource == null ? null : resource.optJSONObject("point");
                    JSONArray coordinates = point == null ? null : point.optJSONArray("coordinates");
                    // For example, [48.2, 16.37] gives latitude 48.2 and longitude 16.37, while a
                    // one-element array is skipped. Extra elements after the first two are
                    // ignored.
                    if (coordinates == null || coordinates.length() < 2) {
                        continue;
                    }
                    double latitude;
                    double longitude;
                    try {
                        latitude = coordinates.getDouble(0);
                        longitude = coordinates.getDouble(1);
                    } catch (JSONException e) {
                        continue;
                    }
                    MapPoint mapPoint = new MapPoint();
                    mapPoint.setLatitude(latitude);
                    mapPoint.setLongitude(longitude);
                    mapPoint.setTitle(getTitle(resource));
                    points.add(mapPoint);
                }
            }
        } catch (JSONException e) {
            Log.d(tag, "Not a locations answer: " + e);
            return null;
        }
        return points;
    }

    private String getTitle(JSONObject resource) {
        JSONObject address = resource.optJSONObject("address");
        // An empty formattedAddress counts as missing, so the name is used instead. With neither,
        // the title is the empty string.
        if (address != null && !address.optString("formattedAddress", "").equals("")) {
            return address.optString("formattedAddress");
        }
        return resource.optString("name", "");
    }
}
