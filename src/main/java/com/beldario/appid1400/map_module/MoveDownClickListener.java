/*
 * Moves a route-day point one place later by swapping its id with the next entry in the helper's
 * routeOrder. It then stores the new order as my_order values, refreshes the maps and has the
 * route screen recompute distances.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.map_module.route.RouteMapActivity;

class MoveDownClickListener implements View.OnClickListener {

    final InfoWindowHelper helper;

    final int position;

    final View view;
    final GoogleMap map;

    MoveDownClickListener(InfoWindowHelper infoWindowHelper, int i, View view, GoogleMap map) {
        this.helper = infoWindowHelper;
        this.position = i;
        this.view = view;
        this.map = map;
    }

    public void onClick(View v) {
        // The last point has nothing after it, so nothing changes. Example: {7, 9, 4} at position
        // 0 becomes {9, 7, 4}.
        if ((this.position + 1) < helper.routeOrder.length) {
            String temp = helper.routeOrder[this.position + 1];
            helper.routeOrder[this.position + 1] = helper.routeOrder[this.position];
            helper.routeOrder[this.position] = temp;
            helper.saveRouteOrder(view, map);
            ((RouteMapActivity)helper.activity).recalculateDistances();
        }
    }
}
