/*
 * Maps DbManager's operations onto the main_menu table of the database file passed in.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class MainMenu extends DbManager {
    public MainMenu(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {

        // Most columns carry no declared type, so SQLite keeps whatever value type is inserted;
        // buttons_order and button_id are INTEGER.
        String CREATE_TABLE = "CREATE TABLE main_menu (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "main_menu";
    }
}
