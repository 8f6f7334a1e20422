/*
 * Shows an osmdroid map built from an offline MBTiles archive on external storage, with markers
 * for the host activity's map items, a toolbar for downloading that archive through
 * DownloadManager, and buttons to show all points, find the user's position and choose the map
 * type. onAttach stores the host, onCreateView inflates the root view, and onActivityCreated reads
 * the archive URL, name, size and zoom limit from preferences, binds the widgets and builds the
 * map with setupMap. onResume restores the saved viewport through refreshMarkers and restarts
 * progress polling, and onPause saves that viewport. startDownload registers a receiver that
 * rebuilds the map view around the new file once the download succeeds.
 */
package com.beldario.appid1400.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.NotificationActivity;
import com.beldario.appid1400.map_module.marker.MarkerIconHelper;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteMapActivity;
import com.beldario.appid1400.menu.DownloadButton;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

public class RasterMapFragment extends Fragment{
	protected org.osmdroid.views.MapView mapView;
	/**
	 * Resource proxy passed to every MapView this fragment builds; setupMap creates it and
	 * onDestroy clears it.
	 */
	protected org.osmdroid.ResourceProxy mapController;
	protected org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay locationOverlay;
	AbstractMapActivity host;
	View rootView;
	ProgressBar progressBar;
	/**
	 * The download progress bar, once the view is built.
	 */
	public View progressView;
	Context context;
	public DownloadButton downloadButton;
	TextView progressValue;
	LinearLayout buyWindow;
	Button buyButton;
	MyPreferencesManager preferences;
	RelativeLayout mapLayout;
	String mapUrl;
	String mapFileName;
	int mapType;
	/**
	 * Highest zoom of both the tile source and the map view; the preference
	 * offline_map_scale_mbtiles replaces the default 17 when it is set.
	 */
	int mapScale = 17;
	/**
	 * Expected archive size in bytes, from preferences, or 0 when missing or not a number.
	 * setupMap accepts a file at least this long, but updateDownloadState shows it as complete
	 * only on an exact match.
	 */
	long fileSize = 0;
	public DroidMarker currentMarker;
	public DownloadHelper downloadHelper;
	Logger logger = Helper.getMyLog(RasterMapFragment.class.getName());
	/**
	 * Polling thread returned by DownloadHelper.showProgress; onResume starts a new one only when
	 * this is null or has finished.
	 */
	Thread progressThread;
	/**
	 * Non-null only while registered with the host, so it can be unregistered exactly once.
	 */
	BroadcastReceiver downloadReceiver;
	MarkerIconHelper markerFactory;
	LinearLayout downloadToolbar;
	
	/**
	 * API 16 renamed this ViewTreeObserver method; both branches remove the same listener.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	final void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
	    if (Build.VERSION.SDK_INT >= 16) {
	    	mapView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	    } else {
	    	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    }
	}
	
	/**
	 * Needs rootView, context, downloadToolbar, buyWindow, mapFileName and fileSize set, which
	 * onActivityCreated does before calling it. Each call creates a new MapView and appends it to
	 * mapLayout, so a caller replacing the map must remove the old view first.
	 */
	final void setupMap(){
    	mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_raster_maplayout);
		org.osmdroid.views.MapView.LayoutParams mapLayoutParams = new org.osmdroid.views.MapView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null, 0, 0, 0);
		
		// Tiles are 256 px PNGs at zoom 1 through mapScale, read from the archive rather than from
		// a server.
		org.osmdroid.tileprovider.tilesource.XYTileSource mTT = new org.osmdroid.tileprovider.tilesource.XYTileSource("mbtiles", org.osmdroid.ResourceProxy.string.offline_mode, 1, mapScale, 256, ".png", new String[]{"http://example.org/"});
		mapController = new org.osmdroid.DefaultResourceProxyImpl(context.getApplicationContext());

		org.osmdroid.tileprovider.util.SimpleRegisterReceiver forgeProvider = new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(getActivity());
		Log.d("MapOsmDroidFragment", "mapFileName= " + mapFileName);
		File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
		// With fileSize 0, any existing file passes. A partial download shorter than fileSize
		// falls to the else branch: a map with no archive provider, and the download toolbar shown
		// unless the buy window is visible.
		if(!mapFileName.equals("") && file.exists() && file.length() >= fileSize){
			downloadToolbar.setVisibility(View.GONE);
			org.osmdroid.tileprovider.modules.IArchiveFile[] mapFiles = new org.osmdroid.tileprovider.modules.IArchiveFile[1];
			// The provider array holds a single archive: the downloaded MBTiles file.
			mapFiles[0] = org.osmdroid.tileprovider.modules.MBTilesFileArchive.getDatabaseFileArchive(file);
	
			org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider mBRT = new org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider(forgeProvider, mTT, mapFiles);
			org.osmdroid.tileprovider.modules.MapTileModuleProviderBase mBT = mBRT;
			
			org.osmdroid.tileprovider.MapTileProviderArray mProvider = new org.osmdroid.tileprovider.MapTileProviderArray(mTT, null, new org.osmdroid.tileprovider.modules.MapTileModuleProviderBase[] {mBT });
	
			mapView =  new org.osmdroid.views.MapView(context, 256, mapController, mProvider);
		}else{
			mapView =  new org.osmdroid.views.MapView(context, 256, mapController, null);
			// The download toolbar stays hidden while the buy window is showing.
			if(buyWindow.getVisibility() != View.VISIBLE){
				downloadToolbar.setVisibility(View.VISIBLE);
			}
		}
		
		mapLayout.addView(mapView, mapLayoutParams);
		// addView places the new map last, above its siblings; bringing the buy window forward
		// keeps it drawn over the map.
		buyWindow.bringToFront();
		// Tiles come only from local sources; no network fetch is made.
		mapView.setUseDataConnection(false);
		mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
		
		TextView fileSizeTextView = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_size);
		// Bytes to megabytes, e.g. 52428800 / 1048576 = 50.00 Mb; String.format uses the default
		// locale, so the decimal separator may be a comma.
		float fileSizeFloat = Float.valueOf(fileSize) / 1048576;
		fileSizeTextView.setText(String.format("%.2f", fileSizeFloat) + " Mb");
		
		// Location tracking starts here, stops in onPause and restarts in onResume.
		locationOverlay = new org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay(context, new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(context), mapView);
		mapView.getOverlays().add(this.locationOverlay);
		mapView.setMultiTouchControls(true);
		mapView.setBuiltInZoomControls(true);
		locationOverlay.enableMyLocation();
	}
	
	private void clearOverlays(){
		if(mapView != null){
			mapView.getOverlays().clear();
		}
	}
	
	/**
	 * Reads saved strings where an empty value means unset: zoom defaults to 12 and each
	 * coordinate to 0.0. A non-numeric saved value makes Integer.valueOf or Double.valueOf throw
	 * NumberFormatException.
	 */
	final void centerMap(){
		int startZoom = 12;
		String mapZoom = preferences.loadStringPreferences("map_zoom");
		if(!mapZoom.equals("")){
			startZoom = Integer.valueOf(mapZoom);
		}
		mapView.getController().setZoom(startZoom);
		// Capping zoom at mapScale keeps the view within the levels the archive holds.
		mapView.setMaxZoomLevel(mapScale);

		double centerLatitude = 0.00;
		String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
		Log.d("MapOsmDroidFragment", "centerLatitudeString= " + centerLatitudeString);
		if(!centerLatitudeString.equals("")){
			centerLatitude = Double.valueOf(centerLatitudeString);
		}

		double centerLongitude = 0.00;
		String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
		Log.d("MapOsmDroidFragment", "centerLongitudeString= " + centerLongitudeString);
		if(!centerLongitudeString.equals("")){
			centerLongitude = Double.valueOf(centerLongitudeString);
		}
		GeoPoint startGP = new GeoPoint(centerLatitude, centerLongitude);
		Log.d("MapOsmDroidFragment", "centerLatitude= " + centerLatitude);
		Log.d("MapOsmDroidFragment", "centerLongitude= " + centerLongitude);

		mapView.getController().setCenter(startGP);
	}

	/**
	 * The item must carry parseable latitude and longitude entries; a missing key reaches
	 * Double.valueOf as null and throws. The anchor (0.5, 1.0) puts the icon's bottom center on
	 * the point. Selected markers get one fixed drawable, others an icon chosen per item by
	 * markerFactory.
	 */
	protected DroidMarker createMarker(HashMap<String, String> item, boolean selected){
		double lat = Double.valueOf(item.get("latitude"));
		double lng = Double.valueOf(item.get("longitude"));
		GeoPoint gp = new GeoPoint(lat, lng);
		DroidMarker marker = new DroidMarker(mapView, item, this);
		marker.setPosition(gp);
		marker.setAnchor(0.5f, 1.0f);
		if(selected){
			marker.setIcon(context.getResources().getDrawable(R.drawable.ic_point_selected_osm_droid));
		}else{
			marker.setIcon(markerFactory.getMarkerIcon(item));
		}
		return marker;
	}
	
	/**
	 * Only route hosts show the distance. The text view becomes visible even when the distance is
	 * null, in which case its text is left as it was.
	 */
	public void showRouteDistance(){
		if(host instanceof RouteMapActivity){
			TextView routeDistanceTextView = (TextView) rootView.findViewById(R.id.map_fragment_route_distance);
			routeDistanceTextView.setVisibility(View.VISIBLE);
			String routeDistance = ((RouteMapActivity) host).getTotalDistance();
			if(routeDistance != null){
				routeDistanceTextView.setText(routeDistance + " km.");
			}
		}		
	}
	
	protected void registerDownloadReceiver(){
		// A receiver left by an earlier start that did not succeed is dropped first, so only one
		// stays registered.
		if(downloadReceiver != null){
			host.unregisterReceiver(downloadReceiver);
		}
		downloadReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context,Intent intent){
				Log.d("MapOsmDroidFragment", "ACTION");
				final String action = intent.getAction();
				
				if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
					DownloadManager.Query query = new DownloadManager.Query();
					// Every finished download on the device broadcasts ACTION_DOWNLOAD_COMPLETE.
					// Only the id stored for RASTER_MAP is checked, the same slot that beginDownload
					// and showProgress use.
					query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP));
					Cursor cursor = downloadHelper.getDownloadManager().query(query);
					// If the stored id no longer matches a download, the cursor is empty and the
					// broadcast is ignored.
					if(cursor.moveToFirst()){
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(columnIndex);
						if(DownloadManager.STATUS_SUCCESSFUL == status){
							host.easyTracker.send(MapBuilder.createEvent("map", "raster", "end download", null).build());
							preferences.saveIntPreferences("map_is_loaded_" + mapFileName, 1);
							// The old map view is removed before setupMap appends a new one;
							// otherwise two map views would be stacked in mapLayout.
							ViewGroup parent = (ViewGroup) mapView.getParent();
							parent.removeView(mapView);
							setupMap();
							// The new map view gets the points and the touch overlay.
							onMapReady();
							// The toolbar refresh waits 5000 ms before checking the file's length
							// against fileSize.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									updateDownloadState();
								}
							}, 5000);
							centerMap();
							// This receiver is unregistered here after a successful download. On
							// any other status it stays registered until the next startDownload
							// or onDestroy.
							host.unregisterReceiver(downloadReceiver);
							downloadReceiver = null;
						}
					}
				}
				if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
					Log.d("MapOsmDroidFragment", "ACTION_NOTIFICATION_CLICKED");
					// A click on the download notification opens NotificationActivity through a
					// PendingIntent; a cancelled intent is only logged.
					Intent notificationIntent = new Intent(host,NotificationActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(host.getBaseContext(),0,notificationIntent,Intent.FLAG_ACTIVITY_NEW_TASK);
					try{
						pendingIntent.send();
					}catch (PendingIntent.CanceledException e){
						logger.log(Level.SEVERE, "CanceledException", e);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

		host.registerReceiver(downloadReceiver, intentFilter);
	}
	/**
	 * Clears the tile cache and every overlay, location overlay included, then adds one marker per
	 * host item in list order. Callers add the touch overlay afterwards so it sits on top. With
	 * exactly one item, its marker is opened at once, as if tapped.
	 */
	protected void addMarkersToMap(){
		Log.d("MapOsmDroidFragment", "addMarkersToMap");
		if(mapView != null && host != null){
			mapView.getTileProvider().clearTileCache();
			mapView.getOverlays().clear();
			if(host.mapItems != null){
				for(int i=0; i<host.mapItems.size(); i++){
					DroidMarker marker = createMarker(host.mapItems.get(i), false);
					mapView.getOverlays().add(marker);
					if(host.mapItems.size() == 1){
						marker.handleMarkerClick(marker, mapView);
					}
				}
			}
			mapView.invalidate();
		}

	}

	public void updateBuyWindow(){
		int offlineMapAccess = preferences.loadIntPreferences("offline_map_access");
		String isOfflineMapPaid = preferences.loadStringPreferences("is_offline_map_paid");
		if(offlineMapAccess == 1 || isOfflineMapPaid.equals("0")){
			buyWindow.setVisibility(View.GONE);
		}else{
			buyWindow.setVisibility(View.GONE);
		}
	}
	/**
	 * Compares the file on disk with fileSize. An exact match sets the button to delete and the
	 * progress to 100%; anything else, including a missing file, sets it to startDownload and 0%.
	 * Then rebinds the button's action to this file.
	 */
	public void updateDownloadState(){
		File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
		Log.d("MapOsmDroidFragment", "Пусть к карте: " + Environment.getExternalStorageDirectory());
		Log.d("MapOsmDroidFragment", "Размер файла= " + file.length());
		Log.d("MapOsmDroidFragment", "Размер файла на сервере= " + fileSize);
		if(file.exists() && file.length() == fileSize){
			downloadButton.setActionType("delete", 0);
			progressBar.setProgress(100);
			progressValue.setText("100%");
		}else{
			downloadButton.setActionType("startDownload", 0);
            progressBar.setProgress(0);
            progressValue.setText("0%");
		}
		downloadButton.setDownloadAction(host, this, file, host.easyTracker, false);
	}
	/**
	 * The receiver is registered before the download is enqueued so the completion broadcast
	 * cannot arrive unheard; polling starts next and the button switches to cancel.
	 */
	public void startDownload(){
		registerDownloadReceiver();
        downloadHelper.beginDownload(fileSize, mapUrl, mapFileName, DownloadHelper.RASTER_MAP, true);
		progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
        downloadButton.setActionType("cancel", 0);
	}
	/**
	 * The center is stored as floats, which loses some precision; refreshMarkers reads these keys
	 * to restore the view.
	 */
	protected void saveMapState(){
		preferences.saveFloatPreferences("last_latitude", (float) mapView.getMapCenter().getLatitude());
		preferences.saveFloatPreferences("last_longitude", (float) mapView.getMapCenter().getLongitude());
		preferences.saveIntPreferences("last_zoom", mapView.getZoomLevel());
		
		logger.info("SAVED ZOOM = " + mapView.getZoomLevel());
	}

	/**
	 * Hides the host's overlay helper, rebuilds the markers, and adds the touch overlay last so it
	 * is on top of them.
	 */
	public void onMapReady(){
    	if(host != null && host.mapOverlayHelper != null){
    		host.mapOverlayHelper.hide();
    	}
    	clearOverlays();
    	addMarkersToMap();
    	if(mapView != null){
	    	DroidOverlay touchOverlay = new DroidOverlay(context);
	    	mapView.getOverlays().add(touchOverlay);
    	}
	}
	
	/**
	 * Other name of refreshMarkers, used after route points change.
	 */
	public void refreshRoute(){
		refreshMarkers();
	}

	/**
	 * Called when the download was not started after all: the polling stops and the toolbar shows
	 * the file's real state again.
	 */
	public void hideProgress(){
		downloadHelper.downloading = false;
		updateDownloadState();
	}

	/**
	 * Reloads the host's items and rebuilds the overlays at once, but applies zoom and center in
	 * the first global layout callback, once the map view has been laid out. Each path in the
	 * callback removes the listener, so it runs once per call.
	 */
	public void refreshMarkers(){
		Log.d("MapOsmDroidFragment", "refreshMarkers");
		if(mapView != null){
			host.getMapItems();
			Double lastLatitude = (double) preferences.loadFloatPreferences("last_latitude");
			Double lastLongitude = (double) preferences.loadFloatPreferences("last_longitude");
			// The restored zoom is the saved one; 0 means none was saved.
			final int zoomLevel = preferences.loadIntPreferences("last_zoom");
			
			addMarkersToMap();
		
	        DroidOverlay touchOverlay = new DroidOverlay(context);
	        mapView.getOverlays().add(touchOverlay);
		
			final double lastLatitudeFinal = lastLatitude;
			final double lastLongitudeFinal = lastLongitude;
			ViewTreeObserver vto = mapView.getViewTreeObserver();
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		        	// With a saved center and zoom, the view returns to them; otherwise it fits
		        	// all items when there are any, or falls back to the preference center in
		        	// centerMap.
		        	if(host instanceof FavoriteRouteMapActivity && lastLatitudeFinal != 0 && lastLongitudeFinal != 0 && zoomLevel != 0){
						mapView.getController().setZoom(zoomLevel);
						mapView.getController().setCenter(new GeoPoint(lastLatitudeFinal, lastLongitudeFinal));
						removeLayoutListener(this);
		        	}else{
						if(lastLatitudeFinal != 0 && lastLongitudeFinal != 0 && zoomLevel != 0){
							mapView.getController().setZoom(zoomLevel);
							mapView.getController().setCenter(new GeoPoint(lastLatitudeFinal, lastLongitudeFinal));
						}else{
							if(host != null && host.mapItems.size() > 0){
								showAllPoints();
							}else{
								centerMap();
							}
						}
						removeLayoutListener(this);
		        	}
		        }
		    });
		}
	}

	/**
	 * The host computes a center for all items and carries the zoom level in the point's altitude.
	 * With no items, the preference center is used.
	 */
	public void showAllPoints(){
		if(host.mapItems != null && host.mapItems.size() > 0 && mapView != null){
			GeoPoint mapCenter = host.computeMapCenter();
			mapView.getController().setZoom(mapCenter.getAltitude());
			mapView.getController().setCenter(mapCenter);
		}else{
			if(mapView != null){
				centerMap();
			}
		}
	}
	/**
	 * Order matters: preferences are read first, then downloadToolbar, buyWindow and the progress
	 * widgets are bound, since updateDownloadState and setupMap at the end read all of them.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		Log.d("MapOsmDroidFragment", "onActivityCreated");
		context = getActivity();
		downloadHelper = new DownloadHelper(host);
		preferences = new MyPreferencesManager(context);
		
		mapUrl = preferences.loadStringPreferences("offline_map_url_mbtiles");
		String offlineMapFileSize = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
		if(offlineMapFileSize != null && !offlineMapFileSize.equals("")){
			try{
				fileSize = Long.valueOf(offlineMapFileSize);
			}catch(NumberFormatException e){
				fileSize = 0;
			}
		}
		mapFileName = preferences.loadStringPreferences("offline_map_name_mbtiles");
		
        LinearLayout showAll = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_show_all);
        showAll.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				host.easyTracker.send(MapBuilder.createEvent("map", "raster", "show all points", null).build());
				showAllPoints();
            }
		});
        
		TextView licenseText = (TextView) rootView.findViewById(R.id.license_text);
		licenseText.setMovementMethod(LinkMovementMethod.getInstance());
		
		downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_download_toolbar);
		String offlineMapScale = preferences.loadStringPreferences("offline_map_scale_mbtiles");
		if(offlineMapScale != null && !offlineMapScale.equals("")){
			mapScale = Integer.valueOf(offlineMapScale);
			Log.d("MapOsmDroidFragment", "mapScale= " + mapScale);
		}
		
		LinearLayout mapSettingFrame = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_layout_frame);
		mapType = preferences.loadIntPreferences("map_setting_type_user");
		
		// A user setting of 0 means no choice was made; then the server setting picks raster for 0
		// and vector for anything else.
		if(mapType == 0){
			int mapTypeServer = preferences.loadIntPreferences("map_setting_type_server");
			if(mapTypeServer == 0){
				mapType = BaseMapActivity.MAP_TYPE_RASTER;
			}else{
				mapType = BaseMapActivity.MAP_TYPE_VECTOR;
			}
		}
		
		mapSettingFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(getString(R.string.map_settings_type));
                // The dialog opens only when the vector archive size is known; otherwise the tap
                // does nothing.
                String offlineMapFileSize = preferences.loadStringPreferences("offline_map_file_size_v2");
                if(!offlineMapFileSize.equals("")){
                	String items[] = new String[] {
                			context.getString(R.string.map_settings_type_raster) + " ( " + String.format("%.2f", (Float.valueOf(fileSize) / 1048576)) + " Mb )",
                			context.getString(R.string.map_settings_type_vector) + " ( " + String.format("%.2f", (Float.parseFloat(offlineMapFileSize) / 1048576)) + " Mb ) "};
	                // The checked row is mapType - 1. Picking a row only saves the choice; OK
	                // compares it with mapType and asks the host to switch fragments when it
	                // differs.
	                dialog.setSingleChoiceItems(items, mapType - 1, new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int i) {
			            	 Log.d("", "i= " + i);
			            	 if(i == 0){
			            		 preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_RASTER);
			            	 }else if(i == 1){
			            		 preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_VECTOR);
			            	 }
			             }
					});
			                  
			        dialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int whichButton) {
			                	 int mapSettingType = preferences.loadIntPreferences("map_setting_type_user");
			                	 if(mapSettingType != 0){
			                		if(mapType != mapSettingType){
			                			host.easyTracker.send(MapBuilder.createEvent("map", "raster", "change map type", null).build());
			                			host.showSelectedFragment();
			                		}
				                 }
			                 }
			        });
	                dialog.show();
                }
			}
		});
		LinearLayout myPosition = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_my_position_frame);
		myPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Centers on the last fix from the location overlay, or shows a toast when no fix
				// exists yet.
				if(locationOverlay != null && locationOverlay.getMyLocation() != null){
					mapView.getController().setCenter(locationOverlay.getMyLocation());
				}else{
					Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
				}
			}
		});
		buyWindow = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_buy_window);
		updateBuyWindow();
		buyButton = (Button) rootView.findViewById(R.id.map_osm_fragment_raster_buy_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				host.billingHelper.onBuyClicked();
			}
		});
		progressBar = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_raster_progressbar);
		// progressView exposes the same progress bar to other classes.
		progressView = progressBar;
		progressValue = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_progress_value);
		downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_raster_download);
		ColorsManager colorsManager = new ColorsManager(context);
		downloadButton.setBackgroundColor(colorsManager.getTitleColor());
		updateDownloadState();

		setupMap();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be an AbstractMapActivity, or this cast throws ClassCastException.
        host = (AbstractMapActivity) activity;
        markerFactory = new MarkerIconHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	Log.d("MapOsmDroidFragment", "onCreateView");
    	host.easyTracker.send(MapBuilder.createEvent("map", "raster", "loads", null).build());
        // A root view kept from an earlier call is detached from its old parent before a new one
        // is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
        	rootView = inflater.inflate(R.layout.map_osm_fragment_rastr, container, false);
        } catch (InflateException e) {
        }
        
        // If inflation throws, rootView keeps its earlier value; only when there is none at all
        // does the host restart the app.
        if(rootView == null){
            host.restartApp();
        }
        showRouteDistance();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		Log.d("MapOsmDroidFragment", "onDestroy");
		// Tile cache and overlays are released before the references are dropped; a receiver still
		// registered from an unfinished download is unregistered here.
		if(mapView != null){
			mapView.getTileProvider().clearTileCache();
			mapView.getOverlays().clear();
		}
		mapView = null;
		mapController = null;
		locationOverlay = null;
		if(downloadReceiver != null){
			host.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
		Log.d("MapOsmDroidFragment", "onDestroyView");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onPause() {
        super.onPause();
		Log.d("MapOsmDroidFragment", "onPause");
	    // Location updates, download polling and the overlay helper all stop while paused; the
	    // viewport is saved for onResume to restore.
	    if(this.locationOverlay != null) this.locationOverlay.disableMyLocation();
	    if(host.mapOverlayHelper != null){
	    	host.mapOverlayHelper.hide();
	    }
	    downloadHelper.downloading = false;
	    saveMapState();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	host.showBuyDialog();
    	// refreshMarkers restores the viewport saved in onPause, and the poller restarts only when
    	// none is alive, so two never poll at once.
    	if(this.locationOverlay != null){
    		this.locationOverlay.enableMyLocation();
    	}
    	refreshMarkers();
    	Log.d("MapOsmDroidFragment", "showProgressThread= " + progressThread);
    	if(progressThread == null || (progressThread != null && !progressThread.isAlive())){
    		progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
    	}
    	updateDownloadState();
    }
}
