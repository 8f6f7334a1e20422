/*
 * Shows the host activity's map items as markers on a Google Maps v2 MapView inside a support
 * Fragment, highlights a tapped marker and adds a user point on a long press. onAttach casts the
 * host, onCreateView inflates the layout and onActivityCreated configures the map. Each lifecycle
 * call is forwarded to the MapView. onResume rebuilds the markers through reloadMap and restores
 * the camera from preferences, while onPause saves the camera, clears the map and resets the host.
 * Clicks find a marker's item through markerData, and selectedMarker records which marker
 * currently shows the selected icon.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.marker.MarkerIconHelper;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteMapActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

public class MapFragment extends Fragment implements GoogleMap.OnMarkerDragListener{

    /**
     * Receives this fragment's onCreate, onResume, onPause, onDestroy and onLowMemory calls, which
     * the MapView needs in order to work.
     */
    MapView mapView;
    View fragmentView;
    GoogleMap googleMap;
    /**
     * Host cast in onAttach; supplies mapItems, needMapCenter, serverId and the button and drawing
     * helpers used throughout this class.
     */
    AbstractMapActivity mapHost;
    RelativeLayout mainLayout;
    MarkerIconHelper iconFactory;
    MyPreferencesManager preferences;
    LinearLayout titleLayout;
    EasyTracker tracker;
    final String TAG = "MyMapFragment";
    /**
     * Most recent fix from the my-location listener; while it is null, moveToLastLocation does
     * nothing.
     */
    Location lastLocation;
    /**
     * Marker now drawn with the selected icon, so that restoreMarkerIcon can give it back its
     * normal icon.
     */
    Marker selectedMarker;
    /**
     * Links each marker made in addMarkers to the HashMap<String,String> item it was built from;
     * entries are only added, never removed, here.
     */
    HashMap<Marker,Object> markerData = new HashMap<Marker,Object>();
    
    SupportMapFragment supportMapFragment;
    
    Logger logger = Helper.getMyLog(MapFragment.class.getName());  

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        logger.info("Start MyMapFragment");
        
        // onAttach runs before onCreateView, so mapHost is already set when the tracker is
        // fetched.
        tracker = EasyTracker.getInstance(mapHost);
        tracker.send(
            MapBuilder.createEvent("map", "online map", "loads", null)
                .build());
        
        
        // Because the instance is retained, fragmentView may still belong to an earlier parent;
        // detaching it lets the old view be dropped before a new one is inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        
        // If inflation fails, the exception is only logged and fragmentView keeps its earlier
        // value, which is null on the first creation.
        try {
        	fragmentView = inflater.inflate(R.layout.map_fragment, container, false);            
        } catch (InflateException e) {
        	logger.log(Level.SEVERE, "InflateException", e);
        }
        // Retaining the instance keeps markerData, lastLocation and selectedMarker when the
        // activity is recreated.
        setRetainInstance(true);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // Throws ClassCastException unless the activity extends AbstractMapActivity.
        mapHost = (AbstractMapActivity)activity;
        iconFactory = new MarkerIconHelper(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        mainLayout = (RelativeLayout)fragmentView.findViewById(R.id.map_fragment_google_main);
        // The host's switcher bar, recolored in onResume when traffic is shown.
        titleLayout = mapHost.switcherLayout;

        //Tip for editable maps, hidden in either case
        final LinearLayout tipLayout = (LinearLayout)fragmentView.findViewById(R.id.editable_map_tip_layout);
        preferences = new MyPreferencesManager(getActivity());
        // The close handler below stores 1 here, so 0 means the tip was never dismissed.
        int isEditableMapTip = preferences.loadIntPreferences("editable_map_tip");
        if (isEditableMapTip==0){
            tipLayout.setVisibility(View.GONE);
        }
        else {
            tipLayout.setVisibility(View.GONE);
        }
        
        //Hide tip by click on the close button
        Button tipClose = (Button)fragmentView.findViewById(R.id.editable_map_tip_close);

        tipClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                preferences.saveIntPreferences("editable_map_tip", 1);
                tipLayout.setVisibility(View.GONE);
            }  
        });
        
        // get a GoogleMaps v2 MapView reference
        mapView = (MapView) fragmentView.findViewById(R.id.map_fragment_mymap);
        // The MapView must get onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        
        // get a reference to the GoogleMap object
        googleMap = mapView.getMap();

        // getMap can return null, so setupMap and the other map users check googleMap before using
        // it.
        setupMap();

        updateRouteDistance();

        resetActivityState();
    }

    @Override    
    public void onResume(){
        // The MapView is resumed first so that reloadMap and the camera restore below act on a
        // live map.
        mapView.onResume();
        super.onResume();
        
        Log.d(TAG, "onResume");
        // onPause cleared the map, so the markers are rebuilt here from freshly loaded host data.
        reloadMap();
        restoreCameraPosition();
        
        if (googleMap!=null){
            googleMap.setMyLocationEnabled(true);
        }
        
        // Traffic is turned on only when the stored value is exactly 1, and it is then announced
        // with a toast and a title recolor.
        int isTraficOn = preferences.loadIntPreferences("map_is_traffic_on");
        if (isTraficOn==1 && googleMap!=null){
            googleMap.setTrafficEnabled(true);
            Toast.makeText(mapHost, getString(R.string.map_traffic_on), Toast.LENGTH_SHORT).show();
            ColorsManager colorsManager = new ColorsManager(mapHost);
            titleLayout.setBackgroundColor(colorsManager.getTitleColor());
        }
    }
    
    @Override
    public void onPause(){
        mapView.onPause();
        super.onPause();
        Log.d(TAG, "onPause");
        // The camera is saved before the map is cleared so that restoreCameraPosition can return
        // to the same view on resume.
        saveCameraPosition();
        if (googleMap!=null){
            // Clearing removes the markers from the map, but their entries stay in markerData.
            googleMap.clear();
            Log.d(TAG, "map.setMyLocationEnabled(false)");
            googleMap.setMyLocationEnabled(false);
        }
        
        resetMapState();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is removed only when a manager and a transaction exist; any exception is
        // logged instead of thrown.
        if (supportMapFragment != null && getFragmentManager()!=null && getFragmentManager().beginTransaction()!=null) {
            try{
                getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
                supportMapFragment = null;
                logger.info("supportMapFragment removed");
            }catch(Exception e){ 
            	logger.log(Level.SEVERE, "Unknown exception", e);
            }
        }
        // Detaching the retained view lets the next onCreateView start without a view that already
        // has a parent.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
            logger.info("fragmentView removed");
        }
    }
    
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry so outState is never empty when the superclass saves into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }    


    /**
     * Reloads the host's data and resets its buttons, then redraws the last selected marker with
     * its normal icon, built from its item in markerData. selectedMarker is not cleared, so a
     * later call redraws the same marker again.
     */
    final void restoreMarkerIcon(){
        resetMapState();
        if (this.selectedMarker != null) {
            // Unchecked cast; the values put into markerData are the HashMap<String,String> items
            // from mapHost.mapItems.
            HashMap<String,String> mapItem = (HashMap<String,String>) markerData.get(this.selectedMarker);
            if (mapItem != null) {
                try {
                    Bitmap bmp = iconFactory.getMarkerBitmap(mapItem);
                    com.google.android.gms.maps.model.BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromBitmap(bmp);
                    this.selectedMarker.setIcon(bmpDesc);
                } catch(IllegalArgumentException e) {
                	Log.e("MyMapFragment", "" + e);
                }
            }
        }
    }

    /**
     * Wraps the bitmap that MarkerIconHelper draws for an item in a descriptor that MarkerOptions
     * can use.
     */
    private com.google.android.gms.maps.model.BitmapDescriptor createMarkerIcon(HashMap<String, String> mapItem) {
        Bitmap bmp = iconFactory.getMarkerBitmap(mapItem);
        com.google.android.gms.maps.model.BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromBitmap(bmp);
        return bmpDesc;
    }    

    //these 2 methods add a user point at the long-clicked location and then select it
    private void setSelectedIndex(int selectedIndex) {
        // The new id becomes the host's serverId, and the host then reloads its items before the
        // markers are rebuilt; if only one item comes back, addMarkers selects it.
        mapHost.serverId = String.valueOf(selectedIndex);
        mapHost.getMapItems();
        reloadMap();                    
    }

    /**
     * Stores a user point at the pressed spot, named after its coordinates to four decimals; with
     * a decimal-point locale, 45.1 and 9.5 give "45.1000, 9.5000".
     */
    private void addUserPoint(LatLng location) {
        DbManager table = new UserTable(mapHost);
        ContentValues cv = new ContentValues();
        Random r = new Random();
        // The random int, which may be negative, serves as both the row's server_id and the
        // selection key passed on below.
        int selectedIndex = r.nextInt();
        String name = String.format("%.4f", location.latitude) + ", " + String.format("%.4f", location.longitude);

        cv.put("server_id", selectedIndex);
        cv.put("name", name);
        cv.put("country", "");
        cv.put("city", "");
        cv.put("address", "");
        cv.put("icon_url", "");
        cv.put("latitude", location.latitude);
        cv.put("longitude", location.longitude);
        cv.put("more_info_url", "");
        cv.put("favorite", 0);
        cv.put("user_point", 1);
        cv.put("description", "");
        table.insert(cv);
        // The database is closed right after the insert, before the host reloads its items.
        table.closeDatabase();
        
        setSelectedIndex(selectedIndex);
    }
    
    /**
     * Acts only when mainLayout was found: the host then draws the item's details and the marker
     * gets the selected icon; otherwise nothing changes.
     */
    private void selectMarker(HashMap<String, String> mapItem, Marker marker) {
        logger.info("Select marker = "+mainLayout);
        if (mainLayout!=null){
            mapHost.drawMapItem(mapItem, mainLayout, null, googleMap);
            this.selectedMarker = marker;
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point_selected_osm_droid));
        }
    }
    
    private void resetMapState() {
        // Does nothing before onAttach has set mapHost.
        if (mapHost != null) {
            mapHost.loadMapData();
            resetActivityState();
        }
    }    
    
    private void resetActivityState() {
        // Switches the host's sort, location and, on EasyMapActivity, easy-map buttons to map
        // mode; mapHost must already be set.
        mapHost.hideButtons();
        mapHost.setupSortButton(AbstractMapActivity.BUTTON_MODE_MAP);
        mapHost.setupLocationButton(AbstractMapActivity.BUTTON_MODE_MAP);
        if (mapHost instanceof EasyMapActivity){
            ((EasyMapActivity)mapHost).setupEasyMapButton(AbstractMapActivity.BUTTON_MODE_MAP);
        }
    }
    
    
    /**
     * Applies the stored map type and hides the built-in controls. Its listeners send long presses
     * to addUserPoint and store every location update in lastLocation.
     */
    private void setupMap(){
        // Check if we were able to get the map:
        if (googleMap != null) {
            // The Map is verified. It is now safe to manipulate the map.
            MapsInitializer.initialize(mapHost);
                    
            applyMapType();
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {                
                @Override
                public boolean onMyLocationButtonClick() {                    
                    // Returning false keeps the default my-location behaviour; the toast only
                    // reports that no fix is available yet.
                    if (googleMap.getMyLocation()==null){                
                        Toast.makeText(mapHost, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {  
                @Override
                public void onMapLongClick(LatLng point) {
                    addUserPoint(point);
                }
            });
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {                
                @Override
                public void onMyLocationChange(Location location) {
                    lastLocation = location;                
                }
            });
        }    
    }        
    
    
    /**
     * Stored values 0 to 3 choose normal, hybrid, satellite and terrain; any other value leaves
     * the map type as it is, and without preferences 0 is used.
     */
    private void applyMapType() {
        int mapType = 0; // MAP_TYPE_NORMAL
        if(preferences != null) {
            mapType = preferences.loadIntPreferences("map_type_online");
        }
        
        if (mapType==0) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if (mapType==1){
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if (mapType==2){
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if (mapType==3){
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        
    }
    
    /**
     * The center is stored as strings; an empty string leaves its coordinate at 0, so with nothing
     * stored the camera goes to 0,0 at the host's border zoom. A non-numeric string makes
     * Double.valueOf throw NumberFormatException.
     */
    private void moveToSavedCenter() {
        int borderZoom = mapHost.computeBorderZoom();
        double centerLatitude = 0;
        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d(TAG, "centerLatitudeString= "+centerLatitudeString);
        if (!centerLatitudeString.equals("")){
            centerLatitude = Double.valueOf(centerLatitudeString);
        }

        double centerLongitude = 0;
        String centerLongitudeString = preferences.loadStringPreferences("longitude_center");        
        Log.d(TAG, "centerLongitudeString= "+centerLongitudeString);
        if (!centerLongitudeString.equals("")){
            centerLongitude = Double.valueOf(centerLongitudeString);
        }

        if (googleMap!=null) {
            Log.d(TAG, "set camera position");
            moveCameraTo(new LatLng(centerLatitude, centerLongitude), borderZoom);
        }
    }

    
    /**
     * Only route hosts show the distance, with " km." appended, so "12.5" becomes "12.5 km."; a
     * null distance leaves the view visible with its current text.
     */
    public void updateRouteDistance() {
        if (mapHost instanceof RouteMapActivity) {

            //showing route distance
            TextView tv = (TextView)fragmentView.findViewById(R.id.map_fragment_route_distance);
            tv.setVisibility(View.VISIBLE);
            String distance = ((RouteMapActivity)mapHost).getTotalDistance();
            if (distance!=null){
                tv.setText(distance + " km.");
            }
        }
    }

    public void moveCameraTo(LatLng c, int borderZoom) {
        if (googleMap!=null) {                
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(c, borderZoom);
            // moveCamera jumps straight to the target without animating.
            googleMap.moveCamera(cameraUpdate);                
        }
    }
    
    public void moveToLastLocation() {
        if (lastLocation!=null) {
            double lat = lastLocation.getLatitude();
            double lon = lastLocation.getLongitude();
            // Uses a fixed zoom of 12 rather than the saved zoom.
            moveCameraTo(new LatLng(lat, lon), 12);
        }
    }
    
    
    /**
     * Adds one marker for each host item, parsing its "latitude" and "longitude" strings with
     * Double.valueOf, which throws if either is missing or not a number. When there is exactly one
     * item, that marker is selected and, if needMapCenter is set, the camera is centered on it.
     * Each call installs new click listeners, which replace the earlier ones.
     */
    public void addMarkers() {
        if (googleMap!=null && mapHost != null && mapHost.mapItems != null) {

            com.google.android.gms.maps.model.BitmapDescriptor bmpDesc;
            MarkerOptions templateMarker; 
            Marker marker ;
            
            for (int i = 0; i < mapHost.mapItems.size(); i++) {
                HashMap<String, String> mapItem = mapHost.mapItems.get(i);
                double latitude = Double.valueOf(mapItem.get("latitude"));
                double longitude = Double.valueOf(mapItem.get("longitude"));
                bmpDesc = createMarkerIcon(mapItem);                
                
                templateMarker = new MarkerOptions().position(new LatLng(latitude, longitude));
                templateMarker.icon(bmpDesc);
                marker = googleMap.addMarker(templateMarker);                
                this.markerData.put(marker, mapItem);
                
                //if we have only one point, let's select it, and we should move to the center the point
                if (mapHost.mapItems.size()==1){                     
                   selectMarker(mapItem, marker);
                   if (mapHost.needMapCenter){                       
                       moveToRouteCenter();
                   }
                }
            }

            //TODO: check it has not been bound before
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {  
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    //restore previous icon
                    restoreMarkerIcon();                    
                    mapHost.selectedMarker =  clickedMarker;
                    HashMap<String, String> mapItem = (HashMap<String, String>)markerData.get(clickedMarker);
                    selectMarker(mapItem, clickedMarker);
                    // Returning false keeps the map's default marker-click behaviour as well.
                    return false;
                }
            });        

            //TODO: check it has not been bound before
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                   // A tap on empty map only takes the highlight off the selected marker.
                   restoreMarkerIcon(); 
                }
            });                  
        }
    }
    
    public void reloadMap() {
        // Host data is reloaded first so that addMarkers reads the current mapItems; clear then
        // removes the old markers.
        resetMapState();
        if (googleMap!=null) {
            googleMap.clear();
        }
        addMarkers();
    }
    
    /**
     * Other names of reloadMap, used after route points change.
     */
    public void refreshRoute() {
        reloadMap();
    }

    public void refreshMarkers() {
        reloadMap();
    }

    /**
     * Picks the camera in order: saved camera for favorite-route hosts, then a pending center
     * request, then the saved camera, then the center of the items, then the saved center. A
     * stored 0 counts as unset, so a FavoriteRouteMapActivity with last_zoom 0 falls through to
     * the needMapCenter check.
     */
    public void restoreCameraPosition() {
        double lat        = preferences.loadFloatPreferences("last_latitude");
        double lon        = preferences.loadFloatPreferences("last_longitude");
        int zoom        = preferences.loadIntPreferences("last_zoom");

        if (mapHost instanceof FavoriteRouteMapActivity && lat != 0 && lon != 0 && zoom != 0) {
            moveCameraTo(new LatLng(lat, lon), zoom);
        } else if (mapHost.mapItems != null && mapHost.mapItems.size() > 0 && mapHost.needMapCenter) {
            // Clearing the flag makes a center request apply once, so later resumes fall back to
            // the saved camera.
            mapHost.needMapCenter = false;
            moveToRouteCenter();
        } else if (lat != 0 && lon != 0 && zoom != 0) {
            moveCameraTo(new LatLng(lat, lon), zoom);
        } else if (mapHost.mapItems != null && mapHost.mapItems.size() > 0 && googleMap != null) {
            moveToRouteCenter();
        } else {
            moveToSavedCenter();
        }
    }
    
    /**
     * Position is stored as float and zoom as int, so a zoom of 14.7 is restored as 14.
     */
    protected void saveCameraPosition() {        
        if (googleMap!=null) {
            preferences.saveFloatPreferences("last_latitude", (float)googleMap.getCameraPosition().target.latitude);
            preferences.saveFloatPreferences("last_longitude", (float)googleMap.getCameraPosition().target.longitude);
            preferences.saveIntPreferences("last_zoom", (int)googleMap.getCameraPosition().zoom);
        }
    }
    
    /**
     * Centers on the point from the host's computeMapCenter and uses that point's altitude as the
     * zoom level; without items or a map, it falls back to the saved center.
     */
    public void moveToRouteCenter() {
        //center map on points
        if (mapHost.mapItems != null && mapHost.mapItems.size() > 0 && googleMap != null) {
            GeoPoint mapCenter = mapHost.computeMapCenter();
            double lat = mapCenter.getLatitude();
            double lon = mapCenter.getLongitude();
            moveCameraTo(new LatLng(lat, lon), mapCenter.getAltitude());
        } else {
            moveToSavedCenter();
        }        
    }    

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
    }
    
}
