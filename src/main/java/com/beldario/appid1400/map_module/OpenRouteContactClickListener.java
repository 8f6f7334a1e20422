/*
 * Opens RouteContactActivity for the route point shown in the info window, passing its row id as
 * an Integer and its map_id as a string. Integer.valueOf fails if the id is missing or not
 * numeric.
 */
package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1400.map_module.contact_page.RouteContactActivity;

class OpenRouteContactClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    OpenRouteContactClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void onClick(View v) {
        Intent intent = new Intent(helper.activity, RouteContactActivity.class);
        intent.putExtra("id", Integer.valueOf(helper.pointData.get("id")));
        intent.putExtra("map_id", helper.pointData.get("map_id"));
        helper.activity.startActivity(intent);
    }
}
