/*
 * Points DbManager's select, insert and delete calls at addr_search_virtual in the database file
 * named by dbName; it defines no CREATE statement.
 */
package com.beldario.appid1400.database;

import android.content.Context;

/**
 * AddressVirtualTable - виртуальная таблица для поиска по списку адресов
 */

public class AddressVirtualTable extends DbManager {

	public AddressVirtualTable(Context context, String dbName) {
		super(context, dbName);

	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "addr_search_virtual";
	}

}
