/*
 * Robolectric tests of the start flow: each launches MainStart through an AppHost, sometimes
 * against a GuideServer started for the test, then checks which activity is current, which
 * database file was installed and which hash is stored in preferences. The cases are a fresh
 * download, no server, a failed download, a language with no bundled asset, an unchanged hash, and
 * a changed hash that brings an update offer. tearDown stops any server a test started and
 * restores the default Locale, because Locale is process-wide and one test switches it to German.
 */
package com.beldario.appid1400.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Stays null in tests that run without a server, which is why tearDown checks it before
     * stopping.
     */
    GuideServer server;
    final AppHost host = new AppHost();
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        Locale.setDefault(locale);
    }

    File installedDb() {
        // The file for the downloaded database; the bundled fallback is checked under main.sqlite
        // instead.
        return host.app.getDatabasePath("main1400.sqlite");
    }

    String storedHash() {
        // The hash saved under sqlite_hash_1400, compared with the server's databaseHash() to tell
        // whether the installed file is the one the server serves.
        return new MyPreferencesManager(host.app).loadStringPreferences("sqlite_hash_1400");
    }

    /** The server's database is downloaded, installed, and the easy map lists its points. */
    @Test
    public void launchDownloadsAndInstallsTheServersDatabase() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);

        assertTrue(host.current() instanceof NotificationSettingsActivity);
        assertTrue(installedDb().length() > 0);
        assertEquals(server.databaseHash(), storedHash());
        // The request log is matched as one string of method, host and path.
        assertTrue(server.requests().contains("GET api.guideapp.example" + GuideServer.DB_PATH));
        assertEquals(0xFFB71C1C, new com.beldario.appid1400.helper.ColorsManager(host.app).getTitleColor());

        host.tap(R.id.invitation_next_button);
        assertNotNull(host.find(EasyMapActivity.class));
        host.tap(R.id.tip_three_tab_button);
        host.tap(R.id.easy_map_categories_button);
        // Picks row 0 of the newest AlertDialog, the one the categories button opened, before
        // switching to the list tab.
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 0);
        host.tap(R.id.map_activity_tab_list);
        assertTrue(AppHost.visibleTexts(host.find(EasyMapActivity.class)).contains("Hotel Ring"));
    }

    /** With the server down the bundled database is installed; a second start launches on it. */
    @Test
    public void launchWithoutServerUsesBundledDatabaseThenTheInstalledOne() {
        host.launch(MainStart.class);
        assertTrue(host.current() instanceof NotificationSettingsActivity);
        assertTrue(host.app.getDatabasePath("main.sqlite").length() > 0);

        // Finishing the first activity before the second launch makes that launch start from what
        // the first one installed.
        host.current().finish();
        host.launch(MainStart.class);
        assertTrue(host.current() instanceof NotificationSettingsActivity);
    }

    /** The database download fails: the bundled database is installed, and its progress no longer polled. */
    @Test
    public void failedDownloadLaunchesOnTheBundledDatabase() throws Exception {
        server = AppHost.startServer();
        // Only the database path is rerouted, to a 404 with an empty body, so the failure is in
        // the download itself.
        server.route(GuideServer.DB_PATH, exchange -> GuideServer.send(exchange, 404, "text/plain", new byte[0]));
        host.launch(MainStart.class);
        assertTrue(host.current() instanceof NotificationSettingsActivity);
        assertTrue(host.app.getDatabasePath("main.sqlite").length() > 0);
        // The StartActivity's download thread; a join with a 5 s limit followed by isAlive() being
        // false shows its polling stopped after the failure instead of running on.
        Thread polling = host.find(StartActivity.class).downloadThread;
        polling.join(5000);
        assertFalse(polling.isAlive());
    }

    /** With neither a database nor an asset for the language, the installation error. */
    @Test
    public void launchWithoutServerOrAssetShowsInstallationError() {
        // German is used as a language with no bundled database asset; tearDown resets the
        // default.
        Locale.setDefault(Locale.GERMAN);
        host.launch(MainStart.class);
        assertTrue(host.current() instanceof StartActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.installation_error),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    /** Hash unchanged: the next start launches on the installed database without a download. */
    @Test
    public void unchangedHashLaunchesWithoutDownload() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.current().finish();
        // Clearing the log leaves only the second launch's requests, so the missing database GET
        // refers to that launch alone.
        server.clearRequests();

        host.launch(MainStart.class);
        assertTrue(host.current() instanceof NotificationSettingsActivity);
        assertFalse(server.requests().contains("GET api.guideapp.example" + GuideServer.DB_PATH));
    }

    /** Hash changed: the offer; "download" installs the new database and stores its hash. */
    @Test
    public void changedHashOffersTheNewDatabase() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.current().finish();
        // Kept to show that the offer by itself does not store a new hash.
        String oldHash = storedHash();

        // A copy of the served database with one extra main_menu row gives the server a different
        // file, hence a different hash, and a row that proves later which file was installed.
        File newDb = File.createTempFile("main", ".sqlite");
        Files.copy(server.databaseFile().toPath(), newDb.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase edit = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        edit.execSQL("INSERT INTO main_menu (title, type, url, buttons_order) VALUES ('New guide page', 'static', '', 99)");
        edit.close();
        server.replaceDatabase(newDb);

        host.launch(MainStart.class);
        assertTrue(host.current() instanceof StartActivity);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.start_have_update),
                org.robolectric.Shadows.shadowOf(offer).getMessage().toString());
        assertEquals(oldHash, storedHash());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the download and install finish before the stored hash and the menu rows are read.
        host.settle();
        assertEquals(server.databaseHash(), storedHash());
        MainMenu menu = new MainMenu(host.app, "main1400.sqlite");
        assertEquals(1, menu.select(new String[]{"id"}, "title=?", new String[]{"New guide page"}).size());
        menu.closeDatabase();
        assertTrue(host.current() instanceof NotificationSettingsActivity);
    }
}
