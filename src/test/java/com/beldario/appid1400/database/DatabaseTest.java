/*
 * Exercises the database classes straight against Robolectric's application context. One test
 * writes a user point through UserTable and reads it back by server_id. The other checks that the
 * bundled main database is absent, copies it from the assets, reopens it and reads the menu rows
 * in buttons_order. Each table object is closed once its test is done with it.
 */
package com.beldario.appid1400.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import org.robolectric.RuntimeEnvironment;
import com.beldario.appid1400.helper.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric gives each test a new application, so the database files start out empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userPointWrittenThroughUserTableIsReadBack() {
        // Another user table opens the fresh file first, so UserTable gets no onCreate of its own.
        new RouteTable(context).closeDatabase();
        UserTable userTable = new UserTable(context);
        ContentValues values = new ContentValues();
        values.put("server_id", 777);
        values.put("name", "My bench");
        values.put("address", "Park 1");
        values.put("latitude", 48.2);
        values.put("longitude", 16.3);
        values.put("favorite", 0);
        values.put("user_point", 1);
        // insert returns a positive value when the row was written.
        assertTrue(userTable.insert(values) > 0);

        SparseArray<HashMap<String, String>> rows = userTable.select(
                new String[]{"name", "address", "user_point"}, "server_id=?", new String[]{"777"});
        // select returns the matching rows indexed from 0, each a map from column name to its
        // value as a string, so user_point reads back as "1".
        assertEquals(1, rows.size());
        assertEquals("My bench", rows.get(0).get("name"));
        assertEquals("1", rows.get(0).get("user_point"));
        userTable.closeDatabase();
    }

    @Test
    public void bundledMainDatabaseIsInstalledAndMenuReadInOrder() {
        String dbName = new Settings().getDbFileName(context);
        assertEquals("main.sqlite", dbName);
        MainMenu mainMenu = new MainMenu(context, dbName);
        // Before the copy, the bundled menu table is not there. This check is made without
        // creating it.
        assertTrue(!mainMenu.isTableExistsWithoutCreating());
        mainMenu.copyDatabaseFromAsset();
        mainMenu.closeDatabase();

        // Reopened after the copy so the select reads the copied file.
        mainMenu = new MainMenu(context, dbName);
        SparseArray<HashMap<String, String>> rows = mainMenu.select(
                new String[]{"title", "type", "buttons_order"}, null, null, "buttons_order");
        assertTrue(rows.size() > 3);
        // Each buttons_order is strictly greater than the one before it, so the rows come back
        // sorted and no value repeats. The first row is the "map" entry.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(Integer.parseInt(rows.get(i - 1).get("buttons_order"))
                    < Integer.parseInt(rows.get(i).get("buttons_order")));
        }
        assertEquals("map", rows.get(0).get("type"));
        mainMenu.closeDatabase();
    }
}
