/*
 * Adapts MapDownloadService to the vector map. It derives the -v2 URL and the <name>.zip file name
 * from preferences, and gives its own notification id and a client handler on the main looper.
 * When the download completes, it passes the zip to UnZipService. The base service runs the
 * download and calls these hooks.
 */
package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.beldario.appid1400.helper.MyPreferencesManager;

import java.io.File;

/**
 * Downloads the vector map (the "-v2" zip of "offline_map_url") to <storage>/mobotex/<name>.zip
 * and has UnZipService unzip it. Messages go through VectorMapServiceHandler.
 */
public class DownloadVectorMapService extends MapDownloadService {

    static final int NOTIFICATION_ID = 3641;

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new VectorMapServiceHandler(this, getMainLooper())).getBinder();
    }

    @Override
    protected String getMapUrl(MyPreferencesManager preferences) {
        return preferences.loadStringPreferences("offline_map_url").replace(".zip", "-v2.zip");
    }

    @Override
    protected String getMapFileName(MyPreferencesManager preferences) {
        String mapName = preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
        // Example: offline_map_name "city.zip" or "city" both give "city.zip"; with no stored name
        // the result is empty rather than ".zip".
        return mapName.equals("") ? "" : mapName + ".zip";
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected void onMapDownloaded(File file) {
        Intent unzipIntent = new Intent(this, UnZipService.class);
        // The extra is the bare map name, for example city.zip gives city, which is the name
        // UnZipService receives.
        unzipIntent.putExtra("mapFileName", file.getName().replace(".zip", ""));
        startService(unzipIntent);
    }
}
