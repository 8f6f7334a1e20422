/*
 * Abstract base for a service that downloads one map file over HTTP and reports on it. Subclasses
 * supply the address, the file name, the notification id and what to do with the finished file.
 * onStartCommand checks the settings, goes foreground and starts a single download thread. That
 * thread streams the file and updates progress and state, which other threads read through
 * volatile fields. The status goes to receiverMessenger when a run ends and on cancel, and the
 * service stops itself only after a run that was not cancelled.
 */
package com.beldario.appid1400.map_module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one offline map file into <storage>/mobotex/ as a foreground service, with the
 * progress in its notification. A bound client talks to it through its message handler: what
 * 7987 registers the client's Messenger ("receiver"), 5465 asks for the status, 6544 cancels and
 * stops. The status message has what 5465, arg1 the percent done and arg2 the state.
 */
abstract class MapDownloadService extends Service {

    /**
     * These values must match the ones the client uses to send and read the messages.
     */
    static final int MSG_STOP = 6544;
    static final int MSG_STATUS = 5465;
    static final int MSG_REGISTER = 7987;

    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_DONE = 2;
    static final int STATE_FAILED = 3;
    static final int STATE_CANCELLED = 4;

    static final String CHANNEL_ID = "map_download";

    final String tag = getClass().getSimpleName();

    /**
     * The bound client that gets the status messages, or null.
     */
    public Messenger receiverMessenger;

    /**
     * Written by the download thread and read on other threads by sendStatus, so they are
     * volatile. progress runs from 0 to 100.
     */
    volatile int progress = 0;
    volatile int state = STATE_IDLE;
    volatile boolean cancelled = false;
    Thread downloadThread;
    File targetFile;

    /**
     * Address of the map file, from the stored settings.
     */
    protected abstract String getMapUrl(MyPreferencesManager preferences);

    /**
     * Name of the file in <storage>/mobotex/.
     */
    protected abstract String getMapFileName(MyPreferencesManager preferences);

    protected abstract int getNotificationId();

    /**
     * Runs on the download thread once the whole file is there.
     */
    protected abstract void onMapDownloaded(File file);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a download is running is ignored, so a second request cannot
        // open a second writer on the same file.
        if (downloadThread != null && downloadThread.isAlive()) {
            return START_NOT_STICKY;
        }
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        final String mapUrl = getMapUrl(preferences);
        String fileName = getMapFileName(preferences);
        // With nothing to download, the failure is still reported. stopSelf(startId) stops the
        // service only if no later start has arrived.
        if (mapUrl.equals("") || fileName.equals("")) {
            Log.d(tag, "no map to download");
            state = STATE_FAILED;
            sendStatus();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        targetFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/", fileName);
        cancelled = false;
        progress = 0;
        state = STATE_RUNNING;
        // startForeground runs before the thread starts, so the progress notification exists
        // before its first update.
        startForeground(getNotificationId(), buildNotification());
        final int serviceStartId = startId;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(mapUrl, targetFile);
                sendStatus();
                // After a cancel neither step runs here; only an uncancelled run removes the
                // notification and stops the service.
                if (!cancelled) {
                    stopForeground(true);
                    stopSelf(serviceStartId);
                }
            }
        });
        downloadThread.start();
        return START_NOT_STICKY;
    }

    private void download(String mapUrl, File file) {
        Log.d(tag, "download " + mapUrl + " to " + file);
        HttpURLConnection connection = null;
        try {
            File folder = file.getParentFile();
            // If the folder cannot be created, the IOException path deletes the file and marks the
            // run failed.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Can not create dir " + folder);
            }
            connection = (HttpURLConnection) new URL(mapUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length. That leaves progress at 0
            // until the end sets it to 100.
            long total = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            long done = 0;
            int lastNotified = -1;
            try {
                byte[] buffer = new byte[8192];
                int length;
                // The loop checks for a cancel between reads.
                while (!cancelled && (length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    done += length;
                    if (total > 0) {
                        // done * 100 uses long arithmetic; for example, 512,000 of 2,048,000 bytes
                        // gives 25. The notification is refreshed only when the whole percent
                        // changes, so about a hundred times at most.
                        progress = (int) (done * 100L / total);
                        if (progress != lastNotified) {
                            lastNotified = progress;
                            updateNotification();
                        }
                    }
                }
            } finally {
                // Both streams are closed in finally, so the file handle is released before the
                // file may be deleted below.
                output.close();
                input.close();
            }
            if (cancelled) {
                file.delete();
                state = STATE_CANCELLED;
            } else {
                progress = 100;
                state = STATE_DONE;
                Log.d(tag, "downloaded " + done + " bytes");
                onMapDownloaded(file);
            }
        } catch (IOException e) {
            Log.d(tag, "download failed: " + e);
            file.delete();
            // An exception thrown after a cancel reports cancelled rather than failed.
            state = cancelled ? STATE_CANCELLED : STATE_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stops the download; the part already written is deleted by the download thread.
     */
    void cancelDownload() {
        Log.d(tag, "cancelDownload");
        cancelled = true;
        // The state changes at once, so the status sent below already shows cancelled before the
        // thread finishes.
        if (state == STATE_RUNNING) {
            state = STATE_CANCELLED;
        }
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        sendStatus();
    }

    /**
     * Sends the progress and the state to the registered client.
     */
    void sendStatus() {
        // Copied to a local first, since another thread may clear the field between the check and
        // the send.
        Messenger messenger = receiverMessenger;
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(Message.obtain(null, MSG_STATUS, progress, state));
        } catch (RemoteException e) {
            Log.d(tag, "client is gone");
            receiverMessenger = null;
        }
    }

    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on. The channel is made once and reused, with low importance
        // so updates make no sound.
        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.map_offline_map), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.map_offline_map) + " " + progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true);
        return builder.build();
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with the same id replaces the foreground notification instead of adding
        // another.
        notificationManager.notify(getNotificationId(), buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running when the service goes is cancelled, not left behind.
        if (downloadThread != null && downloadThread.isAlive()) {
            cancelDownload();
        }
    }
}
