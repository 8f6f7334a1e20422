/*
 * Helper for the invitation table in user_db.sqlite, where each row carries a text, picture URL,
 * contact phone and name, and a map location.
 */
package com.beldario.appid1400.database;

import android.content.Context;

import com.beldario.appid1400.helper.Settings;

public class InvitationTable extends DbManager {

    /**
     * Nine names in the same order as the DDL, for use with select(); all eight non-key columns
     * are NOT NULL, so an insert lacking any of them gives -1 from insert().
     */
    public final String[] ALL_COLUMNS = {
            "_id",
            "text",
            "server_id",
            "pic_url",
            "phone",
            "name",
            "latitude",
            "longitude",
            "map_id"
    };


    public InvitationTable(Context context) {

        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

    }

    @Override
    public String getCreateTable() {

        String CREATE_TABLE = "CREATE TABLE invitation (_id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , text TEXT NOT NULL , server_id TEXT NOT NULL , pic_url TEXT NOT NULL," +
                " phone TEXT NOT NULL, name TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL)";

        return CREATE_TABLE;
    }

    @Override
    public String getTableName() {
        return "invitation";
    }
}
