/*
 * Turns a geocoder's raw answer into MapPointDetail entries and appends them to the controller's
 * results, which ends one step of the search chain. doInBackground runs parseAddresses off the UI
 * thread: it picks a parser by provider, reads the saved map centre from preferences, copies each
 * parsed MapPoint into a detail and keeps only those near the centre. onPostExecute then passes
 * the list to showParsedAddresses on the UI thread. That method appends to controller.results and
 * calls setLoading(false), so the controller can start a waiting query or save the list. The
 * results list belongs to the controller and is only changed here on the UI thread.
 */
package com.beldario.appid1400.map_module.easymap;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.model.MapPoint;
import com.beldario.appid1400.map_module.model.MapPointDetail;
import com.beldario.appid1400.network.address_search.BingResultParser;
import com.beldario.appid1400.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Parses a geocoder response in the background, drops distant results and appends the rest to the
 * list.
 */
class ParseGeocoderTask extends AsyncTask {
    /**
     * Owner of the results list, and the activity used for preferences; set once in the
     * constructor.
     */
    final SearchResultsController controller;
    /**
     * Raw geocoder answer, which may be null when the request failed.
     */
    final String resultString;
    /**
     * Chooses the parser in parseAddresses.
     */
    final int provider;

    protected ArrayList parseAddresses(Void... params) {
        ArrayList points = null;
        // A null response yields null, and showParsedAddresses then adds nothing.
        if (this.resultString != null) {
            ArrayList parsedPoints;
            // Provider 1 selects the Bing parser. Any other value selects the Yandex parser.
            if (this.provider == 1) {
                parsedPoints = new BingResultParser().parseBingAddress(this.resultString);
            } else {
                parsedPoints = new YandexResultParser().parseYandexAddress(this.resultString);
            }
            // The centre is read on the background thread, from the same keys requestGeocoder uses
            // to bias the request.
            MyPreferencesManager preferences = new MyPreferencesManager(this.controller.activity);
            String latitudeString = preferences.loadStringPreferences("latitude_center");
            Log.d("EasyMapActivity", "centerLatitudeString= " + latitudeString);
            double centerLatitude;
            // -1.0 marks a missing saved center. Distance filtering applies only when both
            // latitude and longitude were saved.
            if (latitudeString.equals("")) {
                centerLatitude = -1.0;
            } else {
                centerLatitude = Double.parseDouble(latitudeString);
            }
            String longitudeString = preferences.loadStringPreferences("longitude_center");
            Log.d("EasyMapActivity", "centerLongitudeString= " + longitudeString);
            double centerLongitude;
            if (longitudeString.equals("")) {
                centerLongitude = -1.0;
            } else {
                centerLongitude = Double.parseDouble(longitudeString);
            }
            Location center = null;
            // Example: saved "55.75" and "37.62" build a centre; if either string is empty the
            // centre stays null and every parsed point is kept.
            if (centerLatitude != -1.0 && centerLongitude != -1.0) {
                center = new Location("center");
                center.setLatitude(centerLatitude);
                center.setLongitude(centerLongitude);
            }
            if (parsedPoints == null || parsedPoints.size() <= 0) {
                Log.d("EasyMapActivity", "Parser is null");
            } else {
                points = new ArrayList();
                Iterator iterator = parsedPoints.iterator();
                while (iterator.hasNext()) {
                    // A fresh detail is made for each point, so a point dropped by the distance
                    // check leaves nothing in the list.
                    MapPointDetail detail = new MapPointDetail();
                    MapPoint point = (MapPoint) iterator.next();
                    double latitude = point.getLatitude();
                    // Zero coordinates are not copied into the detail, so they keep their default.
                    if (latitude != 0) {
                        detail.setLatitude(latitude);
                    }
                    double longitude = point.getLongitude();
                    if (longitude != 0) {
                        detail.setLongitude(longitude);
                    }
                    if (point.getTitle() != null) {
                        detail.setAddress(point.getTitle());
                        detail.setName(point.getTitle());
                    }
                    // The target is built from the raw values, so a zero coordinate still counts
                    // in the distance check.
                    Location target = new Location("to_location");
                    target.setLatitude(latitude);
                    target.setLongitude(longitude);
                    // Results farther than 500 km from the saved map center are dropped
                    if (center == null || center.distanceTo(target) <= 500000.0F) {
                        points.add(detail);
                    }
                }
                // Reverses the parser's order before the points are appended to the list.
                Collections.reverse(points);
            }
        }
        return points;
    }

    /**
     * Runs on the UI thread and appends after whatever the maps, markers and address steps already
     * added.
     */
    protected void showParsedAddresses(ArrayList items) {
        if (items != null) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                // The cast holds because parseAddresses only adds MapPointDetail objects.
                this.controller.results.add((MapPointDetail) iterator.next());
            }
        }
        // Loading ends on every path, including a null or empty parse.
        this.controller.setLoading(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The controller starts the task with execute(new Void[0]), so params is a Void[] and the
        // cast holds.
        return parseAddresses((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showParsedAddresses((ArrayList) result);
    }

    /**
     * A new task is built by onGeocodeResult for each geocoder answer.
     */
    ParseGeocoderTask(SearchResultsController controller, String resultString, int provider) {
        this.controller = controller;
        this.resultString = resultString;
        this.provider = provider;
    }
}
