/*
 * Shows the user's own saved places, meaning the favorites and the points the user added, read
 * from the user table rather than the markers table the parent uses. Tapping a favorite opens the
 * favorites' contact pages, and every other point goes through the parent's handling. The title is
 * always the favorites label.
 */
package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.map_module.contact_page.FavoriteContactPageActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

/**
 * "My places": the favorites and the user's own points (user table), on the map and in the list.
 * Opened as "favorites" (list tab), "map_editable" (online map, where a long press adds a point)
 * or "mymap".
 */
public class FavoriteMapActivity extends MapActivity {

    final String tag = "FavoriteMapActivity";

    /**
     * All favorites and user points, so a point just added by a long press shows among the others.
     */
    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        // A fresh table object is made on each call and closed right after the select, so no
        // database stays open between calls. A row matches when either flag is "1", so a point
        // that is both is still listed once, and the list is ordered by id.
        UserTable userTable = new UserTable(this);
        mapItems = userTable.select(POINT_COLUMNS, "favorite=? OR user_point=?", new String[]{"1", "1"}, null, null, "id", null);
        userTable.closeDatabase();
        Log.d(tag, "mapItems.size()= " + mapItems.size());
        return mapItems;
    }

    /**
     * A favorite opens among the favorites' pages; a user point that is not a favorite on its own.
     */
    @Override
    public void openContactPage(HashMap<String, String> item) {
        // A missing flag counts as not a favorite, so the null check sends such rows down the
        // parent's path.
        String favorite = item.get("favorite");
        if (favorite != null && favorite.equals("1")) {
            easyTracker.send(MapBuilder.createEvent("map", "contact page", "open favorite", null).build());
            Intent intent = new Intent(this, FavoriteContactPageActivity.class);
            intent.putExtra("map_id", "");
            intent.putExtra("id", parseId(item.get("id")));
            intent.putExtra("server_id", item.get("server_id"));
            startActivityForResult(intent, CONTACT_PAGE_REQUEST);
        } else {
            super.openContactPage(item);
        }
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.default_favorite));
        }
    }
}
