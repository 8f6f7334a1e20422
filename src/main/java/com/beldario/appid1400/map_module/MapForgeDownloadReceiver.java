package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.NotificationActivity;
import com.beldario.appid1400.preferences.SettingsActivity;

/**
 * Waits for the vector map download (<storage>/mobotex/<mapName>.zip). When DownloadManager
 * reports it done, the zip is unzipped (on a map screen with its progress bar, elsewhere by
 * UnZipService) and the receiver unregisters itself. A tap on the download notification opens
 * NotificationActivity.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {

    final String tag = "MapForgeDownloadReceiver";

    final Activity activity;
    final DownloadHelper downloadHelper;
    final String mapName;
    boolean registered = true;

    public MapForgeDownloadReceiver(Activity activity, DownloadHelper downloadHelper, String mapName) {
        this.activity = activity;
        this.downloadHelper = downloadHelper;
        this.mapName = mapName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(tag, "action= " + action);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long enqueue = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
            // Every finished download broadcasts; only the vector map's counts.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, enqueue) != enqueue) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueue);
            Cursor cursor = downloadHelper.getDownloadManager().query(query);
            int status = -1;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
            }
            Log.d(tag, "vector map download status= " + status);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                unzip(context);
                unregister();
            } else if (status == DownloadManager.STATUS_FAILED || status == -1) {
                unregister();
                refreshOwner();
            }
        }
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent notificationIntent = new Intent(activity, NotificationActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, notificationIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.d(tag, "CanceledException " + e);
            }
        }
    }

    private void unzip(Context context) {
        if (activity instanceof AbstractMapActivity && !activity.isFinishing()) {
            ((AbstractMapActivity) activity).unzipOfflineMap();
        } else {
            Intent unzipIntent = new Intent(context, UnZipService.class);
            unzipIntent.putExtra("mapFileName", mapName);
            context.startService(unzipIntent);
            refreshOwner();
        }
    }

    /**
     * The screen that started the download shows its new state.
     */
    private void refreshOwner() {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).updateVectorButton();
        } else if (activity instanceof BaseMapActivity) {
            ((BaseMapActivity) activity).checkOfflineMap();
        }
    }

    /**
     * Stops listening; safe to call more than once.
     */
    public void unregister() {
        if (registered) {
            registered = false;
            try {
                activity.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Log.d(tag, "was not registered");
            }
        }
    }
}
