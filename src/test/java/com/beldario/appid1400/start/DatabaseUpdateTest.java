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
     * J03: Settings' "update database" row restarts the start flow, which offers the server's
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
        favourite.put("server_id", 5003);
        favourite.put("favorite", 1);
        UserTable userTable = new UserTable(host.app);
        userTable.insert(favourite);
        userTable.closeDatabase();

        new IntentChooser(host.current(), "settings", "", "Settings");
        host.settle();
        assertTrue(host.tap(R.id.settings_update_db) instanceof StartActivity);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.start_have_update), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.settle() instanceof EasyMapActivity);
        assertEquals(2, server.requests().stream().filter(request -> request.endsWith(GuideServer.DB_PATH)).count());
        assertEquals(server.databaseHash(), new MyPreferencesManager(host.app).loadStringPreferences("sqlite_hash_1400"));
        MarkersTable markers = new MarkersTable(host.app, "main1400.sqlite");
        assertEquals("1", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"5003"}).get(0).get("favorite"));
        markers.closeDatabase();
    }
}
