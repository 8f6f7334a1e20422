/*
 * Downloads map files and a database file through the system DownloadManager into a mobotex folder
 * on external storage, and reports their progress. beginDownload may first ask whether to go on
 * without Wi-Fi. startDownload then checks free space, enqueues the request and saves the returned
 * id under a preferences key for each type. showProgress reads that id back through getEnqueue and
 * polls DownloadManager on a background thread. stopDownload clears the shared downloading flag
 * and removes the download. startDownloadSQLite is a separate path for the database file and has
 * its own doubled space check.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.map_module.BaseMapActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.menu.DownloadButton;
import com.beldario.appid1400.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

public class DownloadHelper {

    final String LOG_TAG = "DownloadHelper";

    Activity activity;

    DownloadManager dm;

    MyPreferencesManager myPreferencesManager;

    /**
     * Comes from Helper.getMyLog, which hands out one cached Logger shared by every caller.
     */
    Logger log = Helper.getMyLog(DownloadHelper.class.getName());

    /**
     * Each polling thread sets this to true when it starts. It is cleared on success or failure,
     * when no row matches, or by stopDownload. There is one flag per helper, so stopping one type
     * also ends any other polling loop this helper started.
     */
    public boolean downloading;
    /**
     * These type codes choose the preferences key for the saved download id. Any value other than
     * VECTOR_MAP or RASTER_MAP is treated as DB.
     */
    public static final int VECTOR_MAP = 0;
    public static final int RASTER_MAP = 1;
    public static final int DB = 2;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
        dm = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        myPreferencesManager = new MyPreferencesManager(this.activity);
    }

    /**
     * Only EasyMapActivity hosts get the right-drawer registration; other activities are left
     * alone.
     */
    final void registerFragmentForRightDrawer() {
        if (activity instanceof EasyMapActivity) {
            ((EasyMapActivity)activity).registerRightDrawerFragment();
        }
    }

    /**
     * Acts only on a BaseMapActivity whose vector map fragment exists; otherwise nothing happens.
     */
    final void registerProgressForMapButton() {
        if (activity instanceof BaseMapActivity) {
            BaseMapActivity mActivity = (BaseMapActivity) activity;
            if (mActivity.vectorMapFragment != null) {
                mActivity.vectorMapFragment.registerDownloadProgress();
            }
        }
    }


    /**
     * The id is kept in preferences rather than a field, so getEnqueue, showProgress and
     * stopDownload can find the download even from a new DownloadHelper instance.
     */
    private void saveEnqueue(long enqueue, int map_type) {
        if (map_type == VECTOR_MAP) {
            Log.d(LOG_TAG, "saved vector enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_vector", enqueue);
        } else if (map_type == RASTER_MAP) {
            Log.d(LOG_TAG, "saved raster enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_raster", enqueue);
        } else {
            Log.d(LOG_TAG, "saved db enqueue= " + enqueue);
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
        }
    }

    final void startDownload(float file_size, String file_url, String file_name, boolean isWifi, int map_type) {

        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + file_name);
        // The old file is deleted before the StatFs query, so the space it held counts as free in
        // the check below.
        if (file.exists()) file.delete();

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying so the product cannot overflow int. For
        // example, 4096-byte blocks × 1,000,000 free blocks gives 4,096,000,000 bytes, which is
        // beyond the int range.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        // 1048576 is 1024 × 1024, so this is whole megabytes rounded down; it is used only in the
        // message.
        long megAvailable = bytesAvailable / 1048576;

        // Compares against bytes, so file_size has to be given in bytes: a 50 MB file is
        // 52,428,800.
        if (bytesAvailable < file_size) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // With file_size 52,428,800 the first figure reads 50.00 Mb. String.format uses the
            // default locale, so the decimal separator may be a comma.
            builder.setMessage(activity.getString(R.string.map_no_space_1)
                    + String.format("%.2f", ((float) file_size / 1048576)) + " Mb, "
                    + activity.getString(R.string.map_no_space_2) + megAvailable + " Mb");
            // OK only dismisses the dialog. Nothing is enqueued and the saved id stays unchanged.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        } else {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
            request.setDestinationInExternalPublicDir("/mobotex/", file_name);
            // With isWifi true the download waits for Wi-Fi; otherwise the request's default
            // network types apply.
            if (isWifi) request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(activity.getString(R.string.app_name));

            // The returned id is what every later query and removal for this map type uses.
            long enqueue = dm.enqueue(request);
            saveEnqueue(enqueue, map_type);
        }

    }


    /**
     * The prompt appears only when Wi-Fi was requested, Wi-Fi info is available and Wi-Fi is not
     * connected. In every other case the download starts at once.
     */
    public void beginDownload(final float file_size, final String file_url, final String file_name, final int map_type, final boolean isWifi) {

        NetworkInfo wifiInfo = null;
        final ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is missing, wifiInfo stays null and the prompt is skipped,
        // so a Wi-Fi-only download is queued without asking.
        if (conMan != null) {
            wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (isWifi && wifiInfo != null && !wifiInfo.isConnected()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.default_no_wifi));
            // Confirming passes isWifi as false, dropping the Wi-Fi restriction so the download
            // can run over mobile data.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(file_size, file_url, file_name, false, map_type);
                    registerProgressForMapButton();
                    registerFragmentForRightDrawer();
                }
            });
            // Cancel queues nothing. On a map activity it calls checkOfflineMap and hides the
            // raster progress view if there is one.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (activity instanceof BaseMapActivity) {
                        BaseMapActivity mActivity = (BaseMapActivity) activity;
                        mActivity.checkOfflineMap();
                        if (mActivity.rasterMapFragment != null && mActivity.rasterMapFragment.progressView != null) {
                            mActivity.rasterMapFragment.hideProgress();
                        }
                    }
                }
            });

            builder.show();


        } else {
            // Same sequence as the confirm button, but it keeps the caller's isWifi.
            startDownload(file_size, file_url, file_name, isWifi, map_type);
            registerProgressForMapButton();
            registerFragmentForRightDrawer();
        }

    }


    public DownloadManager getDownloadManager() {
        return dm;
    }

    /**
     * Uses the same key choice as saveEnqueue. For a type that was never enqueued, the result is
     * whatever loadLongPreferences returns for a missing key.
     */
    public long getEnqueue(int map_type) {
        if (map_type == VECTOR_MAP) {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
        } else if (map_type == RASTER_MAP) {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
        } else {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
        }
    }

    /**
     * Polls once a second on a new thread, which is started before it is returned. UI changes are
     * posted to the UI thread. The loop ends on success or failure, when no row matches the stored
     * id, or when stopDownload clears the flag.
     */
    public Thread showProgress(final ProgressBar progressBar, final TextView textProgress, final DownloadButton button, final int map_type) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                downloading = true;
                while (downloading) {
                    // Sleeps before each query, so the first update comes after about a second,
                    // and a cleared flag is seen at most one poll later.
                    SystemClock.sleep(1000);

                    DownloadManager.Query query = new DownloadManager.Query();
                    // The id is re-read on every pass, so if a newer download of the same type is
                    // saved meanwhile, this loop follows it.
                    long enqueue = getEnqueue(map_type);

                    Log.d(LOG_TAG, "enqueue = " + enqueue);

                    query.setFilterById(enqueue);
                    Cursor c = dm.query(query);

                    // No row means the id is unknown or was removed, for example by stopDownload's
                    // remove call, so the loop ends.
                    if (c.moveToFirst()) {

                        final int bytes_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int total_size = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only success and failure end the loop. Pending, running and paused
                        // downloads keep it polling.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        // 100L makes the multiply long, which avoids int overflow. Example:
                        // 30,000,000 bytes × 100 exceeds the int range, and 512 of 2048 bytes
                        // gives 25. The size is unknown (not positive) until the download starts.
                        final int progress = total_size > 0 ? (int) (bytes_so_far * 100L / total_size) : 0;

                        // Views may only be changed on the UI thread, so the values are captured
                        // as finals and posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // When the downloaded bytes equal the total, as on completion,
                                // none of the views changes here. A null view is skipped, so
                                // callers can pass only the views they have.
                                if (button != null && bytes_so_far != total_size)
                                    button.setActionType("cancel", progress);

                                if (progressBar != null && bytes_so_far != total_size)
                                    progressBar.setProgress(progress);

                                if (textProgress != null && bytes_so_far != total_size)
                                    textProgress.setText(progress + "%");

                            }//run UI
                        });

                    } else {
                        downloading = false;
                    }
                    // The cursor is closed on every pass, including when no row was found.
                    c.close();
                }//while
            }
        });

        // The thread is already running when it is returned; calling start on it again would throw
        // IllegalThreadStateException.
        thread.start();
        return thread;
    }

    /**
     * Downloads the database as main.sqlite and needs twice file_size free. When space is short,
     * it either continues into the app with an existing copy or ends the activity.
     */
    public void startDownloadSQLite(Tracker tracker, float file_size, String file_url) {
        final String filename = "main.sqlite";
        final String url = file_url;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        long megAvailable = bytesAvailable / 1048576;

        // Example: a 100 MB file needs 200 MB free, so with 150 MB free this shortage branch runs.
        if (bytesAvailable < file_size * 2) {

            // The folder is the parent of user_db.sqlite's path, so main.sqlite is looked for
            // beside the app's databases.
            String dbPath = activity.getDatabasePath("user_db.sqlite").getParent();
            File to = new File(dbPath, filename);
            MainMenu menuBase = new MainMenu(activity, new Settings().getDbFileName(activity));

            // Continuing into the app needs all of these: main.sqlite exists and is non-empty, the
            // host is StartActivity, and MainMenu reports that its table exists.
            if (to.exists() && (to.length() > 0) && (activity instanceof StartActivity) && menuBase.isTableExists()) {
                Log.d(LOG_TAG, "to.length()= " + to.length());
                tracker.send(MapBuilder.createEvent("start", "db updater", "start download - no free space have database", null).build());
                ((StartActivity) activity).launchMainActivity();
            } else {
                tracker.send(MapBuilder.createEvent("start", "db updater", "start download - no free space no database", null).build());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.map_no_space_1)
                        + String.format("%.2f", ((float) (file_size * 2) / 1048576)) + " Mb, "
                        + activity.getString(R.string.map_no_space_2) + megAvailable + " Mb");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // StartActivity's download receiver is unregistered before the activity
                        // finishes.
                        if (activity instanceof StartActivity) {
                            activity.unregisterReceiver(((StartActivity) activity).downloadReceiver);
                        }
                        activity.finish();
                    }
                });
                builder.show();
            }
            // MainMenu's database is closed on both outcomes, right after the dialog is shown or
            // the launch is requested, without waiting for the user.
            menuBase.closeDatabase();
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Unlike startDownload, this path deletes no existing file and sets no Wi-Fi
            // restriction.
            request.setDestinationInExternalPublicDir("/mobotex/", filename);
            request.setTitle(activity.getString(R.string.app_name));

            long enqueue = dm.enqueue(request);
            // Saved under the same key as map type DB, so getEnqueue(DB) and showProgress with DB
            // follow this download.
            myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
        }
    }

    /**
     * Clears the flag first so any polling loop exits at its next check, then removes the saved id
     * from DownloadManager.
     */
    public void stopDownload(int map_type) {
        downloading = false;
        dm.remove(getEnqueue(map_type));
    }

}
