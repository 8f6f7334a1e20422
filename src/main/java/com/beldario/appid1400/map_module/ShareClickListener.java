package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    ShareClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void onClick(View v) {
        // tracking for share button
        helper.tracker.a(com.google.b.a.a.ak.a("map", "info window", "share press", null).a());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text reads "name (lat, lon)", for example "Museum (55.75, 37.61)". Missing values
        // appear as "null".
        sendIntent.putExtra(Intent.EXTRA_TEXT, helper.pointData.get("name") + " (" + helper.pointData.get("latitude") + ", " + helper.pointData.get("longitude") + ")");
        sendIntent.setType("text/plain");
        helper.activity.startActivity(sendIntent);
    }
}
