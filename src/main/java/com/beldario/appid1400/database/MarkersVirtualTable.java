/*
 * Manages markers_virtual, an FTS4 full-text index over marker names with coordinates and
 * server_id, filled by copying rows from the markers table of the same database file.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {

    public MarkersVirtualTable(Context context, String dbName) {
        super(context, dbName);

    }

    @Override
    public String getCreateTable() {

        // The unicode61 tokenizer folds case beyond ASCII; IF NOT EXISTS makes a repeated onCreate
        // harmless.
        String CREATE_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (name NOT NULL, " +
                "latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER," +
                " tokenize=unicode61)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "markers_virtual";
    }

    public void insertDataToVirtualTable(){

        // Each call appends all current markers rows, so a second call without delete() first
        // leaves duplicates.
        String INSERT_DATA = "INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude," +
                " longitude, server_id FROM markers";

        db.execSQL(INSERT_DATA);

    }

}
