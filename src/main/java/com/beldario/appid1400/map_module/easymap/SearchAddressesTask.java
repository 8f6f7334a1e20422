/*
 * Third step of the search chain: finds addresses matching the query and appends them to the
 * controller's results. loadAddresses runs in the background and prefers the full-text
 * AddressVirtualTable, falling back to searchAddresses on the plain address table. Each returned
 * row is a HashMap from column name to string. showAddresses turns each row into a MapPointDetail
 * on the UI thread and then calls setLoading(false). That call either starts a waiting query, asks
 * the geocoder when onMarkersLoaded flagged it, or saves the list.
 */
package com.beldario.appid1400.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1400.database.AddressVirtualTable;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.util.HashMap;

/**
 * Searches addresses on a background thread, using the local virtual table when it exists and
 * searchAddresses otherwise.
 */
class SearchAddressesTask extends AsyncTask {
    final SearchResultsController controller;
    final String query;

    protected SparseArray loadAddresses(Void... params) {
        SparseArray addresses;
        // Opened on the main database file only to test for the full-text table; it is closed on
        // both branches.
        AddressVirtualTable table = new AddressVirtualTable(this.controller.activity, this.controller.activity.mainDbFileName);
        if (table.isTableExistsWithoutCreating()) {
            // Full-text prefix search; a query that cleans to nothing yields an empty array.
            addresses = SearchResultsController.loadAddressesFromTable(this.query, table);
        } else {
            // LIKE search on the plain table, which returns an empty array when that table is
            // missing too.
            addresses = this.controller.searchAddresses(this.query);
        }
        table.closeDatabase();
        return addresses;
    }

    protected void showAddresses(SparseArray items) {
        if (items != null) {
            if (items.size() > 0) {
                int index = 0;
                while (index < items.size()) {
                    MapPointDetail point = new MapPointDetail();
                    HashMap item = (HashMap) items.get(index);
                    // A null or empty name falls back to msa_address for the name, so rows
                    // always show some label.
                    if (item.get("name") != null) {
                        if (!((String) item.get("name")).equals("")) {
                            point.setName((String) item.get("name"));
                        } else {
                            point.setName((String) item.get("msa_address"));
                        }
                    } else {
                        point.setName((String) item.get("msa_address"));
                    }
                    double coordinate;
                    // Unparsable coordinates become 0, and the address is still listed.
                    try {
                        // Example: "55.7" gives 55.7, while "" throws NumberFormatException and
                        // gives 0.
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
                    // server_id is stored as given and may be null; SaveResultsTask then writes it
                    // as an empty string.
                    point.setServerId((String) item.get("server_id"));
                    // msa_address is always used as the address, even when it also served as the
                    // name.
                    point.setAddress((String) item.get("msa_address"));
                    // Appended after the map and marker entries, so addresses follow them in the
                    // list.
                    this.controller.results.add(point);
                    index++;
                }
            }
        }
        // Loading ends even when no address matched.
        this.controller.setLoading(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAddresses((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showAddresses((SparseArray) result);
    }

    SearchAddressesTask(SearchResultsController controller, String query) {
        this.controller = controller;
        this.query = query;
    }
}
