/*
 * Holds the state shared by the map screens: a download helper, a billing helper, the offline
 * access flag and the fragment now shown. onCreate builds the helpers and reads access, and
 * onActivityResult reads it again after a purchase. The vector map flow runs through
 * startOfflineDownload, which registers a MapForgeDownloadReceiver and enqueues the zip.
 * checkOfflineMap then reads the file on disk and the DownloadManager status to decide what the
 * vector fragment shows. stopDownload and onDestroy unregister the receiver, and subclasses react
 * to refused access in onOfflineAccessDenied.
 */
package com.beldario.appid1400.map_module;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.beldario.appid1400.billing.BillingHelper;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MapForgeDownloadHelper;
import com.beldario.appid1400.helper.SubActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

/**
 * Base of all map screens: the fragments that show the points (online map, offline raster map,
 * offline vector map, list) and the state of the offline maps (files, downloads, paid access).
 * AbstractMapActivity adds the points, the tabs, the info window and the buttons on top of it.
 */
public abstract class BaseMapActivity extends SubActivity {

    private static final String BASE_TAG = "BaseMapActivity";

    /**
     * Map types as stored in "map_setting_type_user": 1 raster (MBTiles), 2 vector (mapsforge).
     */
    public static final int MAP_TYPE_RASTER = 1;
    public static final int MAP_TYPE_VECTOR = 2;

    /**
     * Request code of the purchase flow started by BillingHelper.
     */
    static final int PURCHASE_REQUEST = 1001;

    /**
     * Only the fragment on screen is kept here; the others are null, so callers that refresh
     * "every existing fragment" reach only the one the user sees.
     */
    public VectorMapFragment vectorMapFragment;
    public RasterMapFragment rasterMapFragment;
    public MapFragment onlineMapFragment;
    public MapListViewFragment listFragment;

    /**
     * Built in onCreate as a MapForgeDownloadHelper; it keeps the enqueue id per map kind that
     * getVectorDownloadStatus reads.
     */
    public DownloadHelper downloadHelper;
    public BillingHelper billingHelper;
    /**
     * True when the offline maps may be used: bought (offline_map_access = 1) or free
     * (is_offline_map_paid = "0").
     */
    public boolean isOfflineAccess;

    /**
     * At most one receiver is registered: startOfflineDownload unregisters the previous one first,
     * and stopDownload and onDestroy unregister and clear it.
     */
    private MapForgeDownloadReceiver vectorReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadHelper = new MapForgeDownloadHelper(this);
        billingHelper = new BillingHelper(this, false);
        // Access is read here and again after a purchase result, in checkOfflineMap and in
        // showBuyDialog, so the flag follows the preferences at each of those points.
        isOfflineAccess = checkOfflineAccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only purchase results that carry data go to the billing helper, and access is read again
        // right after handling them.
        if (requestCode == PURCHASE_REQUEST && data != null) {
            billingHelper.handlePurchaseResult(resultCode, data);
            isOfflineAccess = checkOfflineAccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vectorReceiver != null) {
            vectorReceiver.unregister();
            vectorReceiver = null;
        }
        // The billing service connection is unbound only when the helper holds a bound service.
        if (billingHelper != null && billingHelper.service != null) {
            unbindService(billingHelper.serviceConnection);
        }
    }

    /**
     * Same rule as the contact page's "show on map": bought or free.
     */
    public boolean checkOfflineAccess() {
        int offlineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");
        String isOfflineMapPaid = myPreferencesManager.loadStringPreferences("is_offline_map_paid");
        // Example: offline_map_access 0 with is_offline_map_paid "0" gives true, because the map
        // is free; access 0 with paid "1" gives false.
        return offlineMapAccess == 1 || isOfflineMapPaid.equals("0");
    }

    /**
     * 1 raster or 2 vector. The user's choice wins; without one, the server's setting decides:
     * 0 gives raster, anything else vector (as in the map fragments).
     */
    public int getMapType() {
        int mapSettingType = myPreferencesManager.loadIntPreferences("map_setting_type_user");
        // Example: user 0 and server 0 give 1 (raster); user 0 and server 3 give 2 (vector); user
        // 2 gives 2 whatever the server says.
        if (mapSettingType == 0) {
            int serverMapSetting = myPreferencesManager.loadIntPreferences("map_setting_type_server");
            mapSettingType = serverMapSetting == 0 ? MAP_TYPE_RASTER : MAP_TYPE_VECTOR;
        }
        return mapSettingType;
    }

    /**
     * The vector map's name without ".zip", e.g. "city.zip" gives "city".
     */
    protected String getOfflineMapName() {
        return myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
    }

    /**
     * <storage>/mobotex/<name>-gh/<name>.map, the file VectorMapFragment draws.
     */
    protected File getVectorMapFile() {
        String mapName = getOfflineMapName();
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
    }

    /**
     * <storage>/mobotex/<name>.zip, where the vector map download lands before it is unzipped.
     */
    protected File getVectorMapZip() {
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/", getOfflineMapName() + ".zip");
    }

    /**
     * DownloadManager status of the last vector map download, or -1 when there is none.
     */
    protected int getVectorDownloadStatus() {
        long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
        // An id of 0 means no vector download was ever enqueued, so DownloadManager is not
        // queried.
        if (enqueue == 0) {
            return -1;
        }
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        Cursor cursor = downloadHelper.getDownloadManager().query(query);
        if (cursor != null) {
            // An id that DownloadManager no longer knows gives an empty cursor, which leaves the
            // status at -1.
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        return status;
    }

    /**
     * Looks again at the vector map on disk and at its download, and brings the offline fragments
     * in line: the map when the file is there, otherwise the download toolbar with either the
     * running download's progress or the "download" action.
     */
    public void checkOfflineMap() {
        // Access is read again first, so the fragments' states reflect the current purchase.
        isOfflineAccess = checkOfflineAccess();
        // The raster fragment is asked to update only when it is shown and its download button
        // exists.
        if (rasterMapFragment != null && rasterMapFragment.downloadButton != null) {
            rasterMapFragment.updateDownloadState();
        }
        VectorMapFragment fragment = vectorMapFragment;
        // Without the vector fragment, its toolbar or its button, there is nothing to bring in
        // line.
        if (fragment == null || fragment.downloadToolbar == null || fragment.downloadButton == null) {
            return;
        }
        String mapName = getOfflineMapName();
        File mapFile = getVectorMapFile();
        Log.d(BASE_TAG, "checkOfflineMap " + mapFile + " exists= " + mapFile.exists());
        // A map counts as present only when a name is stored and its .map file exists; in that
        // case the toolbar hides and the map view shows.
        if (!mapName.equals("") && mapFile.exists()) {
            fragment.downloadToolbar.setVisibility(View.GONE);
            if (fragment.mapView != null) {
                fragment.mapView.setVisibility(View.VISIBLE);
            }
            return;
        }
        fragment.downloadToolbar.setVisibility(View.VISIBLE);
        int status = getVectorDownloadStatus();
        // Example: status SUCCESSFUL with <name>.zip still on disk means the file arrived but is
        // not unzipped yet; SUCCESSFUL without the zip falls through to the download action.
        boolean unzipPending = status == DownloadManager.STATUS_SUCCESSFUL && getVectorMapZip().exists();
        // While the zip waits to be unzipped (unzipOfflineMap), the button must not start a new
        // download, which would delete it.
        fragment.downloadButton.setEnabled(!unzipPending);
        if (unzipPending) {
            if (fragment.mapView != null) {
                fragment.mapView.setVisibility(View.GONE);
            }
            return;
        }
        // The button gets its actions (download, cancel) here.
        fragment.startDownload();
        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
                || status == DownloadManager.STATUS_PAUSED) {
            // A download is under way: the fragment follows its progress, the button cancels it.
            fragment.downloadButton.setActionType("cancel", 0);
        }
    }

    /**
     * Downloads the vector map (its "-v2" zip) into <storage>/mobotex/<name>.zip; the receiver
     * unzips it when DownloadManager reports it complete. Without offline access the buy dialog
     * comes instead.
     */
    public void startOfflineDownload() {
        // Access is read afresh here instead of being taken from isOfflineAccess.
        if (!checkOfflineAccess()) {
            showBuyDialog();
            return;
        }
        String mapName = getOfflineMapName();
        // Example: a stored URL ending in city.zip downloads city-v2.zip.
        String offlineMapUrl = myPreferencesManager.loadStringPreferences("offline_map_url").replace(".zip", "-v2.zip");
        float fileSize = 0;
        String strFileSize = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
        // The size only goes to beginDownload; an empty or unparsable value gives 0.
        if (!strFileSize.equals("")) {
            try {
                fileSize = Float.parseFloat(strFileSize);
            } catch (NumberFormatException e) {
                fileSize = 0;
            }
        }
        easyTracker.send(MapBuilder.createEvent("map", "vector", "start download", null).build());
        // The previous receiver is unregistered first, so two receivers never handle the same
        // completion broadcast.
        if (vectorReceiver != null) {
            vectorReceiver.unregister();
        }
        vectorReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(vectorReceiver, intentFilter);
        // The file is named <name>.zip, the same path that getVectorMapZip checks in
        // checkOfflineMap.
        downloadHelper.beginDownload(fileSize, offlineMapUrl, mapName + ".zip", DownloadHelper.VECTOR_MAP, true);
        // The vector fragment, if it is on screen, switches to its loading state.
        if (vectorMapFragment != null) {
            vectorMapFragment.showLoading();
        }
    }

    /**
     * Cancels the vector map download.
     */
    public void stopDownload() {
        easyTracker.send(MapBuilder.createEvent("map", "vector", "cancel download", null).build());
        // After cancelling, the receiver is unregistered and cleared, so startOfflineDownload and
        // onDestroy find none left to unregister.
        downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
        if (vectorReceiver != null) {
            vectorReceiver.unregister();
            vectorReceiver = null;
        }
    }

    /**
     * The paid offline map gate, asked each time an offline map shows: without offline access
     * the purchase dialog opens and the screen goes back to the online map.
     */
    public void showBuyDialog() {
        // Reading access again lets a purchase made since the last check open the map at once,
        // without showing the dialog.
        isOfflineAccess = checkOfflineAccess();
        if (isOfflineAccess) {
            return;
        }
        Log.d(BASE_TAG, "no offline map access");
        easyTracker.send(MapBuilder.createEvent("map", "buy dialog", "loads", null).build());
        billingHelper.showPurchaseDialog();
        // The purchase dialog opens first, then the subclass leaves the offline map.
        onOfflineAccessDenied();
    }

    /**
     * Called by showBuyDialog when the offline map may not be shown.
     */
    protected abstract void onOfflineAccessDenied();

    /**
     * Starts the app again from its first screen, for a map fragment whose layout failed.
     */
    public void restartApp() {
        Helper.restartApp(this);
        finish();
    }
}
