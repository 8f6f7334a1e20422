/*
 * Settings screen that manages two downloadable offline maps, a vector map and a raster map, plus
 * buttons to force a database refresh and open notification settings. Map names, URLs and expected
 * sizes come from saved preferences. DownloadHelper starts downloads and runs progress threads
 * that drive each ProgressBar and DownloadButton. The update methods switch each button between
 * delete and download based on the files on external storage. onResume restarts finished progress
 * threads and refreshes both buttons.
 */
package com.beldario.appid1400.preferences;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1400.menu.DownloadButton;
import com.beldario.appid1400.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity
{   
	final String tag="SettingsActivity";	
	EasyTracker tracker;
	DownloadButton rasterButton;
	public DownloadButton vectorButton;
	ProgressBar vectorProgress, rasterProgress;
	/**
	 * Progress threads returned by DownloadHelper.showProgress, kept so onResume starts a new one
	 * only when none is running.
	 */
	Thread vectorThread, rasterThread;
	// Path and URL of archive with map
	String vectorUrl, rasterUrl;
	String rasterFileName;
	// About saving data
	MyPreferencesManager preferences;
	public DownloadHelper downloadHelper;
	MapForgeDownloadReceiver mapReceiver;
	String mapFileName;
	
	/**
	 * Converts the stored byte count to megabytes with at most two decimals: 5242880 bytes gives
	 * "5".
	 */
	private String formatVectorSize()
	{
		float size=loadVectorFileSize();
		DecimalFormat df = new DecimalFormat("#.##"); // в мегабайтах
		return df.format(size/1024/1024); 		
	}
	
	private String formatRasterSize()
	{
		float size=loadRasterFileSize();
		DecimalFormat df = new DecimalFormat("#.##"); // в мегабайтах
		return df.format(size/1024/1024); 		
	}

	/**
	 * Reads the expected raster size in bytes. A missing, empty or unparsable value yields 0. It
	 * returns a long so updateRasterButton can compare it exactly with File.length.
	 */
	private long loadRasterFileSize()
	{
		String sizeString=preferences.loadStringPreferences("offline_map_file_size_mbtiles"); // in bytes
		long size=0;
		if ((sizeString!=null) && (!sizeString.equals("")))
		{
			try
			{
				size = Long.valueOf(sizeString);
			} 
			catch (NumberFormatException nfe)
			{
			}
		}
		return size;
	}
	
	/**
	 * Like the raster reader, but it parses a float, so a value such as 1.5E7 is accepted.
	 */
	private float loadVectorFileSize()
	{
		String sizeString=preferences.loadStringPreferences("offline_map_file_size_v2"); // in bytes
		float size=0;
		if ((sizeString!=null) && (!sizeString.equals("")))
		{
			try
			{
				size = Float.parseFloat(sizeString);
			} 
			catch (NumberFormatException nfe)
			{
			}
		}
		return size;
	}
	
	/**
	 * The vector map lives at <mapFileName>-gh/<mapFileName>.map inside a fixed folder under
	 * external storage.
	 */
	private File vectorMapFile()
	{
		return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/", mapFileName + ".map");				 
	}
	
	/**
	 * Unregisters any earlier map receiver, then registers a new one for download-complete and
	 * notification-click broadcasts. It then starts the zip download with the expected size,
	 * begins progress polling and turns the button into a cancel button.
	 */
	public void startVectorDownload()
	{
		if (mapReceiver != null) mapReceiver.unregister();
		mapReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapFileName);
		IntentFilter filter = new IntentFilter();
   		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		this.registerReceiver(mapReceiver, filter);
		
		downloadHelper.beginDownload(loadVectorFileSize(), vectorUrl, mapFileName + ".zip", DownloadHelper.VECTOR_MAP, true);			
		vectorThread = downloadHelper.showProgress(vectorProgress, null, vectorButton, DownloadHelper.VECTOR_MAP);
		vectorButton.setActionType("cancel", 0); 
	}
	
	/**
	 * Unlike the vector download, this registers no receiver, and the file is saved under
	 * rasterFileName.
	 */
	public void startRasterDownload()
	{
		downloadHelper.beginDownload(loadRasterFileSize(), rasterUrl, rasterFileName, DownloadHelper.RASTER_MAP, true);			
		rasterThread = downloadHelper.showProgress(rasterProgress, null, rasterButton, DownloadHelper.RASTER_MAP);
		rasterButton.setActionType("cancel", 0); 		
	}
	
	public void updateVectorButton()
	{
		File file = vectorMapFile();
                
		Log.d(tag, "file.exists()= " + file.exists());
		Log.d(tag, "mapFileName= " + mapFileName);
		
		// The map counts as installed only if the file exists and the map name is non-empty;
		// otherwise the button offers a download and progress resets to 0.
		if ((file.exists()) && (!mapFileName.equals("")))
		{
			vectorButton.setActionType("delete", 0); 
			vectorProgress.setProgress(100);
		}
		else
		{
			vectorButton.setActionType("startDownload", 0); 
			vectorProgress.setProgress(0);				
		}
		
		File offlineMapFolder = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/");

		vectorButton.setDownloadAction(this, this, offlineMapFolder, tracker, true);
	}	
	
	public void updateRasterButton()
	{		
		File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + rasterFileName);
		Log.d(tag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
		Log.d(tag, "Размер файла= " + file.length());
		
		// The raster file counts as complete only when its length equals the stored byte size, so
		// a partial file keeps the download state.
		if ((file.exists()) && (file.length() == loadRasterFileSize()))
		{
			rasterButton.setActionType("delete", 0); 
			rasterProgress.setProgress(100);
		}
		else
		{
			rasterButton.setActionType("startDownload", 0); 
			rasterProgress.setProgress(0);
		}
		
		// Passes the raster file itself as the folder argument, and false where the vector button
		// passes true.
		File offlineMapFolder = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + rasterFileName);

		rasterButton.setDownloadAction(this, this, offlineMapFolder, tracker, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings, null, false);	
		mDrawer.addView(view, 0); // Inflate the content of activity here
		
		preferences = new MyPreferencesManager(this);	
		tracker = EasyTracker.getInstance(this);
		downloadHelper = new DownloadHelper(this); 
		
		// The stored name without .zip is the base for the vector folder and file names. The URL
		// gets -v2 before .zip, so map.zip becomes map-v2.zip. Both preferences must be non-null
		// here.
		mapFileName=preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
		vectorUrl=preferences.loadStringPreferences("offline_map_url");
		vectorUrl=vectorUrl.replace(".zip", "-v2.zip");
		
		// Vector map
		vectorButton=(DownloadButton) findViewById(R.id.settings_vector_button);
		vectorProgress=(ProgressBar) findViewById(R.id.settings_vector_loader);
		TextView vectorSizeLabel=(TextView) findViewById(R.id.setting_vector_map_size);
		vectorSizeLabel.setText(getString(R.string.map_type_map_size) + ": " + formatVectorSize() + " Mb");
		TextView vectorPathLabel=(TextView) findViewById(R.id.setting_vector_map_path);
		vectorPathLabel.setText(Environment.getExternalStorageDirectory() + "/mobotex/");
		updateVectorButton();

		// Raster map
		LinearLayout containerLayout=(LinearLayout) findViewById(R.id.settings_raster_container);
		LinearLayout separator=(LinearLayout) findViewById(R.id.settings_raster_separator);
		String rasterMapSizeString=preferences.loadStringPreferences("offline_map_file_size_mbtiles");
		// When the stored size is empty or "0", the raster section is hidden, but its fields are
		// still set up below.
		if ((rasterMapSizeString.equals("")) || (rasterMapSizeString.equals("0")))
		{
			containerLayout.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}
		rasterFileName=preferences.loadStringPreferences("offline_map_name_mbtiles");
		rasterUrl=preferences.loadStringPreferences("offline_map_url_mbtiles");					
		rasterButton=(DownloadButton) findViewById(R.id.settings_raster_button);		
		rasterProgress=(ProgressBar) findViewById(R.id.settings_raster_loader);		
		TextView rasterSizeLabel=(TextView) findViewById(R.id.setting_raster_map_size);
		rasterSizeLabel.setText(getString(R.string.map_type_map_size) + ": " + formatRasterSize() + " Mb");
		TextView rasterPathLabel=(TextView) findViewById(R.id.setting_raster_map_path);
		rasterPathLabel.setText(Environment.getExternalStorageDirectory() + "/mobotex/");
		updateRasterButton();	
		
		// updateDB button
		Button updateDBButton=(Button) findViewById(R.id.settings_update_db);
		updateDBButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Marks the database as needing an update and clears the stored hash for this app
				// id, then opens StartActivity.
				String hashKey="sqlite_hash_" + (new Settings()).getAppId(SettingsActivity.this); 
				preferences.saveIntPreferences("is_db_need_update", 1);
				preferences.saveStringPreferences(hashKey, ""); // Удаляем текущее значение хэша			
				Intent intent=new Intent(SettingsActivity.this, StartActivity.class);
				startActivity(intent);
			}
		});
		
		// notifications button
		Button notificationsButton=(Button) findViewById(R.id.settings_notifications);
		notificationsButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(SettingsActivity.this, NotificationSettingsActivity.class); 
				intent.putExtra("from_settings", true);
				startActivity(intent);								
			}
		});
	}
	
	@Override
	public void onResume()
	{
		Log.d(tag, "onResume");
		super.onResume();
				
		// A new progress thread starts only if none exists or the last one has finished, so coming
		// back to the screen does not create duplicates.
		if ((vectorThread==null) || ((vectorThread!=null) && (!vectorThread.isAlive())))
		{
			vectorThread=downloadHelper.showProgress(vectorProgress, null, vectorButton, DownloadHelper.VECTOR_MAP);
		}

		if ((rasterThread==null) || ((rasterThread!=null) && (!rasterThread.isAlive())))
		{
			rasterThread=downloadHelper.showProgress(rasterProgress, null, rasterButton, DownloadHelper.RASTER_MAP);
		}
			
		// Refreshes the button states, since files may have been downloaded or deleted while the
		// screen was hidden.
		updateVectorButton();
		updateRasterButton();
	}
		
	@Override
	public void onDestroy()
	{
		// The receiver is unregistered before super.onDestroy so it does not outlive the activity.
		if (mapReceiver != null) mapReceiver.unregister();
		super.onDestroy();
	}

	@Override
	public void setActionBarTitle()
	{
		Intent intent=getIntent();		
		String titleString=intent.getStringExtra("title");
		// The settings title is set only when the launching intent carries no title extra;
		// otherwise this method leaves the title unchanged.
		if (titleString==null)
		{
			ActionBar actionBar=getSupportActionBar();
			if (actionBar!=null) actionBar.setTitle(this.getString(R.string.settings));
		}
	}
}
