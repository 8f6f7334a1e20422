/*
 * Helper for easy_search_history in user_db.sqlite, storing past search picks with name, address,
 * server id, coordinates and map id.
 */
package com.beldario.appid1400.database;

import android.content.Context;

import com.beldario.appid1400.helper.Settings;

public class EasySearchHistoryTable extends DbManager {

	/**
	 * Seven names in DDL order for select(); every column except _id is NOT NULL, so inserts must
	 * set all six.
	 */
	public final String[] ALL_COLUMNS = {

			"_id",
			"name",
			"address",
			"server_id",
			"latitude",
			"longitude",
			"map_id"

	};


	public EasySearchHistoryTable(Context context) {

		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

	}

	@Override
	public String getCreateTable() {

        String CREATE_TABLE = "CREATE TABLE easy_search_history (_id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL)";

        return CREATE_TABLE;
	}

	@Override
	public String getTableName() {
        return "easy_search_history";
	}
}
