/*
 * Lets the user choose between a vector map and a raster (MBTiles) map, or skips the choice. Every
 * path ends by opening NotificationSettingsActivity through openSettings. The choice is stored as
 * "map_setting_type_user": 2 for vector, 1 for raster, 0 meaning not yet chosen. Choosing vector
 * can start a download of the offline map zip, with a MapForgeDownloadReceiver registered for the
 * download events. Sizes, names and URLs all come from preferences written elsewhere. A static
 * java.util.logging FileHandler writes to a log file on external storage and is replaced each time
 * the choice screen is built.
 */
package com.beldario.appid1400.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.MapForgeDownloadReceiver;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends ActionBarActivity {

	final String logTag = "MapTypeActivity";

	MyPreferencesManager preferences;

	Intent settingsIntent;

	public DownloadHelper downloadHelper;

	String mapUrl, mapName;

	String logFilePath = "/examplemaps/log.txt";

	/**
	 * logger and logHandler are static, so they are shared by every instance of this activity.
	 */
	private static Logger logger = Logger.getLogger(MapTypeActivity.class
			.getName());

	static FileHandler logHandler;

	MapForgeDownloadReceiver downloadReceiver;

	final void openSettings() {

		startActivity(settingsIntent);
	}

	/**
	 * Returns 0 when the size preference is empty, missing or not a number, so a bad value never
	 * aborts the download.
	 */
	private float getOfflineMapFileSize() {
		float offlineMapFileSize = 0;

		String offlineMapFileSizeString = preferences
				.loadStringPreferences("offline_map_file_size_v2");

		if (offlineMapFileSizeString != null
				&& !offlineMapFileSizeString.equals("")) {
			try {
				offlineMapFileSize = Float.parseFloat(offlineMapFileSizeString);
			} catch (NumberFormatException nfe) {
			}
		}
		return offlineMapFileSize;
	}

	/**
	 * The receiver is registered before the download begins, so the completion broadcast cannot be
	 * missed. It gets the same helper and map name; the file is saved as the map name plus ".zip",
	 * with the size taken from getOfflineMapFileSize.
	 */
	public void startMapDownload() {
		downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper,
				mapName);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(downloadReceiver, intentFilter);
		downloadHelper.beginDownload(getOfflineMapFileSize(), mapUrl, mapName
				+ ".zip", DownloadHelper.VECTOR_MAP, false);
	}

	EasyTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(MapTypeActivity.this);

		tracker.send(MapBuilder.createEvent("start", "db updater",
				"activity started", null).build());

		downloadHelper = new DownloadHelper(this);

		settingsIntent = new Intent(this, NotificationSettingsActivity.class);

		preferences = new MyPreferencesManager(this);

		String offlineMapFileSizeMbTilesString = preferences
				.loadStringPreferences("offline_map_file_size_mbtiles");

		// With no raster size stored, or a size of "0", vector (2) is forced, so the check below
		// skips the choice screen entirely.
		if (offlineMapFileSizeMbTilesString.equals("")
				|| offlineMapFileSizeMbTilesString.equals("0")) {
			preferences.saveIntPreferences("map_setting_type_user", 2);
		}

		if (preferences.loadIntPreferences("map_setting_type_user") != 0) {

			// Only this automatic path gives the settings intent CLEAR_TOP and NEW_TASK. The
			// button paths start it without flags.
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			openSettings();

		} else {

			tracker.send(MapBuilder.createEvent("start", "raster or vector map",
					"loads", null).build());

			setContentView(R.layout.map_type);

			try {

				// The handler of an earlier instance is closed, so no handle stays open and no
				// line is logged twice.
				if (logHandler != null) {
					logger.removeHandler(logHandler);
					logHandler.close();
				}

				// This block configure the logger with handler and formatter
				logHandler = new FileHandler(Environment
						.getExternalStorageDirectory()
						+ logFilePath, 1000000, 1);
				SimpleFormatter simpleFormatter = new SimpleFormatter();
				logHandler.setFormatter(simpleFormatter);

				// Add log handler to logger
				logger.addHandler(logHandler);

			} catch (SecurityException e) {
				logger.log(Level.SEVERE, "SecurityException", e);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException", e);
			}

			// vector

			final TextView mapSizeVector = (TextView) findViewById(R.id.map_type_vector_offline__map_size);
			final TextView mapScaleVector = (TextView) findViewById(R.id.map_type_vector_map_scale);
			final TextView offlineRouteVector = (TextView) findViewById(R.id.map_type_vector_routing);
			final TextView mapTypeVectorSelect = (TextView) findViewById(R.id.map_type_vector_select);

			// raster

			final TextView mapSizeRaster = (TextView) findViewById(R.id.map_type_rast_offline_map_size);
			final TextView mapScaleRaster = (TextView) findViewById(R.id.map_type_rast_map_scale);
			final TextView offlineRouteRaster = (TextView) findViewById(R.id.map_type_rast_routing);
			final TextView mapTypeRastSelect = (TextView) findViewById(R.id.map_type_rast_select);

			// m(Megabayt) - 1024

			mapName = preferences.loadStringPreferences("offline_map_name")
					.replace(".zip", "");

			// меняем .zip на -v2.zip
			mapUrl = preferences.loadStringPreferences("offline_map_url");
			mapUrl = mapUrl.replace(".zip", "-v2.zip");

			String offlineMapFileSizeString = preferences
					.loadStringPreferences("offline_map_file_size_v2");

			ColorsManager colorsManager = new ColorsManager(this);

			float offlineMapFileSize = 0;

			if (offlineMapFileSizeString != null
					&& !offlineMapFileSizeString.equals("")) {
				offlineMapFileSize = Float.valueOf(offlineMapFileSizeString);
			}

			// The stored size is in bytes and is divided twice by 1024. For example, 5242880 is
			// shown as "5.00 Mb".
			mapSizeVector.setText(getString(R.string.map_type_size)
					+ String.format("%.2f", offlineMapFileSize / 1024f / 1024f) + " Mb");

			mapScaleVector.setText(getString(R.string.map_type_scale) + "24");

			offlineRouteVector
					.setText(getString(R.string.map_type_get_directions_offline)
							+ getString(R.string.default_yes));

			mapTypeVectorSelect.setBackgroundColor(colorsManager
					.getTitleColor());

			mapTypeVectorSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());

					// The vector choice is saved before the dialog appears, so it stays in effect
					// whichever button is pressed.
					preferences.saveIntPreferences("map_setting_type_user",	2);

					// предложить скачать карту
					AlertDialog.Builder vectorMapDownloadDialog = new AlertDialog.Builder(
							MapTypeActivity.this);

					vectorMapDownloadDialog.setMessage(getString(R.string.download_map));

					vectorMapDownloadDialog.setPositiveButton(
							getString(R.string.default_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The download is started before settings open; Cancel opens
									// settings without downloading.
									startMapDownload();
									openSettings();
								}
							});

					vectorMapDownloadDialog.setNegativeButton(
							getString(R.string.default_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openSettings();
								}
							});

					vectorMapDownloadDialog.show();

				}
			});

			offlineMapFileSizeMbTilesString = preferences
					.loadStringPreferences("offline_map_file_size_mbtiles");
			float offlineMapFileSizeMbTiles = 0;
			if (offlineMapFileSizeMbTilesString != null
					&& !offlineMapFileSizeMbTilesString.equals("")) {
				offlineMapFileSizeMbTiles = Float
						.valueOf(offlineMapFileSizeMbTilesString);
			}

			String offlineMapScaleMbTiles = preferences
					.loadStringPreferences("offline_map_scale_mbtiles");

			mapSizeRaster.setText(getString(R.string.map_type_size)
					+ String.format("%.2f", offlineMapFileSizeMbTiles / 1024f / 1024f)
					+ " Mb");

			// The raster scale is shown as stored, while the vector scale is always the fixed
			// value 24.
			mapScaleRaster.setText(getString(R.string.map_type_scale)
					+ offlineMapScaleMbTiles);

			offlineRouteRaster
					.setText(getString(R.string.map_type_get_directions_offline)
							+ getString(R.string.default_no));

			mapTypeRastSelect.setBackgroundColor(colorsManager.getTitleColor());

			mapTypeRastSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());

					// Raster needs no download, so settings open right away.
					preferences.saveIntPreferences("map_setting_type_user", 1);

					openSettings();

				}
			});

		}
	}

	// Capture menu item select events
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			Log.d(logTag, "home click");
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(logTag, "on Resume");

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();

		ColorsManager colorsManager = new ColorsManager(this);

		// The action bar is tinted on every resume, so it follows the current title color from
		// ColorsManager.
		if (actionBar != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop bracket the visible period that
		// EasyTracker reports for this screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
