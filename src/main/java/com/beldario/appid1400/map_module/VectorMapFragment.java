/*
 * Shows an offline vector map with point markers, a location overlay and offline routes between
 * points. The host activity supplies the points and the button and info-window helpers;
 * createLayers builds the tile renderer from the downloaded map file, then adds the location
 * overlay and the markers. A route goes from requestRoute or calcAllRoutes through a GraphHopper
 * graph loaded by GraphLoadTask, then a RouteCalcTask off the UI thread, then onRouteResult, which
 * draws a polyline and adds to the distance label. graphBusy holds routing back until pending
 * graph loads finish, and routeResponses keeps finished routes so they are drawn again after a
 * pause and resume.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.TipRightCornerActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.marker.MarkerIconHelper;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteMapActivity;
import com.beldario.appid1400.menu.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.osmdroid.util.GeoPoint;

public class VectorMapFragment extends Fragment {

    @SuppressWarnings("unused")
	double endLongitude;
	protected MyLocationOverlay locationOverlay;
	Bitmap locationBitmap;
    MapView mapView;
    String mapName;
	/**
	 * Finished routes in the order they were found; showRoutes replays them after onPause has
	 * cleared the layers, and clearRoutes empties the list.
	 */
	public ArrayList<GHResponse> routeResponses = new ArrayList<GHResponse>();
    @Override
	public void onStart() {
		super.onStart();
		Log.d(logTag, "onStart");
		stopped = false;
	}

	/**
	 * Saves the map position while the map view is still whole, then removes every layer and
	 * resets the route distance. The stored responses stay, so onResume can draw them again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(logTag, "onPause");
		routingInfo.setVisibility(View.GONE);
		if (locationOverlay != null) {
			locationOverlay.disableMyLocation();
		}
		saveMapPosition();
		clearLayers();
		clearRouteUi();
        totalDistance = 0;
	}

	/**
	 * Rebuilds the layers and position, then starts a download progress watcher only when none is
	 * alive, so repeated resumes never run two watchers on the same views.
	 */
	@Override
	public void onResume() {
		Log.d(logTag, "onResume");
		super.onResume();
		host.showBuyDialog();
		host.checkOfflineMap();
		restoreMapState();
		if (progressThread == null || !progressThread.isAlive()) {
			progressThread = host.downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.VECTOR_MAP);
		}
		host.unzipOfflineMap();

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(logTag, "onStop");
		stopped = true;
	}

	/**
	 * Gives back the reference counts taken on the location, marker and selected bitmaps, and
	 * destroys the tile cache before the map view itself.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(logTag, "onDestroyView");
        clearRoutes();

        if (locationBitmap != null) {
            locationBitmap.decrementRefCount();
        }
        if (markerBitmap != null) {
            markerBitmap.decrementRefCount();
        }

        if (selectedBitmap != null) {
            selectedBitmap.decrementRefCount();
        }

        destroyTileCache();
		mapView.destroy();
		AndroidResourceBitmap.clearResourceBitmaps();
		mapView = null;
		osmHelper = null;

		locationOverlay = null;
		routeResponses.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
	}

	/**
	 * The activity must be an AbstractMapActivity; the cast throws otherwise. The icon factory is
	 * created here because markers are built later from it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (AbstractMapActivity)activity;
		markerIconFactory = new MarkerIconHelper(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (host instanceof RouteMapActivity) {
			inflater.inflate(R.menu.map_guide_calc_route, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The calculate-route item draws routes between all consecutive points; any other item goes to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		switch (item.getItemId()) {
		case R.id.map_guide_calc_route:
			calcAllRoutes();
			toReturn = true;
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	/**
	 * rootView is kept across calls: an existing view is first detached from its old parent so it
	 * can be returned again, and a failed inflation keeps that earlier view. With no view at all
	 * the app is restarted.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host.easyTracker.send(MapBuilder.createEvent("map", "vector", "loads", null).build());

		setHasOptionsMenu(true);
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		try {
			rootView = inflater.inflate(R.layout.map_osm_fragment_vector,
					container, false);
		} catch (InflateException e) {
			/* keep the previous view, if any */
		}

		if (rootView == null) {
			host.restartApp();
		}

		if (host instanceof RouteMapActivity) {
			showRouteTip();
		}
		return rootView;
	}

	/**
	 * The tip activity opens only while the stored preference value is 0, meaning it has not been
	 * recorded as shown.
	 */
	private void showRouteTip() {
		host.routingShow = true;
		MyPreferencesManager preferenceManager = new MyPreferencesManager(host);
		int tipRoutesShow = preferenceManager.loadIntPreferences("tip_routes_draw_offline");
		if (tipRoutesShow == 0) {
			Intent intent = new Intent(host, TipRightCornerActivity.class);
			intent.putExtra("tip_key", TipRightCornerActivity.SHOW_LINES_BTW_POINTS);
			this.startActivity(intent);
		}
	}

	/**
	 * Reads the stored map settings and wires the views before initMapView, which needs rootView
	 * and context set here. The file size is in bytes: 52428800 shows as 52428800/1024/1024 =
	 * "50.00 Mb". A user map type of 0 counts as unset, and the server type then decides: 0 gives
	 * raster, anything else vector.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");
		context = getActivity();
		preferences = new MyPreferencesManager(context);
		offlineMapUrl = preferences.loadStringPreferences("offline_map_url");
		offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");
		String strFileSize = preferences.loadStringPreferences("offline_map_file_size_v2");
		if (strFileSize != null && !strFileSize.equals("")) {
			try {
				fileSize = Float.parseFloat(strFileSize);
			} catch (NumberFormatException e) {
				fileSize = 0;
			}
		}
		deleteIcon = (ImageView)rootView.findViewById(R.id.map_osm_fragment_vector_routing_delete_icon);
		routingLoader = (ProgressBar)rootView.findViewById(R.id.map_osm_fragment_vector_routing_loader);
		((TextView)rootView.findViewById(R.id.map_osm_fragment_vector_size)).setText(String.format("%.2f",fileSize/1024f/1024f) + " Mb");
		mapName = preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
		TextView licenseTextView = (TextView) rootView.findViewById(R.id.license_text);
		licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
		downloadToolbar = (LinearLayout)rootView.findViewById(R.id.map_osm_fragment_vector_download_toolbar);
		mapSettingType = preferences.loadIntPreferences("map_setting_type_user");
		if (mapSettingType == 0) {
			int serverMapSetting = preferences.loadIntPreferences("map_setting_type_server");
			if (serverMapSetting == 0) {
				mapSettingType = BaseMapActivity.MAP_TYPE_RASTER;
			} else {
				mapSettingType = BaseMapActivity.MAP_TYPE_VECTOR;
			}
		}
		progressBar = (ProgressBar)rootView.findViewById(R.id.map_osm_fragment_vector_progressbar);
		progressValue = (TextView)rootView.findViewById(R.id.map_osm_fragment_vector_progress_value);
		downloadButton = (DownloadButton)rootView.findViewById(R.id.map_osm_fragment_vector_download);
		ColorsManager colorsManager = new ColorsManager(context);
		downloadButton.setBackGround(colorsManager.getTitleColor());
		routingInfo = (LinearLayout)rootView.findViewById(R.id.map_osm_fragment_vector_routing_info);
		routingInfo.setOnClickListener(new DeleteRouteClickListener(this));
		routingSize = (TextView)rootView.findViewById(R.id.map_osm_fragment_vector_routing_size);
		initMapView();
		resetHostState();
	}

	/**
	 * The graphic factory instance has to exist before the MapView and tile cache are built. Zoom
	 * is limited to levels 7 to 20.
	 */
	private void initMapView() {
		AndroidGraphicFactory.createInstance(host.getApplication());
		mapLayout = (RelativeLayout)rootView.findViewById(R.id.map_osm_fragment_vector_maplayout);
		mapView = new MapView(context);
		mapLayout.addView(mapView);
		mapView.getMapScaleBar().setVisible(true);
		mapView.setBuiltInZoomControls(false);
		mapView.getMapZoomControls().setZoomLevelMin((byte) 7);
		mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
		createTileCache();
	}

    /**
     * Without a location fix or overlay only a toast is shown and the map does not move.
     */
    public void centerOnMyPosition() {
		if (locationOverlay != null && locationOverlay.getLastLocation() != null) {
			mapView.getModel().mapViewPosition.setCenter(new LatLong(locationOverlay.getLastLocation().getLatitude(), locationOverlay.getLastLocation().getLongitude()));
		} else {
			Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * GraphHopper distances are in metres, so dividing by 100 then 10 gives kilometres: 2450 m
     * adds 2.45 to the running total shown as "2.45 km". Failed responses are only logged.
     */
    final void onRouteResult(final GHResponse response) {
		if (!response.hasErrors()) {
			drawRoute(response);
            totalDistance += (response.getDistance()/100/10);
            routingSize.setText(String.format("%.2f", totalDistance) + " km");
		} else {
			Log.d(logTag, "calc error:" + response.getErrors());
		}
	}

	private void drawRoute(final GHResponse response) {
		Log.d(logTag, "draw calc");
		Polyline polyline = createPolyline(response);
		// The line is kept in routeLines as well as on the map so clearRoutes can remove it later.
		routeLines.add(routeLines.size(), polyline);
		mapView.getLayerManager().getLayers().add(polyline);
	}

	/**
	 * Each route becomes a blue stroke, 8 pixels wide and partly transparent, with one vertex for
	 * each point of the response.
	 */
	private Polyline createPolyline(final GHResponse response) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.argb(200, 0, 0, 255));
		paint.setStrokeWidth(8);
		Polyline polyline = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
		List<LatLong> latLongs = polyline.getLatLongs();
		PointList points = response.getPoints();
		for (int i = 0; i < response.getPoints().getSize(); i++) {
			latLongs.add(new LatLong(points.getLatitude(i), points.getLongitude(i)));
		}
		return polyline;
	}

	/**
	 * An endpoint outside the stored map borders is replaced by the stored map centre, and the
	 * flag makes the task warn that the location lies outside the map. The corrected endpoints are
	 * kept for centerOnRoute.
	 */
	public void requestRoute(final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude) {
		boolean pointNoWay = false;
		double correctedStartLatitude = startLatitude;
		double correctedStartLongitude = startLongitude;
		double correctedEndLatitude = endLatitude;
		double correctedEndLongitude = endLongitude;
		if (!isInsideMap(startLatitude, startLongitude)) {
			correctedStartLatitude = loadCenterLatitude();
			correctedStartLongitude = loadCenterLongitude();
			pointNoWay = true;
		}
		if (!isInsideMap(endLatitude, endLongitude)) {
			correctedEndLatitude = loadCenterLatitude();
			correctedEndLongitude = loadCenterLongitude();
			pointNoWay = true;
		}
		this.startLatitude = correctedStartLatitude;
		this.startLongitude = correctedStartLongitude;
		this.endLatitude = correctedEndLatitude;
		this.endLongitude = correctedEndLongitude;
		calculateRoute(correctedStartLatitude, correctedStartLongitude, correctedEndLatitude, correctedEndLongitude, pointNoWay);
	}

	/**
	 * Waits for a pending graph load by polling once a second, at most 7 times, then asks for the
	 * route. If the graph is still not ready, calcRouteFromMaps does nothing. An interrupt ends
	 * the thread without routing.
	 */
	private final class RouteCalcThread extends Thread {
		final VectorMapFragment fragment = VectorMapFragment.this;
        final HashMap start;
		final HashMap end;
		int waitAttempts = 0;

        protected RouteCalcThread(final HashMap start, final HashMap end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			while (!fragment.isGraphReady() && waitAttempts < 7) {
				try {
					sleep(1000);
					waitAttempts++;
				} catch (InterruptedException e) {
					return;
				}
			}
			fragment.calcRouteFromMaps(start, end);

		}
	}

	/**
	 * The whole routing info panel acts as the delete control: a click removes all drawn routes
	 * and hides the panel.
	 */
	private final class DeleteRouteClickListener implements View.OnClickListener {
		private final VectorMapFragment fragment;

        private DeleteRouteClickListener(VectorMapFragment outerInstance) {
			this.fragment = outerInstance;
		}

		@Override
		public void onClick(final View v) {
            host.easyTracker.send(MapBuilder.createEvent("map", "vector", "delete route", null).build());
            clearRoutes();
		}
	}

	/**
	 * Posted through runOnUiThread so the panel can be hidden from whichever thread clears the
	 * routes.
	 */
	final class HideRouteInfoRunnable implements Runnable {
		private final VectorMapFragment fragment;

       HideRouteInfoRunnable(VectorMapFragment outerInstance) {
			this.fragment = outerInstance;
		}

		@Override
		public void run() {
			fragment.routingInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the panel in its loading state: spinner visible, delete icon hidden until a route
	 * arrives.
	 */
	private class ShowRouteInfoRunnable implements Runnable {
		private final VectorMapFragment fragment;

        private ShowRouteInfoRunnable(VectorMapFragment outerInstance) {
			this.fragment = outerInstance;
		}

		@Override
		public void run() {
			fragment.deleteIcon.setVisibility(View.GONE);
			fragment.routingLoader.setVisibility(View.VISIBLE);
			fragment.routingInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads a stored GraphHopper graph off the UI thread. graphBusy counts each load from its
	 * request in loadGraph until its onPostExecute, so isGraphReady reports false meanwhile.
	 */
	private final class GraphLoadTask extends ErrorCatchingTask<Void, Void, Path> {
		private final VectorMapFragment fragment;
		private final String profile;

        private GraphLoadTask(VectorMapFragment outerInstance, String profile) {
			this.fragment = outerInstance;
			this.profile = profile;
		}

		@Override
		protected Path runTask(final Void... params) {
			// Counts attempts across retries; onPostExecute resets the count after success or
			// after the third failure.
			fragment.graphLoadAttempts++;
			fragment.graphHopper = new GraphHopper().forMobile();
			fragment.graphHopper.setCHShortcuts("fastest");
			File ghFolder;
			// The car profile reads the graph from the mobotex folder itself, every other profile
			// from the map's own "-gh" folder; either way the graph file is named after the map.
			if (profile.equals("car")) {
				Log.d(logTag, "Auto");
				ghFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
			} else {
				Log.d(logTag, "Foot");
				ghFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + fragment.mapName + "-gh/");
			}
			fragment.graphHopper.load(new File(ghFolder, fragment.mapName).getAbsolutePath());
			Log.d(logTag, "found graph " + fragment.graphHopper.getGraph().toString() + ", nodes:" + fragment.graphHopper.getGraph().getNodes());
			return null;
		}

		@Override
		protected void onPostExecute(final Path path) {
			if (hasError()) {
				Log.d(logTag, "An error happend while creating graph:" + getErrorMessage());
				// A failed load is retried until 3 attempts have been made: failures 1 and 2 start
				// a new load, failure 3 gives up. The retry raises graphBusy before this task
				// lowers it, so isGraphReady stays false for the whole chain.
				if (fragment.graphLoadAttempts < 3) {
					fragment.loadGraph(profile);
				} else {
					fragment.graphLoadAttempts = 0;
				}
			} else {
				Log.d(logTag, "Finished loading graph.");
				fragment.graphLoadAttempts = 0;
			}
			fragment.graphBusy--;
		}
	}

	private class LongPressRenderLayer extends TileRendererLayer {
		private final VectorMapFragment fragment;

		LongPressRenderLayer(VectorMapFragment outerInstance, TileCache tileCache, MapViewPosition mapViewPosition, boolean isTransparent, boolean labels, GraphicFactory graphicFactory) {
			super(tileCache, mapViewPosition, isTransparent, labels, graphicFactory);
			this.fragment = outerInstance;
		}

		/**
		 * A long press on the map adds a user point, but only for the easy-map and plain map
		 * hosts. Returning false leaves the event unconsumed.
		 */
		@Override
		public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
			if (fragment.host instanceof EasyMapActivity || fragment.host instanceof MapActivity) {
				fragment.addUserPoint(tapLatLong);
			}
			return false;
		}
	}

    /**
     * host is null until onAttach, so early calls do nothing.
     */
    final void clearRouteUi() {
		if (host != null) {
			host.hideInfoWindow();
			resetHostState();
		}
	}
    /**
     * Puts the host's buttons back into map mode; the settings button exists only on the easy-map
     * host.
     */
    private void resetHostState() {
        host.hideButtons();
        host.setupSortButton(AbstractMapActivity.BUTTON_MODE_MAP);
        host.setupLocationButton(AbstractMapActivity.BUTTON_MODE_MAP);
        if (host instanceof EasyMapActivity) {
            ((EasyMapActivity)host).setupSettingsButton(AbstractMapActivity.BUTTON_MODE_MAP);
        }
    }

	/**
	 * The render layer is rebuilt only when a map name is stored and its file exists; if
	 * MapDatabase cannot open the file, nothing is added. A render layer kept from an earlier call
	 * is added again even without a file. The location overlay and markers follow only when a
	 * render layer exists.
	 */
	void createLayers() {
		Log.d(logTag, "createLayers");
		mapView.setClickable(true);
		File offlineFile = getMapFile();
		if (!mapName.equals("") && offlineFile.exists()) {
			Log.d(logTag, "Файл создан");
			mapView.setVisibility(View.VISIBLE);
			downloadToolbar.setVisibility(View.GONE);
			renderLayer = new LongPressRenderLayer(this, tileCache, mapView.getModel().mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE);
			MapDatabase mapDatabase = new MapDatabase();
			if (!mapDatabase.openFile(offlineFile).isSuccess()) {
				return;
			}
			renderLayer.setMapFile(offlineFile);
		}
		if (renderLayer != null) {
			renderLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
			mapView.getLayerManager().getLayers().add(renderLayer);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_current_position);
			try {
				locationBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
				locationBitmap.incrementRefCount();
				// The overlay keeps the location bitmap, whose reference count was raised here and
				// is lowered in onDestroyView.
				locationOverlay = new MyLocationOverlay(context, mapView.getModel().mapViewPosition, locationBitmap);
				locationOverlay.setSnapToLocationEnabled(false);
				mapView.getLayerManager().getLayers().add(locationOverlay);
				if (locationOverlay != null) {
					locationOverlay.enableMyLocation(false);
				}
			} catch (IllegalArgumentException e) {
				logger.log(Level.SEVERE, "IllegalArgumentException", e);
			}
			addMarkers();
		}
	}

	/**
	 * Builds one marker for each host point from its "latitude" and "longitude" strings, which
	 * must parse as numbers. A single point is selected at once. The markers are inserted at the
	 * current end of the layer list, above the tile and location layers, so they draw on top.
	 */
	private void addMarkers() {
		if (mapView != null && host != null) {
			host.loadMapItems();
			if (host.mapItems != null) {
				markerLayers = new ArrayList<Layer>();
				for (int i = 0; i < host.mapItems.size(); i++) {
					HashMap<String, String> item = host.mapItems.get(i);
					double latitude = Double.valueOf(item.get("latitude"));
					double longitude = Double.valueOf(item.get("longitude"));
					LatLong latLong = new LatLong(latitude, longitude);
					Drawable drawable = markerIconFactory.getMarkerIcon(item);
					Marker marker = createMarker(context, drawable, latLong, item);
					markerLayers.add(marker);
				}
				if (host.mapItems.size() == 1) {
					selectMarker(host, (Marker) markerLayers.iterator().next(), host.mapItems.get(0));
				}
				Layers layers = mapView.getLayerManager().getLayers();
				layerCount = layers.size();
				layers.addAll(layerCount, markerLayers);
			}
		}
	}

	/**
	 * The negative vertical offset lifts the centred bitmap by half its height, so for a 48 px
	 * icon the offset is -24 and the icon's lower edge rather than its centre sits on the
	 * coordinate.
	 */
	private Marker createMarker(final Context context, final Drawable drawable, final LatLong latLong, final HashMap<String, String> info) {
		markerBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
		return new PointMarker(this, latLong, markerBitmap, 0, -markerBitmap.getHeight() / 2, context, info);
	}

    private void destroyTileCache() {
		tileCache.destroy();
	}

   /**
    * Replays every stored response through onRouteResult, which draws it again and rebuilds the
    * distance total from zero.
    */
   private void showRoutes() {
        for (int i = 0; i < routeResponses.size(); i++) {
            routingInfo.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            routingLoader.setVisibility(View.GONE);
            onRouteResult(routeResponses.get(i));
        }
    }

    /**
     * Called on every resume: layers first, then the position, and routes last so they are drawn
     * over the new render layer.
     */
    protected void restoreMapState() {
		createLayers();
		if (locationOverlay != null) {
			locationOverlay.enableMyLocation(false);
		}
		restoreMapPosition();
        showRoutes();
	}

	/**
	 * Unlike restoreMapState, always moves to the default centre and zoom rather than a saved
	 * position.
	 */
	public void reloadMap() {
		createLayers();
		setDefaultCenter();
	}

    /**
     * Runs one GraphHopper route query off the UI thread. doInBackground records the kind of
     * failure in errorType, and onPostExecute turns that into a toast or, on success, into a
     * stored and drawn route.
     */
    private final class RouteCalcTask extends AsyncTask<Void, Void, GHResponse> {
		private final VectorMapFragment fragment;
        final double fromLatitude;
		final double fromLongitude;
		final double toLatitude;
		final double toLongitude;
		final boolean outsideMap;
		int errorType = 0;

        private RouteCalcTask(VectorMapFragment outerInstance, final double fromLatitude, final double fromLongitude, final double toLatitude, final double toLongitude, final boolean outsideMap) {
			this.fragment = outerInstance;
			this.fromLatitude = fromLatitude;
			this.fromLongitude = fromLongitude;
			this.toLatitude = toLatitude;
			this.toLongitude = toLongitude;
			this.outsideMap = outsideMap;
		}

		@Override
		protected GHResponse doInBackground(final Void... params) {
            GHResponse resp = null;
            // A latitude or longitude of exactly 0 counts as no start: the task returns null,
            // errorType stays 0, and no error toast is shown.
            if (fromLatitude == 0 || fromLongitude == 0) {
				return resp;
			}
			try {
				new StopWatch().start();
				final GHRequest req = new GHRequest(fromLatitude, fromLongitude, toLatitude, toLongitude).setAlgorithm("dijkstrabi").putHint("instructions", false).putHint("douglas.minprecision", 1);
				resp = fragment.graphHopper.route(req);
			} catch (IllegalStateException ile) {
				fragment.logger.log(java.util.logging.Level.SEVERE, "IllegalStateException", ile);
				errorType = 1;
			} catch (NullPointerException be) {
				logger.log(java.util.logging.Level.SEVERE, "NullPointerException", be);
				errorType = 2;
			} catch (RuntimeException exc) {
                logger.log(Level.SEVERE, "RuntimeException", exc);
                errorType = 2;
            }
			return resp;
		}

		@Override
		protected void onPostExecute(final GHResponse response) {
			if (outsideMap) {
				final Toast toast = Toast.makeText(fragment.host, getString(R.string.location_outside_the_map), Toast.LENGTH_LONG);
				toast.show();
			}
			// The outside-map warning above is shown whether or not a route was found.
			if (response == null || !response.isFound()) {
				host.easyTracker.send(MapBuilder.createEvent("map", "vector", "end calc route with error", null).build());
				if (errorType == 1) {
					Toast.makeText(fragment.host, getString(R.string.routing_map_not_found), Toast.LENGTH_SHORT).show();
				} else if (errorType == 2) {
					Toast.makeText(fragment.host, getString(R.string.routing_route_not_found), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			Log.d(logTag, "calc success");
			host.easyTracker.send(MapBuilder.createEvent("map", "vector", "end calc route success", null).build());
			fragment.mapView.getModel().mapViewPosition.setCenter(new LatLong(toLatitude, toLongitude));
			// The response is stored before being drawn so that showRoutes can replay it after a
			// resume.
			fragment.routeResponses.add(fragment.routeResponses.size(), response);
			fragment.routingInfo.setVisibility(View.VISIBLE);
			fragment.deleteIcon.setVisibility(View.VISIBLE);
			fragment.routingLoader.setVisibility(View.GONE);
			fragment.onRouteResult(response);
		}

	}

    /**
     * Swaps the marker to the selected icon and remembers it with its attribute map, so a tap that
     * misses in PointMarker can put the normal icon back. context must be the AbstractMapActivity
     * that holds this fragment.
     */
    final void selectMarker(final Context context, final Marker marker, final HashMap<String, String> markerInfo) {
        showInfoWindow(context, markerInfo);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_point_selected);
        if (Build.VERSION.SDK_INT >= 11) {

            selectedBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
            selectedBitmap.incrementRefCount();
            marker.setBitmap(selectedBitmap);
        }
        ((AbstractMapActivity) context).vectorMapFragment.mapView.getLayerManager().redrawLayers();
        selectedMarker = marker;
        selectedPointInfo = markerInfo;
    }

	private void showInfoWindow(final Context context, final HashMap<String, String> item) {
		((AbstractMapActivity)context).drawMapItem(item, ((AbstractMapActivity)context).vectorMapFragment.mapLayout, ((AbstractMapActivity)context).vectorMapFragment.mapView, null);
	}

	/**
	 * Uses the endpoints stored by requestRoute; the altitude of the returned point carries the
	 * zoom level.
	 */
	public void centerOnRoute() {
        GeoPoint bounds = host.getBoundsCenter(startLatitude, startLongitude, endLatitude, endLongitude);
        double latitude = bounds.getLatitude();
        double longitude = bounds.getLongitude();
        mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
		mapView.getModel().mapViewPosition.setZoomLevel((byte) bounds.getAltitude());
	}

	/**
	 * Routes consecutive points: 3 points give the pairs 1→2 and 2→3, so 2 foot graph loads and 2
	 * threads. Each thread waits until graphBusy has dropped back to 0 before routing.
	 */
	private void calcAllRoutes() {
		if (host instanceof RouteMapActivity && host.mapItems != null) {
			clearRoutes();
			deleteIcon.setVisibility(View.GONE);
			routingLoader.setVisibility(View.VISIBLE);
			routingInfo.setVisibility(View.VISIBLE);
			for (int i=0; i < host.mapItems.size(); i++) {
				HashMap<String, String> start = host.mapItems.get(i);
				HashMap<String, String> end = null;
				if (i + 1 < host.mapItems.size()) {
					end = host.mapItems.get(i + 1);
				}
				if (start != null && end != null) {
				    loadGraph("foot");
                    new RouteCalcThread(start, end).start();
				}
			}
		}
	}

	/**
	 * graphBusy is raised before the task starts, so isGraphReady reports false from this call
	 * onward.
	 */
	public void loadGraph(final String profile) {
		graphBusy++;
		new GraphLoadTask(this, profile).execute();
	}

	/**
	 * Other names used by the info window and the hosts: choosing the transport loads its graph,
	 * readiness is the graph's, and a route to a point replaces the routes shown.
	 */
	public void selectItem(final String transport) {
		loadGraph(transport);
	}

	public boolean isReady() {
		return isGraphReady();
	}

	public void showRouteTo(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		resetAndRequestRoute(startLatitude, startLongitude, endLatitude, endLongitude);
	}

	public void refreshRoute() {
		refreshLayers();
	}

	/**
	 * Redraws the points; when no map was drawn yet (the map has just been unzipped), the map
	 * layers are built first.
	 */
	public void refreshList() {
		if (mapView == null) {
			return;
		}
		if (renderLayer == null) {
			clearLayers();
			reloadMap();
		} else {
			refreshLayers();
		}
	}

	public void registerDownloadProgress() {
		showLoading();
	}

    /**
     * The distance comes from the route host; nothing is shown when it returns null.
     */
    @SuppressWarnings("unused")
    public void showRouteDistance() {
		if (host instanceof RouteMapActivity) {
			TextView distance = (TextView)rootView.findViewById(R.id.map_osm_fragment_vector_route_distance);
			distance.setVisibility(View.VISIBLE);
			String missingMap = ((RouteMapActivity)host).getTotalDistance();
			if (missingMap != null) {
				distance.setText(missingMap + " km.");
			}
		}
	}

	/**
	 * Removes the drawn lines and the stored responses, so a later resume replays nothing, and
	 * resets the distance total. The panel is hidden through runOnUiThread.
	 */
	final void clearRoutes() {
        totalDistance = 0;
		for (int i = 0; i < routeLines.size(); i++) {
			Polyline original = routeLines.get(i);
            if (original != null && mapView != null) {
                mapView.getLayerManager().getLayers().remove(original);
            }
		}

		if (routingInfo != null) {
			host.runOnUiThread(new HideRouteInfoRunnable(this));
		}
		routeResponses.clear();
	}

	public void resetAndRequestRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		clearRoutes();
		host.runOnUiThread(new ShowRouteInfoRunnable(this));
		requestRoute(startLatitude, startLongitude, endLatitude, endLongitude);
	}

    /**
     * Only routes when the graph is ready; otherwise the pair is dropped.
     */
    private void calcRouteFromMaps(final HashMap<String, String> startMap, final HashMap<String, String> endMap) {
        if (isGraphReady()) {
            MapHelper mapHelper = new MapHelper();
            Log.d(logTag, "calc start");
            requestRoute(mapHelper.getLatitude(startMap), mapHelper.getLongitude(startMap), mapHelper.getLatitude(endMap), mapHelper.getLongitude(endMap));
        }
    }

    /**
     * Stores a long-pressed location as a new user point with a random server id and a name made
     * from its coordinates at 4 decimals in the default locale, 52.52001 and 13.40495 giving
     * "52.5200, 13.4050". The same id is then made the host's current point and the markers are
     * rebuilt.
     */
    private void addUserPoint(final LatLong latLong) {
		DbManager dao = new UserTable(context);
		ContentValues values = new ContentValues();
		int newId = new Random().nextInt();
		values.put("server_id", newId);
		values.put("name", String.format("%.4f", latLong.latitude) + ", " + String.format("%.4f", latLong.longitude));
		values.put("country", "");
		values.put("city", "");
		values.put("address", "");
		values.put("icon_url", "");
		values.put("latitude", latLong.latitude);
		values.put("longitude", latLong.longitude);
		values.put("more_info_url", "");
		values.put("favorite", 0);
		values.put("user_point", 1);
		values.put("description", "");
		dao.insert(values);
		dao.closeDatabase();
		switchMapByIndex(newId);
	}

    private void clearMarkerLayers() {
        if (markerLayers != null && mapView != null) {
            for (Layer markerLayer : markerLayers) {
                mapView.getLayerManager().getLayers().remove(markerLayer);
            }
        }
    }
	private void switchMapByIndex(final int index) {
		host.serverId = String.valueOf(index);
		refreshLayers();
	}

	public void refreshLayers() {
		clearRouteUi();
		clearMarkerLayers();
		addMarkers();
	}

    /**
     * Turns location tracking off first, then removes and destroys every layer; the render layer
     * field still holds its layer for createLayers to add again.
     */
    protected void clearLayers() {
    	if (locationOverlay != null) {
    		locationOverlay.disableMyLocation();
		}
    	if (mapView != null) {
			for (Layer 	layer : mapView.getLayerManager().getLayers()) {
				mapView.getLayerManager().getLayers().remove(layer);
				layer.onDestroy();
			}
		}
    }

	/**
	 * The cache is named "mapcache" and sized from the map view's tile size and overdraw factor,
	 * so the view must exist first.
	 */
	protected void createTileCache() {
		tileCache = AndroidUtil.createTileCache(context, "mapcache",
		    mapView.getModel().displayModel.getTileSize(), 1f,
		    mapView.getModel().frameBufferModel.getOverdrawFactor());
	}

	/**
	 * The stored centre as a number; an empty preference gives 0. Text that is not a number makes
	 * Double.valueOf throw.
	 */
	private double loadCenterLongitude() {
		String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
		Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);
		double longitude = 0;
		if (!centerLongitudeString.equals("")) {
			longitude = Double.valueOf(centerLongitudeString);
		}
		return longitude;
	}

	private double loadCenterLatitude() {
		String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
		Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);
		double latitude = 0;
		if (!centerLatitudeString.equals("")) {
			latitude = Double.valueOf(centerLatitudeString);
		}
		return latitude;
	}

	private void setDefaultCenter() {
		Log.d(logTag, "setDefaultCenter");
        int zoom = host.computeBorderZoom();
        mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
        mapView.getModel().mapViewPosition.setCenter(new LatLong(loadCenterLatitude(), loadCenterLongitude()));
	}

	/**
	 * The four borders are read on each call; an empty or unreadable value counts as 0. All
	 * comparisons are strict, so a point lying on a border is outside. With all borders at 0 no
	 * point can be inside.
	 */
	private boolean isInsideMap(final double latitude, final double longitude) {
		String mapBorderLeftString = preferences.loadStringPreferences("map_border_left");
		String mapBorderBottomString = preferences.loadStringPreferences("map_border_bottom");
		String mapBorderRightString = preferences.loadStringPreferences("map_border_right");
		String mapBorderTopString = preferences.loadStringPreferences("map_border_top");

		double leftLongitude = 0;
		if (mapBorderLeftString != null && !mapBorderLeftString.equals("")) {
			try {
				leftLongitude = Double.parseDouble(mapBorderLeftString);
			} catch (NumberFormatException e) {
				leftLongitude = 0;
			}
		}
		double bottomLatitude = 0;
		if (mapBorderBottomString != null && !mapBorderBottomString.equals("")) {
			try {
				bottomLatitude = Double.parseDouble(mapBorderBottomString);
			} catch (NumberFormatException e) {
				bottomLatitude = 0;
			}
		}
		double rightLongitude = 0;
		if (mapBorderRightString != null && !mapBorderRightString.equals("")) {
			try {
				rightLongitude = Double.parseDouble(mapBorderRightString);
			} catch (NumberFormatException e) {
				rightLongitude = 0;
			}
		}
		double topLatitude = 0;
		if (mapBorderTopString != null && !mapBorderTopString.equals("")) {
			try {
				topLatitude = Double.parseDouble(mapBorderTopString);
			} catch (NumberFormatException e) {
				topLatitude = 0;
			}
		}
		return leftLongitude < longitude && longitude < rightLongitude && latitude > bottomLatitude && latitude < topLatitude;
	}

	/**
	 * From API 11 the task runs on the thread pool executor, so the route tasks started by
	 * calcAllRoutes can run at the same time rather than one after another.
	 */
	private void calculateRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude, boolean pointNoWay) {
		Log.d(logTag, "calculating path ..." + startLatitude + ", " + startLongitude + "," + endLatitude + "," + endLongitude);
		host.easyTracker.send(MapBuilder.createEvent("map", "vector", "start calc route", null).build());
		final VectorMapFragment.RouteCalcTask calcTask = new RouteCalcTask(this, startLatitude, startLongitude, endLatitude, endLongitude, pointNoWay);
		if (Build.VERSION.SDK_INT >= 11) {
			calcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			calcTask.execute();
		}
	}

	/**
	 * Ready only when a graph object exists and no requested load is still pending.
	 */
	public boolean isGraphReady() {
		if (graphHopper == null || graphBusy > 0) {
			Log.d(logTag, "Prepare finished but hopper not ready. This happens when there was an error while loading the files");
			return false;
		}
		return true;
	}

	/**
	 * Only acts while the fragment is visible: it starts a new progress watcher and turns the
	 * button into a cancel control.
	 */
	@SuppressWarnings("unused")
	public void showLoading() {
		if (isVisible()) {
			progressThread = host.downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.VECTOR_MAP);
			downloadButton.setActionType("cancel", 0);
		}
	}

	/**
	 * The saved values are read back by restoreMapPosition; coordinates are stored as floats.
	 */
	protected void saveMapPosition() {
		Log.d(logTag, "last_latitude " + (float)mapView.getModel().mapViewPosition.getCenter().latitude);
		Log.d(logTag, "last_longitude " + (float)mapView.getModel().mapViewPosition.getCenter().longitude);
		Log.d(logTag, "last_zoom " + (int)mapView.getModel().mapViewPosition.getZoomLevel());
		preferences.saveFloatPreferences("last_latitude", (float)mapView.getModel().mapViewPosition.getCenter().latitude);
		preferences.saveFloatPreferences("last_longitude", (float)mapView.getModel().mapViewPosition.getCenter().longitude);
		preferences.saveIntPreferences("last_zoom", (int)mapView.getModel().mapViewPosition.getZoomLevel());
	}

	/**
	 * Resets the progress display to 0% and gives the download button the map's "-gh" folder as
	 * target; the map view is hidden during the download.
	 */
	protected void startDownload() {
		Log.d(logTag, "readyToDownload");
		downloadButton.setActionType("startDownload", 0);
		progressBar.setProgress(0);
		progressValue.setText("0%");
		File folder = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
		downloadButton.setDownloadAction(host, this, folder, host.easyTracker, true);
		if (mapView != null) {
			mapView.setVisibility(View.GONE);
		}

	}

	/**
	 * Order of choice: a favourite-route host with a saved position uses it; a host asking for
	 * centring with points centres on them once and clears that flag; then any saved position;
	 * then the points; then the default centre. A 0 in any saved value counts as no saved
	 * position.
	 */
	protected void restoreMapPosition() {
		double last_latitude = preferences.loadFloatPreferences("last_latitude");
		double last_longitude = preferences.loadFloatPreferences("last_longitude");
		int last_zoom = preferences.loadIntPreferences("last_zoom");
		if (host instanceof FavoriteRouteMapActivity) {
			Log.d(logTag, "Set map center = " + last_latitude + ", " + last_longitude);
			if (last_latitude != 0 && last_longitude != 0 && last_zoom != 0) {
				mapView.getModel().mapViewPosition.setCenter(new LatLong(last_latitude, last_longitude));
				mapView.getModel().mapViewPosition.setZoomLevel((byte) (last_zoom));
				return;
			}
		}

		if (host.needMapCenter && host.mapItems != null && host.mapItems.size() > 0) {
			host.needMapCenter = false;
			centerOnPoints();
		} else if (last_latitude != 0 && last_longitude != 0 && last_zoom != 0) {
			mapView.getModel().mapViewPosition.setCenter(new LatLong(last_latitude, last_longitude));
			mapView.getModel().mapViewPosition.setZoomLevel((byte) (last_zoom));
		} else if (host.mapItems != null && host.mapItems.size() > 0) {
			centerOnPoints();
		} else {
			setDefaultCenter();
		}
	}

	/**
	 * The altitude of the computed point carries the zoom level; with no points or no map view the
	 * default centre is used.
	 */
	public void centerOnPoints() {
        GeoPoint bounds = host.computeMapCenter();
        if (host.mapItems != null && host.mapItems.size() > 0 && mapView != null) {
            double latitude = bounds.getLatitude();
            double longitude = bounds.getLongitude();
            mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
            mapView.getModel().mapViewPosition.setZoomLevel((byte) bounds.getAltitude());
        } else {
            setDefaultCenter();
        }
	}

	/**
	 * For a map named "paris" this is the file paris.map in the mobotex/paris-gh folder of
	 * external storage.
	 */
	private File getMapFile() {
		return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
	}
	
	protected static org.osmdroid.ResourceProxy osmHelper;
	ProgressBar progressBar;
	TextView progressValue;
	public DownloadButton downloadButton;
	ProgressBar routingLoader;
	Context context;
	/**
	 * Every polyline drawn, kept so clearRoutes can take each one off the map.
	 */
	ArrayList<Polyline> routeLines = new ArrayList<Polyline>();
	GraphHopper graphHopper;
	Logger logger = Helper.getMyLog(AbstractMapActivity.class.getName());
	Bitmap markerBitmap;
	Bitmap selectedBitmap;
	ImageView deleteIcon;
	/**
	 * The markers added by the latest addMarkers call, so clearMarkerLayers can remove exactly
	 * those.
	 */
	Collection<Layer> markerLayers;
	LinearLayout downloadToolbar;
	/**
	 * Graph loads requested and not finished yet.
	 */
	int graphBusy;
	RelativeLayout mapLayout;
	/**
	 * Sum in kilometres of the routes drawn since the last reset, shown in routingSize.
	 */
	double totalDistance;
    TextView routingSize;
	MyPreferencesManager preferences;
	String offlineMapUrl;
	float fileSize = 0;
	private TileRendererLayer renderLayer;
	LinearLayout routingInfo;
	boolean stopped = false;
	Thread progressThread;
    /**
     * Size of the layer list just before the markers were inserted.
     */
    int layerCount = 0;

	int graphLoadAttempts = 0;
	int mapSettingType;
    /**
     * Corrected endpoints of the latest route request, read by centerOnRoute.
     */
    double startLatitude;
	double startLongitude;
	double endLatitude;
	
	final String logTag = "MapOsmForgeFragment";
	MarkerIconHelper markerIconFactory;
	AbstractMapActivity host;
	/**
	 * The marker showing the selected icon and its attribute map, set by selectMarker and read by
	 * PointMarker on a missed tap.
	 */
	Marker selectedMarker;
    HashMap<String, String> selectedPointInfo;

	View rootView;
	private TileCache tileCache;
}
