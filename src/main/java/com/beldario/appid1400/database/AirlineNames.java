/*
 * Binds DbManager's generic queries to the airport_name table of the chosen database file, which
 * this class never creates itself.
 */
package com.beldario.appid1400.database;

import android.content.Context;

/**
 * AirlineNames - Список с полными названиями авиакомпаний
 */

public class AirlineNames extends DbManager {

	public AirlineNames(Context context, String dbName) {
		super(context, dbName);

	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "airport_name";
	}

}
