/*
 * Helper for route_points in user_db.sqlite, where each row is a marker copy tied to a route by
 * route_id and ordered within it by my_order. It shares that file and Settings.USER_DB_VERSION
 * with the other user_db helpers, so its table may be built by createTableIfNotExists rather than
 * onCreate.
 */
package com.beldario.appid1400.database;

import android.content.Context;

import com.beldario.appid1400.helper.Settings;

public class RoutePointsTable extends DbManager {

    public RoutePointsTable(Context context) {

        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

    }

    /**
     * Holds the 31 column names in DDL order; select() uses them both as map keys and for
     * getColumnIndex, so a column added to the CREATE statement has to be added here too.
     */
    public static final String[] allUserColumns = {"id",
            "icon_url",
            "name",
            "latitude",
            "longitude",
            "more_info_url",
            "description",
            "favorite",
            "map_name",
            "map_id",
            "recommended",
            "user_point",
            "server_id",
            "country",
            "city",
            "address",
            "gallery",
            "gallery_author",
            "author",
            "updated",
            "tel_ext",
            "website",
            "email",
            "opening_hours",
            "descriptionUrl",
            "descriptionAuthor",
            "ratingPlus",
            "ratingMinus",
            "route_id",
            "my_order",
            "distance"};

    @Override
    public String getCreateTable() {
        // Extends UserTable's markers layout with ratingPlus, ratingMinus, route_id, my_order and
        // distance, the last stored as TEXT.
        String CREATE_TABLE = "CREATE TABLE route_points (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL," +
                " more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, " +
                "server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, " +
                "tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER," +
                "ratingMinus INTEGER, route_id INTEGER, my_order INTEGER, distance TEXT)";
        return CREATE_TABLE;
    }

    @Override
    public String getTableName() {
        return "route_points";
    }
}
