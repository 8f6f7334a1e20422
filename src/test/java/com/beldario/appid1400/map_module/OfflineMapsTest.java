/*
 * Drives the easy map's offline tab through MapUser against the test server. The server key
 * "is_offline_map_paid" decides whether the tab brings the buy dialog or the downloads.
 * freeOfflineMaps puts "0" before the first start. The tests then tap a download button, accept
 * the no-Wi-Fi prompt through download, and check the files on external storage, the download
 * toolbars and the map's layers or overlays. Each test has its own MapUser, whose server is
 * stopped in tearDown.
 */
package com.beldario.appid1400.map_module;

import static com.beldario.appid1400.map_module.MapUser.dialogMessage;
import static com.beldario.appid1400.map_module.MapUser.infoWindowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The offline maps on the easy map, as the paid access and the buy dialog let them through. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

    /**
     * JUnit makes one instance per test method, so each test gets a new user, host and server.
     */
    final MapUser user = new MapUser();
    /**
     * The same host the user drives, so direct taps here and the user's helpers act on one app.
     */
    final AppHost host = user.host;

    /**
     * Runs even after a failed assertion, so no server outlives its test.
     */
    @After
    public void tearDown() {
        user.stop();
    }

    /** The easy map on "Sights", offline maps free (is_offline_map_paid "0"). */
    EasyMapActivity freeOfflineMaps() throws Exception {
        // Put before startAt, which reuses this server, so the very first start already sees the
        // maps as free.
        user.server().put("is_offline_map_paid", "0");
        EasyMapActivity easyMap = user.startAt(48.2082, 16.3738);
        // Row 2 is Sights; the marker lists and info-window texts below expect that category.
        user.chooseCategory(2);
        return easyMap;
    }

    /** The download button's tap; without Wi-Fi the user agrees to the mobile network. */
    void download(int buttonId) {
        host.tap(buttonId);
        // The tap must raise the no-Wi-Fi message; the positive button confirmed next is the one
        // that lets the download use the mobile network.
        assertEquals(host.app.getString(R.string.default_no_wifi), dialogMessage());
        user.confirm();
    }

    /** Unpaid (the billing stand-in answers "not paid"): the offline tab brings the buy dialog and the online map stays. */
    @Test
    public void withoutAccessTheOfflineTabOffersThePurchase() throws Exception {
        // No free-maps key is put here, so access depends on what the server answers by default.
        EasyMapActivity easyMap = user.startAt(48.2082, 16.3738);
        host.tap(R.id.map_activity_tab_offline);

        // Only the start is compared, because the message goes on after the premium text.
        assertTrue(dialogMessage().startsWith(host.app.getString(R.string.but_premium_you_will_get)));
        // While the buy dialog is up the screen keeps the online map and no vector fragment
        // exists.
        assertEquals("online_map", easyMap.mapTrigger);
        assertNotNull(easyMap.onlineMapFragment);
        assertNull(easyMap.vectorMapFragment);
        // Agreeing to buy does not grant access: the check stays false and still no vector
        // fragment is made.
        user.confirm(); // "buy"
        assertFalse(easyMap.checkOfflineAccess());
        assertNull(easyMap.vectorMapFragment);
    }

    /** The vector map: its zip downloaded and unzipped, the map file drawn with the category's markers. */
    @Test
    public void vectorMapIsDownloadedUnzippedAndShownWithItsMarkers() throws Exception {
        EasyMapActivity easyMap = freeOfflineMaps();
        host.tap(R.id.map_activity_tab_offline);
        VectorMapFragment vector = easyMap.vectorMapFragment;
        // A visible toolbar means the map file is not there yet.
        assertEquals(View.VISIBLE, vector.downloadToolbar.getVisibility());

        download(R.id.map_osm_fragment_vector_download);
        // The fragment is read again after the download rather than reusing the reference taken
        // before it.
        vector = easyMap.vectorMapFragment;
        assertTrue(easyMap.getVectorMapFile().isFile());
        // The file is present and the zip is gone, so the unzip step ran and removed its input.
        assertFalse(easyMap.getVectorMapZip().exists());
        assertEquals(View.GONE, vector.downloadToolbar.getVisibility());
        List<Layer> layers = new ArrayList<>();
        // Copied into a list so the bottom layer can be checked by index.
        for (Layer layer : vector.mapView.getLayerManager().getLayers()) {
            layers.add(layer);
        }
        // Index 0 is the bottom layer, so the tile renderer is drawn under the markers.
        assertTrue(layers.get(0) instanceof org.mapsforge.map.layer.renderer.TileRendererLayer);
        List<String> markers = new ArrayList<>();
        for (Layer layer : layers) {
            // Only PointMarker layers count, whatever else the layer manager holds.
            if (layer instanceof PointMarker) {
                markers.add(layer.getPosition().latitude + ", " + layer.getPosition().longitude);
            }
        }
        // The three Sights markers in layer order, formatted as doubles; 48.2030 appears as
        // "48.203".
        assertEquals(Arrays.asList("48.2105, 16.3705", "48.2085, 16.3731", "48.203, 16.369"), markers);

        // A tap exactly on the third marker's position opens its info window.
        vector.mapView.performTap(new LatLong(48.203, 16.369));
        assertEquals(Arrays.asList("Opera House", "Sights", "48.203, 16.369"), infoWindowTexts(easyMap));
        // A long press on an empty spot stores a user point. Its name is the position with four
        // decimals, and the window shows that name, an empty type and the position in default
        // double format, e.g. 48.2 rather than 48.2000.
        vector.mapView.performLongPress(new LatLong(48.2, 16.36));
        UserTable users = new UserTable(host.app);
        // Selects the name column of rows whose user_point is "1".
        SparseArray<HashMap<String, String>> points = users.select(new String[]{"name"}, "user_point=?", new String[]{"1"});
        // Closed before the assertions, so a failing assertion leaves no database open.
        users.closeDatabase();
        assertEquals("48.2000, 16.3600", points.get(0).get("name"));
        assertEquals(Arrays.asList("48.2000, 16.3600", "", "48.2, 16.36"), infoWindowTexts(easyMap));
    }

    /**
     * The raster map: chosen in the settings, its MBTiles file downloaded (the first try given up at
     * the Wi-Fi prompt) and shown, at the same zoom each time the screen comes back; its map-type
     * dialog goes back to vector.
     */
    @Test
    public void rasterMapIsDownloadedAndShownAndTheMapTypeDialogSwitches() throws Exception {
        EasyMapActivity easyMap = freeOfflineMaps();
        host.tap(R.id.map_activity_tab_offline);
        // The settings dialog's row 0 opens a second dialog, the map-type choice.
        host.tap(R.id.easy_map_settings_button);
        // Kept because the type dialog becomes the latest and the settings dialog must be
        // dismissed afterwards.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        host.tapRow(settings.getWindow().getDecorView(), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // raster
        user.confirm();
        // After the type is confirmed, the settings dialog is closed by hand, and settling lets
        // the raster fragment be created.
        settings.dismiss();
        host.settle();
        RasterMapFragment raster = easyMap.rasterMapFragment;
        // A visible raster toolbar means no MBTiles file has been downloaded yet.
        assertEquals(View.VISIBLE, raster.downloadToolbar.getVisibility());

        host.tap(R.id.map_osm_fragment_raster_download);
        // The first try answers the Wi-Fi prompt with the negative button, so nothing is
        // downloaded; the second try, through download, confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        download(R.id.map_osm_fragment_raster_download);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "mobotex/vienna.mbtiles").isFile());
        assertEquals(View.GONE, raster.downloadToolbar.getVisibility());
        // The zoom is recorded before two resumes; it is compared once the map-type dialog is
        // open, so coming back must not change it.
        int zoom = raster.mapView.getZoomLevel();
        host.resumeTop();
        host.resumeTop();
        List<DroidMarker> markers = new ArrayList<>();
        // Only DroidMarker overlays are collected, leaving out the map's other overlays.
        for (Object overlay : raster.mapView.getOverlays()) {
            if (overlay instanceof DroidMarker) {
                markers.add((DroidMarker) overlay);
            }
        }
        // The same three Sights as on the vector map; index 2 opens the window with the third
        // one's texts.
        assertEquals(3, markers.size());
        raster.mapView.performMarkerClick(markers.get(2));
        assertEquals(Arrays.asList("Opera House", "Sights", "48.203, 16.369"), infoWindowTexts(easyMap));

        // Tapping the raster layout frame opens the map-type dialog.
        host.tap(R.id.map_osm_fragment_raster_layout_frame);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(zoom, raster.mapView.getZoomLevel());
        // The preference holds a byte count; dividing by 1048576 (1024 × 1024) gives megabytes
        // with two decimals, e.g. "3145728" gives "3.00".
        String vectorSize = String.format("%.2f", Float.parseFloat(easyMap.myPreferencesManager.loadStringPreferences("offline_map_file_size_v2")) / 1048576);
        // The label must match exactly, including the spaces around the brackets and after "Mb".
        assertEquals(host.app.getString(R.string.map_settings_type_vector) + " ( " + vectorSize + " Mb ) ",
                types.getListView().getAdapter().getItem(1));
        // Item 1 is vector; confirming removes the raster fragment and creates the vector one.
        shadowOf(types).clickOnItem(1);
        user.confirm();
        assertNull(easyMap.rasterMapFragment);
        assertNotNull(easyMap.vectorMapFragment);
    }
}
