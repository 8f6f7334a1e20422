/*
 * Broadcast receiver for the database download started by StartActivity.startDbDownload. On every
 * completion broadcast it looks up the download whose id DownloadHelper stored for DB and reads
 * its status. On success it starts CopyDatabaseService with the hash set through setHash and
 * unregisters itself. On failure, when its activity is a StartActivity, it unregisters, clears
 * that activity's field and falls back to prepareDatabase. Notification clicks are only logged.
 */
package com.beldario.appid1400.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.logging.Logger;

public class StartDownloadReceiver extends BroadcastReceiver{
    final String TAG = "StartDownloadReceiver";
    DownloadHelper downloadHelper;
    EasyTracker analytics;
    MyPreferencesManager preferences;
    Activity activity;
    /**
     * Defaults to empty and is passed to CopyDatabaseService as newHash when setHash was never
     * called.
     */
    String hash = "";
    Logger log = Helper.getMyLog(StartDownloadReceiver.class.getName());

    /**
     * Leaves every dependency null; only the four-argument constructor sets the fields onReceive
     * reads.
     */
    public StartDownloadReceiver() {

    }
    public StartDownloadReceiver(EasyTracker analytics, Activity activity, DownloadHelper downloadHelper, MyPreferencesManager prfs) {
        this.analytics = analytics;
        this.downloadHelper = downloadHelper;
        this.preferences = prfs;
        this.activity = activity;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Get Action");

        // The intent's own download id is not read; any completion broadcast triggers a status
        // query for the stored DB download.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
            Log.d(TAG, "ACTION_DOWNLOAD_COMPLETE");
            analytics.send(MapBuilder.createEvent("start", "db updater",
                    "finish download action is COMPLETE", null).build());
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadHelper.getEnqueue(DownloadHelper.DB));
            Cursor cursor = downloadHelper.getDownloadManager().query(q);
            // moveToFirst returns false when DownloadManager has no row for that id; the code then
            // only reports the event and does not unregister or fall back.
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    Log.d(TAG, "Все успешно скачали");
                    log.info("Download complete");
                    analytics.send(MapBuilder.createEvent("start", "db updater",
                            "finish download success", null).build());
                    Intent i = new Intent(activity, CopyDatabaseService.class);
                    i.putExtra("newHash", hash);
                    activity.startService(i);
                    // The receiver unregisters itself once the copy service has been started, so
                    // later completion broadcasts no longer reach it.
                    activity.unregisterReceiver(StartDownloadReceiver.this);
                } else {
                    analytics.send(MapBuilder.createEvent("start", "db updater",
                            "finish download with error", null).build());
                    analytics.send(MapBuilder.createEvent("start", "db updater",
                            "finish download with error=" + cursor.getInt(columnIndex) + ", device name= " + Build.MODEL + "(" + Build.MANUFACTURER + Build.PRODUCT + ")", null).build());

                    // Other activity types get no fallback, and the receiver stays registered with
                    // them.
                    if (activity instanceof StartActivity) {
                        // Clearing the activity's field stops launchMainActivity and onDestroy
                        // from unregistering it a second time.
                        activity.unregisterReceiver(this);
                        ((StartActivity) activity).downloadReceiver = null;
                        ((StartActivity) activity).prepareDatabase();
                    }
                }
            } else {
                analytics.send(MapBuilder.createEvent("start", "db updater",
                        "cursor is null", null).build());
            }
            // Reached on every completion path, so the cursor is always closed after the query.
            cursor.close();
        }

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action))
        {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICKED");
        }
    }
}
