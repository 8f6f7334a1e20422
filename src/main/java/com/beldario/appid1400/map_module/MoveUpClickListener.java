/*
 * Moves a route-day point one place earlier by swapping its id with the previous entry of
 * routeOrder. It then saves the order, refreshes the maps and recomputes distances on the route
 * screen, which must be a RouteMapActivity.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.map_module.route.RouteMapActivity;

class MoveUpClickListener implements View.OnClickListener {

    final InfoWindowHelper helper;

    final int position;

    final View view;
    final GoogleMap map;

    MoveUpClickListener(InfoWindowHelper infoWindowHelper, int i, View view, GoogleMap map) {
        this.helper = infoWindowHelper;
        this.position = i;
        this.view = view;
        this.map = map;
    }

    public void onClick(View v) {
        // Position 0 has nothing before it. Example: {7, 9, 4} at position 2 becomes {7, 4, 9}.
        if (this.position > 0) {
            String temp = helper.routeOrder[this.position - 1];
            helper.routeOrder[this.position - 1] = helper.routeOrder[this.position];
            helper.routeOrder[this.position] = temp;
            helper.saveRouteOrder(view, map);
            ((RouteMapActivity)helper.activity).recalculateDistances();
        }
    }
}
