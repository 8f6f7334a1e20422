/*
 * Robolectric tests cover the side drawer of SubActivity screens and the counters behind its rate
 * prompt and interstitial ad. The first test adds left_menu rows to a temporary copy of the server
 * database and puts that copy into the server. It then runs the start flow so the app takes that
 * database, and opens MainActivity's drawer through the home menu item. The second test builds
 * WeatherActivity 21 times, reading the private interstitial field by reflection and the latest
 * dialog after each opening.
 */
package com.beldario.appid1400.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.start.MainStart;
import com.beldario.appid1400.text_module.StaticPageActivity;
import com.beldario.appid1400.weather.WeatherActivity;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The side drawer of the SubActivity screens, its rate prompt and its interstitial ad. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Only the first test starts a server, so tearDown checks it for null.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Header, the server database's left_menu rows without the types the drawer leaves out, the appended row; a row opens its screen. */
    @Test
    public void drawerRowsOpenTheirScreensWithUrlAndTitle() throws Exception {
        server = AppHost.startServer();
        // The edits go to a temporary copy so the server's own file stays as it is until
        // replaceDatabase takes the copy.
        File db = File.createTempFile("main", ".sqlite");
        Files.copy(server.databaseFile().toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase edit = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One row for each type the drawer must leave out, all with button index 0. None of their
        // names may appear in the rows read below.
        for (String type : new String[]{"map", "flights", "map_editable", "search", "routing", "link", "review"}) {
            edit.execSQL("INSERT INTO left_menu (item_name, item_type, item_url, button_index) VALUES (?, ?, 'http://x.example', 0)",
                    new Object[]{"Left out " + type, type});
        }
        // The one static row, with button index 9, which is expected after Settings.
        edit.execSQL("INSERT INTO left_menu (item_name, item_type, item_url, button_index) VALUES "
                + "('City page', 'static', 'http://guideapp.example/api/page/1', 9)");
        // The database is closed before the server takes the file, so every insert is in it.
        edit.close();
        server.replaceDatabase(db);
        host.launch(MainStart.class);
        // Up to three more settle rounds while NotificationSettingsActivity has not appeared. The
        // loop stops as soon as it is found, and after three rounds the test goes on either way.
        for (int i = 0; i < 3 && host.find(NotificationSettingsActivity.class) == null; i++) {
            host.settle(); // a slow machine: the start flow is still at work
        }

        host.launch(MainActivity.class);
        Activity main = host.tapMenuItem(android.R.id.home);
        List<String> texts = AppHost.visibleTexts(main);
        // The slice from the last photo credit to the first "Map" is the header (credit, then the
        // offline maps button text) followed by the first menu row.
        assertEquals(List.of("Photo: City guide team", "Get the city guide with offline maps", "Map"),
                texts.subList(texts.lastIndexOf("Photo: City guide team"), texts.indexOf("Map") + 1));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> rows = new ArrayList<>();
        // Position 0 is the header, so rows are read from 1, each built fresh through the adapter
        // with no view to reuse.
        for (int position = 1; position < drawer.getAdapter().getCount(); position++) {
            View row = drawer.getAdapter().getView(position, null, drawer);
            rows.add(((TextView) row.findViewById(R.id.left_menu_item_title)).getText().toString());
        }
        assertEquals(List.of("Map", "Favourites", "Promotions", "Routes", "More guides", "Add your company", "Write to us",
                "Settings", "City page", host.app.getString(R.string.disable_advertising)), rows);

        host.installViewer("market");
        host.tap(R.id.drawer_header_for_offlinemaps_button);
        // The offline maps button's intent is recorded in host.externalIntents, and the last entry
        // is the one this tap sent.
        assertEquals("market://details?id=com.example.cityguides",
                host.externalIntents.get(host.externalIntents.size() - 1).getDataString());

        // Position 9 counts the header as 0: Map 1, Favourites 2, and so on through Settings 8, so
        // 9 is "City page".
        Activity page = host.tapRow(main.getWindow().getDecorView(), 9);
        assertTrue(page instanceof StaticPageActivity);
        assertEquals("http://guideapp.example/api/page/1", page.getIntent().getStringExtra("url"));
        assertEquals("City page", page.getActionBar().getTitle());
    }

    /** Rate prompt on every 7th opening until OK; the ad on every 5th while ads are on and premium is not bought. */
    @Test
    public void openingsCountForRatePromptAndInterstitial() throws Exception {
        MyPreferencesManager preferences = new MyPreferencesManager(host.app);
        // Ads are switched on before the first opening.
        preferences.saveStringPreferences("is_show_ads", "1");
        // Empty temperature arrays are enough extras to build WeatherActivity.
        Intent intent = new Intent(host.app, WeatherActivity.class)
                .putExtra("maxTemps", new String[0]).putExtra("minTemps", new String[0]);
        // interstitial is a private field of SubActivity, so it is read by reflection.
        Field interstitial = SubActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        List<Integer> prompts = new ArrayList<>();
        List<Integer> ads = new ArrayList<>();
        for (int opening = 1; opening <= 21; opening++) {
            // From opening 12 the premium flag is set, so ads are expected at 5 and 10 but not at
            // 15 or 20.
            if (opening == 12) {
                preferences.saveIntPreferences("offline_map_access", 1);
            }
            Activity screen = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
            // Idling the main looper runs the screen's posted work before its dialog and ad are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            InterstitialAd ad = (InterstitialAd) interstitial.get(screen);
            // An opening counts as an ad opening when the field holds an ad that has not loaded
            // yet.
            if (ad != null && !ad.isLoaded()) {
                ads.add(opening);
            }
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                prompts.add(opening);
                assertEquals(host.app.getString(R.string.rate_the_app), shadowOf(dialog).getMessage().toString());
                // The first prompt is declined so that it comes back at 14. The second is
                // accepted, which ends the prompts (none at 21) and starts the store link checked
                // below.
                dialog.getButton(prompts.size() == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Each screen is finished, so every pass is a new opening.
            screen.finish();
        }
        assertEquals(List.of(7, 14), prompts);
        assertEquals(List.of(5, 10), ads);
        assertEquals("market://details?id=com.beldario.appid1400", shadowOf(host.app).getNextStartedActivity().getDataString());
        // After OK, is_need_ask_rate_app holds a non-zero value.
        assertFalse(preferences.loadIntPreferences("is_need_ask_rate_app") == 0);
    }
}
