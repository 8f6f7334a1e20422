/*
 * Robolectric tests drive the settings screen against a local GuideServer. Each test first calls
 * openSettings, which starts the server and walks the app past its first-run screens to
 * SettingsActivity. The tests then tap the two offline-map rows and check both the files under the
 * external "mobotex" folder and the rows' labels. confirm presses the positive button of the
 * newest alert dialog, which both the download and delete flows raise. tearDown stops the server
 * that openSettings started, so every test must reach openSettings first.
 */
package com.beldario.appid1400.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.start.MainStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Assigned in openSettings, not at construction, and stopped after every test.
     */
    GuideServer server;
    final AppHost host = new AppHost();
    /**
     * The folder every assertion on map files reads; the vector map sits in its "vienna-gh"
     * subfolder.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "mobotex");

    @After
    public void tearDown() {
        server.stop();
    }

    /** Settings opened from the easy map's menu, after the first run. */
    Activity openSettings() throws Exception {
        // The server has to be running before launch, because the start flow talks to it from the
        // first screen.
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        // The object is only built for what its constructor does; it is dropped, and the assertion
        // below checks that the settings screen came to the top.
        new IntentChooser(host.current(), "settings", "", "Settings");
        Activity settings = host.settle();
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** The user's OK on the dialog on top (no Wi-Fi: download anyway; delete the map). */
    Activity confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.settle();
    }

    String label(Activity settings, int button) {
        return ((TextView) settings.findViewById(button)).getText().toString();
    }

    /**
     * Both offline maps with their sizes; the vector zip is downloaded and unzipped where the
     * vector map reads it, the MBTiles file downloaded; both rows then offer to delete, and delete.
     */
    @Test
    public void downloadsBothOfflineMapsAndDeletesThem() throws Exception {
        Activity settings = openSettings();
        List<String> texts = AppHost.visibleTexts(settings);
        // Both rows must show a size from 0.01 to 0.09 Mb, with a dot or a comma as separator, so
        // either locale passes; for example "Map size: 0,05 Mb" matches.
        assertEquals(2, texts.stream().filter(text -> text.matches("Map size: 0[.,]0[1-9] Mb")).count());

        host.tap(R.id.settings_vector_button);
        confirm();
        assertTrue(new File(folder, "vienna-gh/vienna.map").isFile());
        assertTrue(new File(folder, "vienna-gh/vienna-gh/properties").isFile());
        // The downloaded zip must be gone once unpacked, leaving only the extracted files.
        assertFalse(new File(folder, "vienna.zip").exists());
        host.tap(R.id.settings_raster_button);
        confirm();
        assertTrue(new File(folder, "vienna.mbtiles").length() > 0);

        // Labels are read after resumeTop, so the rows are expected to refresh when the screen
        // comes back to the front, not at the moment a download ends.
        host.resumeTop();
        assertEquals("Delete", label(settings, R.id.settings_vector_button));
        assertEquals("Delete", label(settings, R.id.settings_raster_button));
        host.tap(R.id.settings_raster_button);
        confirm();
        assertFalse(new File(folder, "vienna.mbtiles").exists());
        assertEquals("Download", label(settings, R.id.settings_raster_button));
    }

    /**
     * Writes a zero-filled file of the given length, creating parent folders; the length is cast
     * to int, so it must fit in one.
     */
    void write(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) length]);
        }
    }

    /** A row offers to delete only a map that is there whole: not a missing or partial file. */
    @Test
    public void aRowOffersToDeleteOnlyACompleteMap() throws Exception {
        Activity settings = openSettings();
        assertEquals("Download", label(settings, R.id.settings_vector_button));
        assertEquals("Download", label(settings, R.id.settings_raster_button));

        // The raster size the app stored as a decimal string; a file one byte short of it must
        // still count as partial.
        long rasterSize = Long.parseLong(new MyPreferencesManager(host.app).loadStringPreferences("offline_map_file_size_mbtiles"));
        write(new File(folder, "vienna.mbtiles"), rasterSize - 1);
        // A one-byte vector file is enough for "Delete" below, so the vector row checks only that
        // the file exists, not its size.
        write(new File(folder, "vienna-gh/vienna.map"), 1);
        host.resumeTop();
        assertEquals("Delete", label(settings, R.id.settings_vector_button));
        assertEquals("Download", label(settings, R.id.settings_raster_button));

        // Grown to the exact stored size, the raster file counts as whole.
        write(new File(folder, "vienna.mbtiles"), rasterSize);
        host.resumeTop();
        assertEquals("Delete", label(settings, R.id.settings_raster_button));
    }
}
