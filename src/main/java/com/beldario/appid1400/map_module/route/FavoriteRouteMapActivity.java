/*
 * Shows the user's favorite markers as an editable route list beside the map. getMapItems reads
 * the sqlite version from the version table, then loads every row flagged favorite=1 from the user
 * table into the inherited mapItems, sorted by id. onLocationReady builds a FavoriteRouteAdapter
 * from those items filtered against the current location. onResume re-filters them with the stored
 * location once that adapter exists. Map drawing and reloading go through mapOverlayHelper when it
 * is present.
 */
package com.beldario.appid1400.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.database.VersionTable;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.CircleSmallView;
import com.beldario.appid1400.map_module.CircleView;

import java.util.HashMap;

public class FavoriteRouteMapActivity extends AbstractMapActivity {

    final String tag = "FavoriteRouteMapAc-ty";
    public final String editableMode = "Editable";

    /**
     * Null until onLocationReady finds at least one item; getListAdapter returns whatever this
     * field holds.
     */
    private FavoriteRouteAdapter adapter;
    /**
     * Set on each location callback and reused by onResume for filtering.
     */
    private Location lastLocation;

    public FavoriteRouteMapActivity() {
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
        // With no favorites the buttons and list are left as they are and no adapter is created.
        if (mapItems != null && mapItems.size() > 0) {
            hideButtons();
            setupRouteButton(1);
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
        // Создаем экземпляр класса VersionTable
        VersionTable versionDb = new VersionTable(this, mainDbFileName);
        // Запрашиваем версию базы данных
        SparseArray<HashMap<String, String>> sqliteDb = null;
        int sqliteVersionDb = 0;

        // When the version table does not exist, the version stays 0.
        if (versionDb.isTableExists()){
            // Получаем из БД версию
            sqliteDb = versionDb.select( new String[] {"sqlite"});
            // Если результат не пустой, преобразуем строку в число
            if (sqliteDb != null && sqliteDb.size() != 0) {
                // The stored value must be a decimal integer string, otherwise Integer.valueOf
                // throws NumberFormatException.
                sqliteVersionDb = Integer.valueOf(sqliteDb.get(0).get("sqlite"));
            }
        }

        // Закрываем базу
        versionDb.closeDatabase();
        if (sqliteVersionDb > 1){
            String[] extendedMarkersColumns = new String[]{"latitude", "longitude", "name",
                    "icon_url", "server_id", "more_info_url", "favorite",
                    "id", "map_id", "map_name", "descriptionAuthor",
                    "website", "ratingPlus", "ratingMinus", "author"};
        } else {
            String[] markersColumns = new String[]{"latitude", "longitude", "name",
                    "icon_url", "server_id", "more_info_url", "favorite",
                    "id", "map_id", "map_name"};
        }

        // The favorites query uses a fixed column list and the argument "1", so it returns only
        // rows whose favorite column equals 1.
        UserTable markersDb = new UserTable(this);
        mapItems = markersDb.select(new String[]{"latitude", "longitude", "name",
                "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name"},
                "favorite=?", new String[]{"1"}, null, null, "id", null);
        markersDb.closeDatabase();

        return mapItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        if (adapter != null) {
            // Re-applies the filter to the current mapItems, using the position from the last
            // location callback.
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
