/*
 * Binds DbManager's queries to the left_menu table of the given database file; no CREATE statement
 * is supplied.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class LeftMenu extends DbManager {

	public LeftMenu(Context context, String dbName) {
		super(context, dbName);

	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "left_menu";
	}

}
