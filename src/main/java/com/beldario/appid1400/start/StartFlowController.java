/*
 * Decides the start of the app once the main JSON is in. Without a JSON object, the activity
 * prepares its local database. Otherwise the settings are saved and the database hash, address and
 * size are handed to the activity, along with the account version. Unless the activity has already
 * launched, it then launches, downloads a database or asks the user. It shares state with
 * StartActivity: it reads preferences, hashKey, launched and the intent, and writes sqliteHash,
 * dbSize and extras on mainIntent. The dialog buttons call back into it through DbDownloadListener
 * and LaunchMainListener.
 */
package com.beldario.appid1400.start;

import android.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Turns the main JSON into the stored settings and decides between launching on the installed
 * database and downloading the server's one.
 */
public class StartFlowController {
    final String tag = "StartFlowController";

    /**
     * Keys of the main JSON stored as string preferences under the same names.
     */
    static final String[] STRING_KEYS = {
            "top_banner_url", "banner_author", "latitude_center", "longitude_center", "telephone",
            "admob_number", "admob_number_banner", "is_show_ads", "is_offline_map_paid",
            "start_default_language", "offline_map_name", "offline_map_url", "offline_map_file_size",
            "offline_map_file_size_v2", "offline_map_name_mbtiles", "offline_map_url_mbtiles",
            "offline_map_file_size_mbtiles", "offline_map_scale_mbtiles", "map_border_top",
            "map_border_bottom", "map_border_left", "map_border_right", "map_zoom"};

    /**
     * Keys of the main JSON stored as int preferences under the same names.
     */
    static final String[] INT_KEYS = {"showCart", "map_setting_type_server", "map_type_online"};

    final StartActivity activity;
    final EasyTracker analytics;

    public StartFlowController(StartActivity activity, EasyTracker analytics) {
        this.activity = activity;
        this.analytics = analytics;
    }

    /**
     * Called with the parsed main JSON, or with null when the server could not be reached or its
     * answer was not JSON; then the installed or bundled database is used.
     */
    public void onDataLoaded(Object json) {
        // instanceof also rejects null and a JSON array, so both take the local database path.
        if (!(json instanceof JSONObject)) {
            Log.d(tag, "No main json, preparing the local database");
            activity.prepareDatabase();
            return;
        }
        JSONObject main = (JSONObject) json;
        // Saved before the launch checks, so the settings are stored even when the app has already
        // launched.
        saveSettings(main);

        // A missing key gives the empty string, never null, so the comparisons below need no null
        // checks.
        String hash = valueOf(main, "sqlite_hash");
        String dbUrl = valueOf(main, "sqlite_url");
        activity.sqliteHash = hash;
        try {
            // A missing or non-numeric size gives 0. For example, "12.5" gives 12.5 and an absent
            // key gives 0.
            activity.dbSize = Float.parseFloat(valueOf(main, "sqlite_size"));
        } catch (NumberFormatException e) {
            activity.dbSize = 0;
        }

        String versionText = valueOf(main, "account_version");
        // The account version and update address reach the main screen only when the server sends
        // a version.
        if (!versionText.equals("")) {
            activity.mainIntent.putExtra("account_version", Integer.parseInt(versionText));
            activity.mainIntent.putExtra("update_url", valueOf(main, "update_url"));
        }

        if (activity.launched) {
            // The start timer has launched the app already: the easy map offers a new database.
            return;
        }
        boolean hasDatabase = isDatabaseInstalled();
        String storedHash = activity.preferences.loadStringPreferences(activity.hashKey);
        int dbUpdateNeed = activity.preferences.loadIntPreferences("is_db_need_update");
        Log.d(tag, "database installed: " + hasDatabase + ", stored hash: " + storedHash + ", server hash: " + hash);

        // Launches at once only with a filled database, no pending update flag, and a server hash
        // that is empty or equal to the stored one. For example, stored "x" and server "x" launch,
        // while server "y" leads to a download or the offer.
        if (hasDatabase && dbUpdateNeed == 0 && (hash.equals("") || hash.equals(storedHash))) {
            activity.launchMainActivity();
        } else if (!hasDatabase || activity.getIntent().getBooleanExtra("db_update_accepted", false)) {
            activity.startDbDownload(activity.dbSize, dbUrl);
        } else {
            // Marked until the new database is installed, so the start timer does not launch
            // past the offer.
            activity.preferences.saveIntPreferences("is_db_need_update", 1);
            analytics.send(MapBuilder.createEvent("start", "db updater", "update offered", null).build());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.start_have_update));
            builder.setPositiveButton(activity.getString(R.string.default_download), new DbDownloadListener(this, dbUrl));
            builder.setNegativeButton(activity.getString(R.string.default_cancel), new LaunchMainListener(this));
            // Not cancelable, so the user must choose one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Stores what the main JSON carries for the rest of the app: its strings, flags and the title
     * colour given as [r, g, b].
     */
    void saveSettings(JSONObject main) {
        MyPreferencesManager preferences = activity.preferences;
        for (String key : STRING_KEYS) {
            // Only keys that are present are written. An absent key leaves the stored value as it
            // was.
            if (main.get(key) != null) {
                preferences.saveStringPreferences(key, main.get(key).toString());
            }
        }
        for (String key : INT_KEYS) {
            if (main.get(key) != null) {
                try {
                    // The value may come as a JSON number or as text, and toString followed by
                    // parseInt covers both. For example, 1 and "1" both give 1.
                    preferences.saveIntPreferences(key, Integer.parseInt(main.get(key).toString()));
                } catch (NumberFormatException e) {
                    Log.d(tag, "Not a number: " + key);
                }
            }
        }
        // The colour is set only when title_color is an array.
        if (main.get("title_color") instanceof JSONArray) {
            new ColorsManager(activity).setTitleColor(ColorsManager.getColorByArray(main.get("title_color"), 255));
        }
    }

    boolean isDatabaseInstalled() {
        MainMenu mainMenu = new MainMenu(activity, new Settings().getDbFileName(activity));
        boolean installed = false;
        // A missing table counts as not installed. Only an existing table with at least one row
        // counts as installed.
        if (mainMenu.isTableExistsWithoutCreating()) {
            SparseArray<HashMap<String, String>> rows = mainMenu.select(new String[]{"id"});
            installed = rows.size() > 0;
        }
        // Closed on both paths before the answer is returned.
        mainMenu.closeDatabase();
        return installed;
    }

    /**
     * Absent keys and JSON null both give the empty string, and numbers give their text form; for
     * example, 3 gives "3".
     */
    static String valueOf(JSONObject main, String key) {
        Object value = main.get(key);
        return value == null ? "" : value.toString();
    }
}
