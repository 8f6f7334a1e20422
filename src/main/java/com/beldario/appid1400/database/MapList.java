/*
 * Maps DbManager's operations onto map_list, one row per map with its numeric map_id, name and
 * icon.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class MapList extends DbManager {
    public MapList(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {

        // id is a separate autoincrement key, so duplicate map_id values are not rejected.
        String CREATE_TABLE = "CREATE TABLE map_list (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , map_id INTEGER , map_name TEXT, map_icon TEXT)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "map_list";
    }
}
