/*
 * Helper for easy_search in user_db.sqlite, holding search entries with name, address, server id,
 * coordinates, map id and an is_history flag per row.
 */
package com.beldario.appid1400.database;

import android.content.Context;

import com.beldario.appid1400.helper.Settings;

public class EasySearchTable extends DbManager {

    /**
     * Eight names in DDL order for select(); all except _id are NOT NULL, so an insert without
     * is_history fails.
     */
    public final String[] ALL_COLUMNS = {

            "_id",
            "name",
            "address",
            "server_id",
            "latitude",
            "longitude",
            "map_id",
            "is_history"

    };


	public EasySearchTable(Context context) {

		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

	}

	@Override
	public String getCreateTable() {

        String CREATE_TABLE = "CREATE TABLE easy_search (_id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, is_history BOOL NOT NULL)";

        return CREATE_TABLE;
	}

	@Override
	public String getTableName() {
        return "easy_search";
	}
}
