/*
 * Binds DbManager's queries to the addr_search table of the database file passed in; no CREATE
 * statement is supplied here.
 */
package com.beldario.appid1400.database;

import android.content.Context;

/**
 * AddressTable - таблица со списком адресов
 */

public class AddressTable extends DbManager {

    public AddressTable(Context context, String dbName) {
        super(context, dbName);

    }

    @Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "addr_search";
    }
}
