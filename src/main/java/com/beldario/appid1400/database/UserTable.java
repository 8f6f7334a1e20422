/*
 * Helper for the user's own markers table inside user_db.sqlite, kept apart from the markers table
 * MarkersTable reads from another database file. Its layout adds tel_ext, website, email,
 * opening_hours, descriptionUrl and descriptionAuthor to the MarkersTable columns.
 */
package com.beldario.appid1400.database;

import android.content.Context;

import com.beldario.appid1400.helper.Settings;

public class UserTable extends DbManager {

    /**
     * Lists all 26 columns in DDL order for select(), which reads each by name with
     * getColumnIndex.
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
            "descriptionAuthor"};


    public UserTable(Context context) {

        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);

    }

    @Override
    public String getCreateTable() {

        // On upgrade the inherited onUpgrade drops this table and recreates it empty.
        String CREATE_TABLE = "CREATE TABLE markers (id INTEGER PRIMARY KEY " +
                " AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, longitude FLOAT NOT NULL," +
                " more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, " +
                "server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, " +
                "tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER)";

        return CREATE_TABLE;
    }

    @Override
    public String getTableName() {
        return "markers";
    }
}
