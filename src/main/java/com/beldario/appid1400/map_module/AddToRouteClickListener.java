/*
 * Handles the add button of the route-candidate info window. It checks whether a row in the route
 * points table already has the point's server_id. If none does, it hands the point back to the
 * screen that opened the map. Otherwise it warns that the point is already on a route.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;

import java.util.HashMap;

class AddToRouteClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    AddToRouteClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void onClick(View v) {
        helper.activity.saveTriggerForRoute();
        RoutePointsTable table = new RoutePointsTable(helper.activity);
        // Only whether any row matches matters, and the selected id column is not read. The
        // database is closed before the UI branch runs.
        SparseArray<HashMap<String, String>> list = table.select(new String[]{"id"}, "server_id=?", new String[]{helper.pointData.get("server_id")});
        table.closeDatabase();

        if (list.size() == 0) {
            // we know what we need to add to route, so lat and lon is good to go!
            // return
            Intent i = new Intent();
            // pointData must hold latitude and longitude as number strings, because Float.valueOf
            // fails on null or non-numeric text. The coordinates go out as floats while server_id
            // stays a string.
            i.putExtra("latitude", Float.valueOf(helper.pointData.get("latitude")));
            i.putExtra("longitude",Float.valueOf(helper.pointData.get("longitude")));
            i.putExtra("search_server_id",helper.pointData.get("server_id"));

            helper.activity.setResult(Activity.RESULT_OK, i);
            helper.activity.finish();
        } else {
            // show error
            AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
            builder.setMessage(helper.activity.getString(R.string.point_already_added_to_route));
            builder.setPositiveButton(helper.activity.getString(R.string.default_ok), new AlreadyAddedDialogListener(this));
            builder.show();
        }
    }
}
