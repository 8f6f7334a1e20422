/*
 * Maps DbManager's operations onto the markers table of the database file passed in, holding map
 * points with coordinates, map membership, location text and gallery data.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class MarkersTable extends DbManager {

    public MarkersTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {

        // latitude and longitude are FLOAT NOT NULL, so an insert missing either fails; BOOL
        // columns such as favorite and updated get numeric affinity.
        String CREATE_TABLE = "CREATE TABLE markers (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL," +
                " more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, " +
                "server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "markers";
    }

}
