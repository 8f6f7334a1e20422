package com.beldario.appid1400.database;

import android.content.Context;

/**
 * FlightsCities - Список с полными названиями городов для поиска перелетов
 */

public class FlightsCities extends DbManager {

    public FlightsCities(Context context, String dbName) {
        super(context, dbName);

    }

    @Override
    public String getCreateTable() {
        // Null is allowed only while this helper is not opened on "user_db.sqlite".
        return null;
    }

    @Override
    public String getTableName() {
        return "airport";
    }

}
