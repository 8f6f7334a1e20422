// Stand-in for osmdroid 4's MBTilesFileArchive: an MBTiles file (an SQLite database of tiles)
// opened read-only. Only getDatabaseFileArchive(File) is called by this app; the stand-in map view
// draws no tiles, so none are read.
package org.osmdroid.tileprovider.modules;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class MBTilesFileArchive implements IArchiveFile {

    private final SQLiteDatabase database;

    private MBTilesFileArchive(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens the file read-only; an unreadable file throws SQLiteException. */
    public static MBTilesFileArchive getDatabaseFileArchive(File file) {
        return new MBTilesFileArchive(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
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
