/*
 * Reads saved search history off the UI thread and shows up to two entries as favorites in the
 * shared controller's results. doInBackground hands work to loadHistory, which reads the history
 * table or, when it is empty, builds rows from the map list. AsyncTask then passes that
 * SparseArray to onPostExecute, which calls showHistory on the UI thread. showHistory rebuilds
 * controller.results and turns loading off.
 */
package com.beldario.appid1400.map_module.easymap;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.database.EasySearchHistoryTable;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.util.HashMap;

/**
 * Loads saved search history in the background and shows at most two entries as favorites.
 */
class LoadHistoryTask extends AsyncTask {
    /**
     * Supplies the activity used to open both databases, the SDK level, the results list and the
     * loading flag.
     */
    final SearchResultsController controller;

    protected SparseArray loadHistory(Void... params) {
        EasySearchHistoryTable table = new EasySearchHistoryTable(this.controller.activity);
        table.createTableIfNotExists();
        // "_id DESC" puts the newest entries first, so the two shown are the latest.
        SparseArray history = table.select(table.ALL_COLUMNS, "_id DESC");
        // The history database is closed before MapList opens the main database, so the two are
        // never open together.
        table.closeDatabase();
        if (history.size() == 0) {
            // Created and closed at every SDK level, even when the select below is skipped.
            MapList mapList = new MapList(this.controller.activity, this.controller.activity.mainDbFileName);
            // Below SDK level 7 nothing is substituted, and an empty history is returned.
            if (this.controller.sdkLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
                // Without history, offer the maps of types 4 and 19 instead
                history = mapList.select(new String[] { "map_id", "map_name" }, "type_id=? OR type_id=?", new String[] { "4", "19" });
                int index = 0;
                while (index < history.size()) {
                    // Fallback rows carry only map_id, map_name and the copied name. showHistory
                    // therefore sets only name and map id on these points, and leaves coordinates,
                    // server id and address at their defaults.
                    HashMap map = (HashMap) history.get(index);
                    // Copies map_name into "name" so showHistory can read these rows like history
                    // rows.
                    map.put("name", map.get("map_name"));
                    // The key already exists, so this replaces the entry in place and keeps keys
                    // 0..n-1.
                    history.append(index, map);
                    index++;
                }
            }
            mapList.closeDatabase();
        }
        return history;
    }

    protected void showHistory(SparseArray items) {
        // Results are replaced, not merged, on every history load.
        this.controller.results.clear();
        if (items != null && items.size() > 0) {
            int count;
            // Caps the list at two items: 5 rows show 2, 1 row shows 1.
            if (items.size() < 2) {
                count = items.size();
            } else {
                count = 2;
            }
            int index = 0;
            while (index < count) {
                MapPointDetail point = new MapPointDetail();
                // Rows are read by key 0 and 1, which matches the 0..n-1 keys the fallback loop
                // keeps.
                HashMap item = (HashMap) items.get(index);
                Log.d("EasyMapActivity", "item= " + item);
                point.setName((String) item.get("name"));
                String latitudeString = (String) item.get("latitude");
                // A missing latitude leaves the point's default. An unparsable one becomes 0.
                if (latitudeString != null) {
                    double latitude;
                    try {
                        latitude = Double.parseDouble(latitudeString);
                    } catch (NumberFormatException e) {
                        latitude = 0;
                    }
                    point.setLatitude(latitude);
                }
                // Longitude follows the latitude rule: absent keeps the default, and an unparsable
                // value becomes 0.
                if (item.get("longitude") != null) {
                    double longitude;
                    try {
                        longitude = Double.parseDouble((String) item.get("longitude"));
                    } catch (NumberFormatException e) {
                        longitude = 0;
                    }
                    point.setLongitude(longitude);
                }
                if (item.get("server_id") != null) {
                    point.setServerId((String) item.get("server_id"));
                }
                if (item.get("map_id") != null) {
                    point.setMapId((String) item.get("map_id"));
                }
                if (item.get("address") != null) {
                    point.setAddress((String) item.get("address"));
                }
                // Fallback map rows are also marked favorite, the same as real history rows.
                point.setFavorite(true);
                this.controller.results.add(point);
                index++;
            }
        }
        // Loading ends even when there was no history, so the spinner never stays on.
        this.controller.setLoading(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on a background thread; the rows go back to onPostExecute.
        return loadHistory((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so controller.results is only changed there.
        showHistory((SparseArray) result);
    }

    /**
     * The controller must have its activity, main database file name and sdkLevel ready before the
     * task executes.
     */
    LoadHistoryTask(SearchResultsController controller) {
        this.controller = controller;
    }
}
