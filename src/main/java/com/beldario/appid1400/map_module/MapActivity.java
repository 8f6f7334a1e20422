/*
 * Lists and maps markers from the main markers table: a single point when serverId is set,
 * otherwise the points of the category given by mapId, otherwise all points. When asked to search
 * first, it starts SearchActivity on first creation. On a result it switches to the found point,
 * reloads the items and rebuilds the list; with no result and nothing else to show, it finishes.
 * Each located position rebuilds the sorted list adapter and the list-mode buttons. When opened
 * from the main menu, back and home return there.
 */
package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.MarkersTable;

import java.util.HashMap;

/**
 * The points of one category ("url" = map_id) on the map and in the list, or one point
 * ("server_id"). Opened with "isNeedShowSearch" it starts with the search screen and shows the
 * point found there.
 */
public class MapActivity extends AbstractMapActivity {

    final String tag = "MapActivity";
    static final int SEARCH_REQUEST = 2215;

    public MarkerListAdapter markersAdapter;
    /**
     * Read once from the intent in onCreate and passed on to the search screen.
     */
    boolean backToMainMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
        // A null saved state limits this to the first creation, so recreating the screen does not
        // open the search again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("isNeedShowSearch", false)) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("backToMainMenu", backToMainMenu);
            startActivityForResult(searchIntent, SEARCH_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_REQUEST) {
            // A cancelled search, or one with no id, leaves serverId as it was.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("search_server_id") != null) {
                // The point found is the one shown, centred.
                serverId = data.getStringExtra("search_server_id");
                Log.d(tag, "search result " + serverId);
                needMapCenter = true;
                // The reload must follow the serverId change, because getMapItems picks the
                // single-point query whenever serverId is non-empty. Its result lands in mapItems,
                // which onLocationReady then sorts.
                getMapItems();
                // The list is rebuilt only when its fragment and view exist; otherwise only
                // mapItems changes here.
                if (listFragment != null && listView != null) {
                    onLocationReady(locationHelper.getLocation(), routeButton, routeHint);
                    listFragment.refreshList();
                }
            } else if (mapId == null && serverId == null) {
                // Nothing was searched, so there is nothing to show.
                finish();
            }
        }
    }

    /**
     * The single point while serverId is set, otherwise the points of the category, otherwise all
     * points.
     */
    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        // An empty serverId counts as unset, just like null.
        if (serverId != null && !serverId.equals("")) {
            mapItems = selectPointByServerId(serverId);
        } else {
            MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
            if (mapId != null && !mapId.equals("")) {
                mapItems = markersTable.select(POINT_COLUMNS, "map_id=?", new String[]{mapId}, null, null, "id", null);
            } else {
                mapItems = markersTable.select(POINT_COLUMNS, null, null, null, null, "id", null);
            }
            markersTable.closeDatabase();
        }
        Log.d(tag, "mapItems.size()= " + mapItems.size());
        return mapItems;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return markersAdapter;
    }

    /**
     * The list shows the points sorted as chosen (distance or name), with the routes button and
     * its hint following the favorites.
     */
    @Override
    protected void onLocationReady(Location location, CircleView routeCircle, CircleSmallView hintCircle) {
        // Nothing is sorted until getMapItems has filled mapItems.
        if (mapItems == null) {
            return;
        }
        MarkerItem[] items = mapDataFilter.sortMarkers(location, mapItems);
        // A new adapter is built on every call. Null circles fall back to the activity's own route
        // button and hint.
        markersAdapter = new MarkerListAdapter(this, items,
                routeCircle != null ? routeCircle : routeButton,
                hintCircle != null ? hintCircle : routeHint);
        if (listView != null) {
            listView.setAdapter(markersAdapter);
        }
        hideButtons();
        setupSortButton(BUTTON_MODE_LIST);
        setupLocationButton(BUTTON_MODE_LIST);
        setupRouteButton(BUTTON_MODE_LIST);
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        String title = null;
        // The category id comes from the "url" extra and is looked up by map_id in the map list
        // table of the settings' database file. The table's existence is checked first, so without
        // the table the fallback title is used.
        String categoryId = getIntent().getStringExtra("url");
        if (categoryId != null && !categoryId.equals("")) {
            MapList mapList = new MapList(this, new com.beldario.appid1400.helper.Settings().getDbFileName(this));
            if (mapList.isTableExists()) {
                SparseArray<HashMap<String, String>> maps = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{categoryId});
                if (maps.size() > 0) {
                    title = maps.get(0).get("map_name");
                }
            }
            mapList.closeDatabase();
        }
        if (title == null) {
            title = getIntent().getBooleanExtra("isNeedShowSearch", false) ? getString(R.string.default_search) : getString(R.string.app_name);
        }
        actionBar.setTitle(title);
    }

    /**
     * Opened from the main menu's search, back and home lead to the main menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero reacts only to the first key event, so holding back does not
        // start the main menu several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backToMainMenu) {
            goToMainMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && backToMainMenu) {
            goToMainMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToMainMenu() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings back a MainActivity already in the task and removes the screens above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
