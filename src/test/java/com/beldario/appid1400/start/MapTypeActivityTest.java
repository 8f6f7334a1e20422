/*
 * Robolectric tests open MapTypeActivity as a user who has not chosen a map type yet and check
 * where each choice leads. chooser starts the server, runs the start flow once so the main JSON's
 * offline-map settings are stored, resets the stored type to 0, then launches the chooser. The
 * vector test checks the size shown, the extracted map file, the stored type and the network types
 * of the queued download; the raster test checks that it goes straight on. tearDown stops the
 * server chooser started.
 */
package com.beldario.appid1400.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapTypeActivityTest {

    GuideServer server;
    final AppHost host = new AppHost();
    MyPreferencesManager preferences;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The chooser, as a user who has not chosen a map type yet sees it (nothing in the app starts it,
     * and the start flow sets the type): the offline maps' settings come from the server's main JSON.
     */
    Activity chooser() throws Exception {
        server = AppHost.startServer();
        // The first launch is finished at once; it runs only to store the server's settings.
        host.launch(MainStart.class).finish();
        preferences = new MyPreferencesManager(host.app);
        // 0 makes the app see no chosen map type.
        preferences.saveIntPreferences("map_setting_type_user", 0);
        return host.launch(MapTypeActivity.class);
    }

    /**
     * The vector map, with the size of the file it downloads; its download is offered, and
     * taken it lands unzipped where the vector map reads it; then on to the notification settings.
     */
    @Test
    public void vectorChoiceDownloadsTheVectorMapThenGoesOn() throws Exception {
        Activity chooser = chooser();
        // Bytes to Mb through two divisions by 1024; for example, 5,242,880 bytes shows as "5.00".
        double megabytes = Long.parseLong(preferences.loadStringPreferences("offline_map_file_size_v2")) / 1024f / 1024f;
        assertTrue(AppHost.visibleTexts(chooser).contains(chooser.getString(R.string.map_type_size) + String.format("%.2f", megabytes) + " Mb"));

        host.tap(R.id.map_type_vector_select);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.settle() instanceof NotificationSettingsActivity);
        // The vector choice stores 2 here, the raster one stores 1 below.
        assertEquals(2, preferences.loadIntPreferences("map_setting_type_user"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mobotex/vienna-gh/vienna.map").isFile());
        // offered without asking for Wi-Fi: any network may carry it
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id of the queued vector download, as the app saved it.
        long id = preferences.loadLongPreferences("download_helper_enqueue_vector");
        // ~0 is -1 with all bits set, so every network type flag is allowed.
        assertEquals(~0, shadowOf(shadowOf(downloads).getRequest(id)).getAllowedNetworkTypes());
    }

    /** The raster map: chosen without a download offer, then on. */
    @Test
    public void rasterChoiceGoesOnToTheNotificationSettings() throws Exception {
        chooser();
        assertTrue(host.tap(R.id.map_type_rast_select) instanceof NotificationSettingsActivity);
        assertEquals(1, preferences.loadIntPreferences("map_setting_type_user"));
    }
}
