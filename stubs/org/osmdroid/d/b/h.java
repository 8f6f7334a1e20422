// Stand-in, shortened name of osmdroid 4's MBTilesFileArchive: an MBTiles file (an SQLite database
// of tiles) opened read-only. Only a(File) (getDatabaseFileArchive) is called by this app; the
// stand-in map view draws no tiles, so none are read.
package org.osmdroid.d.b;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class h implements e_2 {

    private final SQLiteDatabase database;

    private h(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens the file read-only; an unreadable file throws SQLiteException. */
    public static h a(File file) {
        return new h(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY));
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public String toString() {
        return "MBTiles archive " + database.getPath();
    }
}
