/*
 * Binds DbManager's queries to the version table of the database file passed in; no CREATE
 * statement is supplied, so only an existing table is read.
 */
package com.beldario.appid1400.database;

import android.content.Context;

/**
 * VersionTable - таблица, в которой хранится версия загруженной БД
 */

public class VersionTable extends DbManager{

    public VersionTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "version";
    }

}
