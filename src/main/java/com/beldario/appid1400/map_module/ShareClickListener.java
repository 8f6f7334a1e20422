/*
 * Builds a one-line text of a point's name and coordinates and hands it to Android's send action.
 * The constructor decides the source: the info-window one leaves adapter and item null, and the
 * list one leaves helper null. onClick picks its branch by testing helper.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

/**
 * Shares a point as plain text, for example "Cafe (52.1, 4.3)": the point of the info window
 * (InfoWindowHelper) or the item of a list row (MarkerListAdapter).
 */
class ShareClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;
    final MarkerListAdapter adapter;
    final HashMap item;

    ShareClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
        adapter = null;
        item = null;
    }

    ShareClickListener(MarkerListAdapter adapter, HashMap item) {
        helper = null;
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View v) {
        if (helper != null) {
            // tracking for share button
            helper.tracker.send(MapBuilder.createEvent("map", "info window", "share press", null).build());

            // The info-window branch sends an analytics event first. Missing values are joined as
            // the text null instead of failing.
            share(helper.activity, helper.pointData.get("name") + " (" + helper.pointData.get("latitude") + ", " + helper.pointData.get("longitude") + ")");
        } else {
            String message = (String) item.get("name") +
                    " (" + (String) item.get("latitude") +
                    ", " + (String) item.get("longitude") + ")";
            share(adapter.context, message);
        }
    }

    private void share(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // The intent goes straight to startActivity with no chooser, so the system picks the
        // receiving app or asks the user.
        context.startActivity(sendIntent);
    }
}
