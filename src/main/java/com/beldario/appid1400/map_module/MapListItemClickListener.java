/*
 * Handles a tap on the body of the map-list info window. On the favorite route map it returns the
 * point to the screen that opened the map, as latitude and longitude floats plus search_server_id,
 * and finishes. On any other map screen it logs an analytics event and opens the point's contact
 * page.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.google.analytics.tracking.android.MapBuilder;

class MapListItemClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    MapListItemClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void onClick(View v) {
        // if user was called from favorite route map, return the point
        if (helper.activity instanceof FavoriteRouteMapActivity) {
            Intent i = new Intent();
            // Float.valueOf needs the coordinates as numeric strings, so a missing value fails
            // here before any result is set.
            i.putExtra("latitude", Float.valueOf(helper.pointData.get("latitude")));
            i.putExtra("longitude",Float.valueOf(helper.pointData.get("longitude")));
            i.putExtra("search_server_id",helper.pointData.get("server_id"));

            helper.activity.setResult(Activity.RESULT_OK, i);
            helper.activity.finish();
        } else {
            // tracking for open button
            helper.tracker.send(MapBuilder.createEvent("map", "info window", "open details press", null).build());
            helper.activity.openContactPage(helper.pointData);
        }
    }
}
