/*
 * First step of a non-empty search: looks up map names containing the query and appends them as
 * entries with only a map id and a name. searchMaps runs in the background against MapList in the
 * main database, matching two spellings of the query with LIKE. showSearchResults adds the rows on
 * the UI thread and calls onMapsLoaded, which starts the markers step.
 */
package com.beldario.appid1400.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.util.HashMap;

/**
 * Searches map names in the main database on a background thread, with at most two matches.
 */
class SearchMapsTask extends AsyncTask {
    final SearchResultsController controller;
    final String query;

    protected SparseArray searchMaps(Void... params) {
        String capitalized;
        // Capitalizes the first letter so both forms match: "paris" gives patterns "%Paris%" and
        // "%paris%". An empty query gives "%%", which matches every non-null name.
        if (!this.query.equals("")) {
            // substring needs at least one character, which the check above guarantees;
            // toUpperCase() with no argument uses the default locale.
            capitalized = this.query.substring(0, 1).toUpperCase() + this.query.substring(1);
        } else {
            capitalized = "";
        }
        SparseArray results = new SparseArray();
        // Opened on the main database file and closed after the query, whether or not the table
        // exists.
        MapList mapList = new MapList(this.controller.activity, this.controller.activity.mainDbFileName);
        // If the table is missing, an empty array is returned and nothing is added.
        if (mapList.isTableExists()) {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = "%" + capitalized + "%";
            selectionArgs[1] = "%" + this.query + "%";
            // The last argument "2" limits the query to two rows.
            results = mapList.select(new String[] { "map_name", "map_id" }, "map_name LIKE ? OR map_name LIKE ?", selectionArgs, null, null, null, "2");
        }
        mapList.closeDatabase();
        return results;
    }

    protected void showSearchResults(SparseArray items) {
        // Points are appended to the existing results, not replacing them.
        if (items != null && items.size() > 0) {
            int index = 0;
            while (index < items.size()) {
                MapPointDetail point = new MapPointDetail();
                HashMap item = (HashMap) items.get(index);
                // No coordinates are set; showRows draws an entry with a map id and zero
                // coordinates as a map.
                point.setMapId((String) item.get("map_id"));
                point.setName((String) item.get("map_name"));
                this.controller.results.add(point);
                index++;
            }
        }
        // Called even with no matches, so the search sequence always continues.
        this.controller.onMapsLoaded(this.query);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return searchMaps((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showSearchResults((SparseArray) result);
    }

    SearchMapsTask(SearchResultsController controller, String query) {
        this.controller = controller;
        this.query = query;
    }
}
