/*
 * Robolectric tests check how the app offers and installs the server's SQLite database again. One
 * test reaches the offer from the settings' "update database" row and checks that a favourite
 * stored before the update is still flagged in the new markers table. The other two first run the
 * app once, then give the server a changed copy of its database through
 * startOnceThenServeNewDatabase. offersShown then counts the update offers shown across the whole
 * run, to prove the offer appears once whether it comes late from the easy map or is cancelled on
 * the start screen. tearDown stops the server each test started.
 */
package com.beldario.appid1400.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import guide.server.GuideServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Settings' "update database" row restarts the start flow, which offers the server's
     * database; "download" installs it again and the user's favourites stay marked in it.
     */
    @Test
    public void settingsUpdateRowReinstallsTheDatabaseKeepingFavourites() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        ContentValues favourite = new ContentValues();
        favourite.put("name", "Opera House");
        favourite.put("latitude", 48.2030);
        favourite.put("longitude", 16.3690);
        // The server id of a marker in the server's database, so the favourite flag can be looked
        // up there after the reinstall.
        favourite.put("server_id", 5003);
        favourite.put("favorite", 1);
        UserTable userTable = new UserTable(host.app);
        userTable.insert(favourite);
        userTable.closeDatabase();

        new IntentChooser(host.current(), "settings", "", "Settings");
        host.settle();
        // The update row goes back to the start screen, which raises the offer.
        assertTrue(host.tap(R.id.settings_update_db) instanceof StartActivity);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.start_have_update), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.settle() instanceof EasyMapActivity);
        // The database file is fetched twice: once by the first start and once by the reinstall.
        assertEquals(2, server.requests().stream().filter(request -> request.endsWith(GuideServer.DB_PATH)).count());
        // The stored hash must now match the server's, so no further offer follows.
        assertEquals(server.databaseHash(), new MyPreferencesManager(host.app).loadStringPreferences("sqlite_hash_1400"));
        MarkersTable markers = new MarkersTable(host.app, "main1400.sqlite");
        // The flag is read from the marker with that server id in the installed file.
        assertEquals("1", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"5003"}).get(0).get("favorite"));
        markers.closeDatabase();
    }

    /** A first start past the easy map's tip; then the server has a new database (one more menu row). */
    void startOnceThenServeNewDatabase() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        // The easy map is closed, so the next launch goes through the start flow again.
        host.current().finish();
        // createTempFile already makes an empty file, which is why the copy must replace it.
        File newDb = File.createTempFile("main", ".sqlite");
        Files.copy(server.databaseFile().toPath(), newDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase edit = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One extra menu row changes the served file while leaving the original untouched.
        edit.execSQL("INSERT INTO main_menu (title, type, url, buttons_order) VALUES ('New guide page', 'static', '', 99)");
        edit.close();
        server.replaceDatabase(newDb);
    }

    long offersShown() {
        // Counts every dialog shown so far whose message is the update offer; String.valueOf turns
        // a null message into a string that never matches.
        return ShadowAlertDialog.getShownDialogs().stream().filter(dialog -> host.app.getString(R.string.start_have_update)
                .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count();
    }

    /**
     * A new hash in a main JSON that arrives after the start timer has launched the app:
     * one offer, on the easy map; "download" installs the new database without asking again.
     */
    @Test
    public void lateMainJsonIsOfferedOnceByTheEasyMap() throws Exception {
        startOnceThenServeNewDatabase();
        server.action("getMainMenu", exchange -> {
            try {
                // The main JSON is held back for three seconds, so it arrives only after the app
                // has moved past the start screen.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            GuideServer.sendJson(exchange, 200, server.mainJson("1400", "en"));
        });

        assertTrue(host.launch(MainStart.class) instanceof EasyMapActivity);
        // The late answer raises exactly one offer, and it is on the easy map.
        assertEquals(1, offersShown());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.settle() instanceof EasyMapActivity);
        // Accepting installs the database without raising the offer a second time.
        assertEquals(1, offersShown());
        assertEquals(server.databaseHash(), new MyPreferencesManager(host.app).loadStringPreferences("sqlite_hash_1400"));
    }

    /** "Cancel" on the start screen's offer launches the app, and the easy map does not ask again. */
    @Test
    public void cancelledOfferIsNotRepeatedByTheEasyMap() throws Exception {
        startOnceThenServeNewDatabase();

        // Without the delay the offer is raised on the start screen.
        assertTrue(host.launch(MainStart.class) instanceof StartActivity);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.settle() instanceof EasyMapActivity);
        // The count stays at one: the easy map does not offer the database the start screen just
        // showed.
        assertEquals(1, offersShown());
    }
}
