/*
 * Drives the region chooser, the app id entry screen and the linked-apps list through AppHost
 * against a local GuideServer, checking what each choice writes to MyPreferencesManager. Tests
 * that need the home screen call installGuide first. It copies the server's guide database into
 * the app and rewrites its menu rows, and only then launches MainActivity, because the menu is
 * read from that file. setUp starts a fresh server for every test and tearDown stops it. The
 * offline test stops the server itself.
 */
package com.beldario.appid1400.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.network.city_changer.CityChangerService;
import com.beldario.appid1400.start.EnterAppIdActivity;
import com.beldario.appid1400.start.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import guide.server.GuideServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** The region chooser, the app id entry and the linked apps. */
@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

    /**
     * installGuide writes this address into every 'apps_relations' row of the copied database, so
     * the "More guides" and "Regions" screens get their list from it.
     */
    static final String LIST_URL = "http://mt.appserver.example/appsRelations/api/getList/module/35561/v/1/?lang=en";
    GuideServer server;
    final AppHost host = new AppHost();
    /**
     * Built on host.app, so values saved here before a launch are seen by the screens, and values
     * the screens save can be read back for the assertions.
     */
    final MyPreferencesManager preferences = new MyPreferencesManager(host.app);

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host.bindable(CityChangerService.class);
    }

    @After
    public void tearDown() {
        // offlineListShowsTheInstalledRegions stops the server and sets the field to null, so
        // there is nothing left to stop here.
        if (server != null) {
            server.stop();
        }
    }

    /** The guide's database is installed, with the home screen's rows of the two screens. */
    void installGuide() throws Exception {
        // The app looks for the guide under the name "main1400.sqlite"; getDatabasePath gives
        // where that file must sit, and its folder may not exist yet in a new test.
        File installed = host.app.getDatabasePath("main1400.sqlite");
        installed.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so installGuide may run only once per
        // test.
        Files.copy(server.databaseFile().toPath(), installed.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE main_menu SET url = ? WHERE type = 'apps_relations'", new Object[]{LIST_URL});
        // Adds a home screen row titled "Regions" with an empty url, and that row opens
        // RegionBindActivity. Its buttons_order of 30 only places it in the menu order.
        db.execSQL("INSERT INTO main_menu (title, type, url, buttons_order) VALUES ('Regions', 'easy_apps_relations', '', 30)");
        db.close();
        host.launch(MainActivity.class);
    }

    /**
     * A row counts as checked when its icon view is VISIBLE. The view is built fresh from the
     * adapter, so this works without scrolling the list.
     */
    boolean checked(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.standart_listview_item_icon).getVisibility() == View.VISIBLE;
    }

    /** The server's regions, the one around the location fix checked; a choice is stored and the start flow restarts. */
    @Test
    public void regionAroundTheLocationIsCheckedAndChosen() throws Exception {
        // 1401 is stored as chosen beforehand, so the assertion on the set after the tap shows the
        // choice is added to the set rather than replacing it.
        preferences.saveStringSet("region_click_id", new HashSet<>(Arrays.asList("1401")));
        host.locationFix(47.07, 15.44);
        installGuide();
        host.tapText("Regions");
        RegionBindActivity regions = (RegionBindActivity) host.current();
        assertTrue(AppHost.visibleTexts(regions).containsAll(Arrays.asList("Vienna", "Salzburg", "Graz", "Innsbruck")));
        ListView list = regions.listView;
        // With the fix at 47.07, 15.44, only row 2 ("Graz") is checked. Rows 0 and 3 are not, so
        // the check comes from the location and not from the stored 1401.
        assertTrue(checked(list, 2) && !checked(list, 0) && !checked(list, 3));

        host.tapRow(regions.getWindow().getDecorView(), 2);
        // Tapping row 2 stores "1402" as APP_ID and saves the region's name under a key ending in
        // that id.
        assertEquals("1402", preferences.loadStringPreferences("APP_ID"));
        assertEquals("Graz", preferences.loadStringPreferences("region_bind_activity_name_1402"));
        assertEquals(new HashSet<>(Arrays.asList("1401", "1402")), preferences.loadStringSet("region_click_id"));
        // StartActivity sits above the regions screen in host.activities, so the start flow was
        // opened after the choice.
        assertTrue(host.activities.indexOf(host.find(StartActivity.class)) > host.activities.indexOf(regions));
    }

    /** With the server down, the regions chosen before whose database and main JSON are both on the device. */
    @Test
    public void offlineListShowsTheInstalledRegions() throws Exception {
        server.stop();
        server = null;
        // The three ids are set up differently: 1401 gets both a database and a main JSON file,
        // 1402 only a database, 1403 only a JSON file. Only 1401 has both, so the list holds
        // exactly one row.
        preferences.saveStringSet("region_click_id", new HashSet<>(Arrays.asList("1401", "1402", "1403")));
        File json = new File(Environment.getExternalStorageDirectory(), "mapdata/data");
        json.mkdirs();
        for (String id : new String[]{"1401", "1402", "1403"}) {
            preferences.saveStringPreferences("region_bind_activity_name_" + id, "Region " + id);
        }
        for (String id : new String[]{"1401", "1402"}) {
            host.app.getDatabasePath("main" + id + ".sqlite").getParentFile().mkdirs();
            host.app.getDatabasePath("main" + id + ".sqlite").createNewFile();
        }
        new File(json, "main_json_1401").createNewFile();
        new File(json, "main_json_1403").createNewFile();

        RegionBindActivity regions = (RegionBindActivity) host.launch(new Intent(host.app, RegionBindActivity.class));
        assertEquals(1, regions.listView.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(regions).contains("Region 1401"));
    }

    /** The typed app id is stored and the start flow restarts. */
    @Test
    public void enteredAppIdIsStored() {
        EnterAppIdActivity entry = (EnterAppIdActivity) host.launch(new Intent(host.app, EnterAppIdActivity.class));
        ((EditText) entry.findViewById(R.id.enter_app_id_editText)).setText("1403");
        host.tap(R.id.enter_app_id_button);
        assertEquals("1403", preferences.loadStringPreferences("APP_ID"));
        assertNotNull(host.find(StartActivity.class));
    }

    /** The row's list of linked apps; an installed app opens, another one's store page. */
    @Test
    public void linkedAppOpensOrShowsItsStorePage() throws Exception {
        // Gives the package for 1402 a MAIN/LAUNCHER activity in the shadow package manager, so
        // "Graz" counts as installed and "Salzburg" (1401) does not.
        ComponentName graz = new ComponentName("com.beldario.appid1402", "com.beldario.appid1402.Start");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(graz);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(graz, launcher);
        installGuide();
        host.tapText("More guides");
        NewBindActivity apps = (NewBindActivity) host.current();
        assertTrue(AppHost.visibleTexts(apps).containsAll(Arrays.asList("Vienna", "Salzburg", "Graz", "Innsbruck")));

        host.tapRow(apps.getWindow().getDecorView(), 2);
        // The installed app is started through its launcher component, and the intent goes out of
        // the app into host.externalIntents.
        assertEquals(graz, host.externalIntents.get(host.externalIntents.size() - 1).getComponent());
        host.tapRow(apps.getWindow().getDecorView(), 1);
        // The app that is not installed gets a market URI built from its package name instead.
        assertEquals("market://details?id=com.beldario.appid1401",
                host.externalIntents.get(host.externalIntents.size() - 1).getDataString());
    }
}
