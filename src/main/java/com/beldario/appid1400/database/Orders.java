/*
 * Maps DbManager's operations onto the orders table of the given database file, one row per
 * ordered product.
 */
package com.beldario.appid1400.database;

import android.content.Context;

public class Orders extends DbManager {
    public Orders(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {

        // product_id and icon_url are NOT NULL; sent has no default, so it stays NULL unless the
        // insert sets it.
        String CREATE_TABLE = "CREATE TABLE orders (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , product_id INTEGER NOT NULL , icon_url " +
                " NOT NULL , amount INTEGER, product_name , price , sent BOOL)";

        return CREATE_TABLE;

    }

    @Override
    public String getTableName() {
        return "orders";
    }
}
