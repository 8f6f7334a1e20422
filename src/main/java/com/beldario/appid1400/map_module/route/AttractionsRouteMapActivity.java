/*
 * Shows the markers of one map, chosen by the "type_id" intent extra, as an editable route list
 * beside the map, and can narrow them by a name search. getMapItems loads rows from the main
 * database into the inherited mapItems field. Once the base class reports a location,
 * onLocationReady wraps the filtered items in a FavoriteRouteAdapter and puts it on the list.
 * onResume re-filters the same mapItems against the last stored location, so it only has an effect
 * after onLocationReady has created the adapter. Map drawing and reloading go through
 * mapOverlayHelper when it exists.
 */
package com.beldario.appid1400.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.CircleSmallView;
import com.beldario.appid1400.map_module.CircleView;

import java.util.HashMap;

public class AttractionsRouteMapActivity extends AbstractMapActivity {

    final String tag = "AttractionsRouteMapA";
    public final String editableMode = "Editable";
    public final boolean searchEnabled = true;

    /**
     * Stored by onLocationReady so that onResume can filter the list against the same position; it
     * is null until the first location arrives.
     */
    private Location lastLocation;
    public FavoriteRouteAdapter adapter;
    /**
     * When this is non-null and non-empty, getMapItems switches to the name search query and shows
     * the query banner.
     */
    public String searchText = null;

    /**
     * The inherited mapType is set to "Editable" at construction, before any lifecycle callback
     * runs.
     */
    public AttractionsRouteMapActivity() {
        mapType = editableMode;
    }


    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    protected void onLocationReady(Location currentLocation, CircleView bigCircle, CircleSmallView smallCircle) {
        lastLocation = currentLocation;
        Log.d(tag, "data.size()= " + mapItems.size());
        // When no items were loaded nothing is built, so adapter stays null and getListAdapter
        // returns null.
        if (mapItems != null && mapItems.size() > 0) {
            hideButtons();
            setupRouteButton(1);
            // The filter gets the current location and all loaded items, and its result becomes
            // the list contents.
            adapter = new FavoriteRouteAdapter(this, mapDataFilter.filter(currentLocation, mapItems),
                    easyTracker);
            if (listView != null) listView.setAdapter(adapter);
        }

    }

    @Override
    protected void drawMapItem(HashMap<String, String> item, RelativeLayout ll, View view, GoogleMap map) {
        if (mapOverlayHelper != null) mapOverlayHelper.showItem(item);
    }

    @Override
    protected void loadMapData() {
        if (mapOverlayHelper != null) mapOverlayHelper.reload();
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        boolean setSearch = false;
        // при работе с текстовым фильтром
        if (searchText != null && !searchText.equals("")) {
            setSearch = true;

            // The banner repeats the search text and is brought to the front so the map does not
            // cover it.
            if (textQuery != null && textQueryLayout != null) {
                textQuery.setText(searchText);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();

            }
        } else {
            if (textQueryLayout != null)
                textQueryLayout.setVisibility(View.GONE);
        }

        // Only the first map row matching the type_id is used, and its map_id limits the marker
        // query below.
        String typeId = getIntent().getStringExtra("type_id");
        MapList mapDb = new MapList(this, mainDbFileName);
        SparseArray<HashMap<String, String>> maps = mapDb.select(new String[]{"map_id"}, "type_id=?", new String[]{typeId});
        mapDb.closeDatabase();
        String mapId = "";
        if (maps.size() > 0) {
            mapId = maps.get(0).get("map_id");
        }

        MarkersTable markersDb = new MarkersTable(this, mainDbFileName);
        String[] markersColumns = new String[]{"latitude", "longitude", "name",
                "icon_url", "server_id", "more_info_url", "favorite",
                "id", "map_id", "map_name"};

        if (setSearch) {
            // вариант запроса с заглавной первой буквой
            String capitalizedText = searchText.substring(0, 1).toUpperCase() + searchText.substring(1);
            mapItems = markersDb.select(markersColumns, "map_id=? AND (name LIKE ? OR name LIKE ?)", new String[]{mapId, "%" + searchText + "%", "%" + capitalizedText + "%"}, null, null, "id", null);
        } else
            mapItems = markersDb.select(markersColumns, "map_id=?", new String[]{mapId}, null, null, "id", null);
        // Both branches sort by id and write the result into the inherited mapItems field, which
        // later callbacks reuse.
        markersDb.closeDatabase();

        return mapItems;
    }


    //region Menu
    //Строка меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_listview, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //Обработчик нажатий в меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.map_favorite_list_action_bar_search:

                super.showInputDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion



    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        // adapter exists only after onLocationReady found items, so a resume before that does
        // nothing here.
        if (adapter != null) {
            adapter.setMarkers(mapDataFilter.filter(lastLocation, mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Если заголовок не передан в интенте, ставим заголовок по умолчанию
        if (title == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                String defaultFavorite = getString(R.string.default_favorite);
                actionBar.setTitle(defaultFavorite);
            }
        }
    }
}
