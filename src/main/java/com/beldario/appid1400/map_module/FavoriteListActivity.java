/*
 * Lists the user's favorite points so one can be picked as a route point. onCreate inflates a
 * plain list into the drawer and reads the favorite rows from the user table, ordered by id. It
 * sorts them into MarkerItems by distance from the current location, shows them through
 * MarkerListAdapter and shows a toast when there are none. The LocationMapManager is paused,
 * resumed and stopped along with the activity.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.SubActivity;

import java.util.HashMap;

/**
 * Picks a favorite for the routing screen: the favorites sorted by distance (or name), and a tap
 * returns the point (MarkerListAdapter.openItem: "latitude", "longitude", "name",
 * "search_server_id").
 */
public class FavoriteListActivity extends SubActivity {

    final String tag = "FavoriteListActivity";

    ListView listView;
    MarkerListAdapter adapter;
    LocationMapManager locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.standart_listview, null, false);
        // Index 0 puts the list first among mDrawer's children.
        mDrawer.addView(layout, 0);
        listView = (ListView) findViewById(R.id.standart_listview_listview);
        locationHelper = new LocationMapManager(this, tag);

        UserTable userTable = new UserTable(this);
        // The columns are the ones the adapter shows and returns on a tap. The id order only sets
        // the input order, because the distance sort decides the final order.
        SparseArray<HashMap<String, String>> favorites = userTable.select(
                new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "map_id", "recommended",
                        "author", "id", "favorite", "user_point"},
                "favorite=?", new String[]{"1"}, null, null, "id", null);
        // The table is closed as soon as the rows are read; the sorted MarkerItems hold everything
        // the list needs.
        userTable.closeDatabase();
        Log.d(tag, "favorites= " + favorites.size());

        // The list adapter is set even when there are no favorites, so the empty case still shows
        // a list, together with the toast.
        MarkerItem[] items = new MapHelper(myPreferencesManager).sortMarkers(locationHelper.getLocation(), favorites);
        adapter = new MarkerListAdapter(this, items, null, null);
        listView.setAdapter(adapter);
        if (favorites.size() == 0) {
            Toast.makeText(this, getString(R.string.add_at_least_one_point_to_favorites), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates pause and resume with the screen; onDestroy stops the manager for good.
        locationHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationHelper.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.stop();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.default_favorite));
        }
    }
}
