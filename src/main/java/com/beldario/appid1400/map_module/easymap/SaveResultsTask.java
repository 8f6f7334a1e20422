/*
 * Saves the controller's current results so the map can read them. save empties EasySearchTable on
 * the calling thread and then starts this task. saveMarkers walks controller.results in the
 * background and inserts one row per point inside a single transaction. onSaveFinished then either
 * tells the activity (refresh) or calls notifyLoaded, which ends loading and draws the rows.
 * Because results is read off the UI thread, the controller keeps loading true for the whole save,
 * so no new search clears or appends to the list meanwhile.
 */
package com.beldario.appid1400.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1400.database.EasySearchTable;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.util.Iterator;

/**
 * Writes the current results into EasySearchTable in one transaction on a background thread, then
 * notifies the controller on the UI thread.
 */
class SaveResultsTask extends AsyncTask {
    final SearchResultsController controller;
    /**
     * True when save(true) asked for the map to be shown from the saved rows.
     */
    final boolean refresh;

    protected Void saveMarkers(Void... params) {
        EasySearchTable table = new EasySearchTable(this.controller.activity);
        // The table may not exist yet on first use, so it is created before the transaction
        // starts.
        table.createTableIfNotExists();
        try {
            table.beginTransaction();
            // Iterates the shared list itself; the loading flag set by save keeps search from
            // changing it during the loop.
            Iterator iterator = this.controller.results.iterator();
            while (iterator.hasNext()) {
                MapPointDetail point = (MapPointDetail) iterator.next();
                // Null text fields are stored as empty strings and zero coordinates as integer 0,
                // so no column is left null.
                ContentValues values = new ContentValues();
                if (point.getName() != null) {
                    values.put("name", point.getName());
                } else {
                    values.put("name", "");
                }
                if (point.getAddress() != null) {
                    values.put("address", point.getAddress());
                } else {
                    values.put("address", "");
                }
                if (point.getServerId() != null) {
                    Log.d("EasyMapActivity", "");
                    values.put("server_id", point.getServerId());
                } else {
                    values.put("server_id", "");
                }
                // Example: a point at 48.85 stores Double 48.85, while a map entry with no
                // position stores Integer 0.
                if (point.getLatitude() != 0) {
                    values.put("latitude", Double.valueOf(point.getLatitude()));
                } else {
                    values.put("latitude", Integer.valueOf(0));
                }
                if (point.getLongitude() != 0) {
                    values.put("longitude", Double.valueOf(point.getLongitude()));
                } else {
                    values.put("longitude", Integer.valueOf(0));
                }
                if (point.getMapId() != null) {
                    values.put("map_id", point.getMapId());
                } else {
                    values.put("map_id", "");
                }
                // The favorite flag is stored in the is_history column.
                values.put("is_history", Boolean.valueOf(point.isFavorite()));
                table.insert(values);
                values.clear();
            }
            table.setTransactionSuccessful();
        } finally {
            // If an insert throws, setTransactionSuccessful is never reached, so ending the
            // transaction here rolls back every row.
            if (table.inTransaction()) {
                table.endTransaction();
            }
        }
        // The database is closed after finally has ended the transaction.
        table.closeDatabase();
        return null;
    }

    protected void onSaveFinished(Void result) {
        // A refresh reports back to the activity. Otherwise the controller is told the list has
        // finished loading.
        if (this.refresh) {
            // onMarkersSaved lets the activity show the saved rows on the map.
            this.controller.activity.onMarkersSaved();
        } else {
            this.controller.notifyLoaded();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveMarkers((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread, so both callbacks may touch views and controller
        // state.
        onSaveFinished((Void) result);
    }

    SaveResultsTask(SearchResultsController controller, boolean refresh) {
        this.controller = controller;
        this.refresh = refresh;
    }
}
