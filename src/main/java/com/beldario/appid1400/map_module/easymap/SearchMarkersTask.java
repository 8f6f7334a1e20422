/*
 * Second step of the search chain: finds markers whose name matches the query and appends them to
 * the controller's results. loadMarkers runs in the background and uses one of three lookups.
 * These are a full-text prefix match on MarkersVirtualTable, a LIKE on that same table for other
 * languages, or a LIKE on MarkersTable when no full-text table exists. showMarkers turns each row
 * into a MapPointDetail on the UI thread. It then calls onMarkersLoaded, which decides whether the
 * geocoder is needed and starts the address step.
 */
package com.beldario.appid1400.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.MarkersVirtualTable;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.util.HashMap;
import java.util.Locale;

/**
 * Loads markers that match the query in the background and appends them to the results.
 */
class SearchMarkersTask extends AsyncTask {
    final SearchResultsController controller;
    final String query;

    protected SparseArray loadMarkers(Void... params) {
        SparseArray markers;
        MarkersVirtualTable virtualTable = new MarkersVirtualTable(this.controller.activity, this.controller.activity.mainDbFileName);
        if (virtualTable.isTableExistsWithoutCreating()) {
            // Read from the default Locale at search time; a device set to "ru" takes the LIKE
            // path below.
            String language = Locale.getDefault().getLanguage();
            // The virtual table's plain query is used only for en, de, es, fr, pt and it. Every
            // other language goes through the localized loader.
            if (!language.equals("en") && !language.equals("de") && !language.equals("es") && !language.equals("fr") && !language.equals("pt") && !language.equals("it")) {
                // LIKE on the name, as typed and capitalised, limited to LIMIT rows.
                markers = SearchResultsController.loadLocalizedMarkers(this.query, virtualTable);
            } else {
                // Prefix match per word; returns an empty array when nothing is left of the query
                // after cleaning.
                markers = this.controller.loadVirtualMarkers(this.query, virtualTable);
            }
        } else {
            // Without the virtual table, the regular markers table is searched and closed right
            // after.
            MarkersTable markersTable = new MarkersTable(this.controller.activity, this.controller.activity.mainDbFileName);
            markers = SearchResultsController.loadMarkersFromTable(this.query, markersTable);
            markersTable.closeDatabase();
        }
        // Closed in both branches, since the virtual table object was opened before the check.
        virtualTable.closeDatabase();
        return markers;
    }

    protected void showMarkers(SparseArray items) {
        if (items != null) {
            if (items.size() > 0) {
                int index = 0;
                while (index < items.size()) {
                    MapPointDetail point = new MapPointDetail();
                    HashMap item = (HashMap) items.get(index);
                    // Only the name, coordinates and server id are set here; address and map id
                    // are left unset.
                    point.setName((String) item.get("name"));
                    double coordinate;
                    // An unparsable coordinate becomes 0 instead of dropping the marker.
                    try {
                        coordinate = Double.parseDouble((String) item.get("latitude"));
                    } catch (NumberFormatException e) {
                        coordinate = 0;
                    }
                    point.setLatitude(coordinate);
                    try {
                        coordinate = Double.parseDouble((String) item.get("longitude"));
                    } catch (NumberFormatException e) {
                        coordinate = 0;
                    }
                    point.setLongitude(coordinate);
                    // saveToHistory uses the server id, together with the name and map id, to
                    // replace an earlier history row for this marker.
                    point.setServerId((String) item.get("server_id"));
                    this.controller.results.add(point);
                    index++;
                }
            }
        }
        // Called even when nothing matched, so the next search step still runs.
        this.controller.onMarkersLoaded(this.query);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMarkers((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showMarkers((SparseArray) result);
    }

    SearchMarkersTask(SearchResultsController controller, String query) {
        this.controller = controller;
        this.query = query;
    }
}
