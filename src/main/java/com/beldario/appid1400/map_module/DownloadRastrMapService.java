package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.beldario.appid1400.helper.MyPreferencesManager;

import java.io.File;

/**
 * Downloads the raster map ("offline_map_url_mbtiles") to
 * <storage>/mobotex/<offline_map_name_mbtiles>, the file RasterMapFragment reads. Messages go
 * through RastrMapServiceHandler.
 */
public class DownloadRastrMapService extends MapDownloadService {

    /**
     * Different from the vector service's 3641, so the two services keep separate notifications.
     */
    static final int NOTIFICATION_ID = 3642;

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new RastrMapServiceHandler(this, getMainLooper())).getBinder();
    }

    @Override
    protected String getMapUrl(MyPreferencesManager preferences) {
        return preferences.loadStringPreferences("offline_map_url_mbtiles");
    }

    @Override
    protected String getMapFileName(MyPreferencesManager preferences) {
        return preferences.loadStringPreferences("offline_map_name_mbtiles");
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /**
     * Marked loaded as RasterMapFragment does after its own download.
     */
    @Override
    protected void onMapDownloaded(File file) {
        Log.d(tag, "raster map ready: " + file);
        // Example: a file named city.mbtiles sets map_is_loaded_city.mbtiles to 1.
        new MyPreferencesManager(this).saveIntPreferences("map_is_loaded_" + file.getName(), 1);
    }
}
