/*
 * Helper for the route table in user_db.sqlite, one row per named route with a type and an app_id.
 */
package com.beldario.appid1400.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldario.appid1400.helper.Settings;

public class RouteTable extends DbManager {

    public RouteTable(Context context) {

        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

    }

    @Override
    public String getCreateTable() {

        String CREATE_TABLE = "CREATE TABLE route (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , type TEXT NOT NULL, app_id INTEGER NOT NULL)";
        return CREATE_TABLE;
    }

    @Override
    public String getTableName() {
        return "route";
    }

    /**
     * Replaces the inherited drop-and-recreate upgrade, so existing routes survive and only app_id
     * is added with default 0.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newver) {

        Log.d(LOG_TAG, "onUpgrade() called. Old version = " + old + ", new version = " + newver);
        // New tables already get app_id from getCreateTable; this branch adds it to tables built
        // before it existed.
        if (newver > old) {
            db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
        }

    }

}
