/*
 * Reads the author table of the given database file through DbManager.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class MarkersLicense extends DbManager {

    public MarkersLicense(Context context, String dbName) {
        super(context, dbName);

    }

    @Override
    public String getCreateTable() {

        // onCreate runs this statement only when dbName is user_db.sqlite; its columns authorId,
        // author, authorUrl and license have no declared type.
        String CREATE_TABLE = "CREATE TABLE markers (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author," +
                " authorUrl, license)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "author";
    }
}
