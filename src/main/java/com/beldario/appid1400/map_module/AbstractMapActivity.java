/*
 * onCreate reads the extras, builds the location and filter helpers, finds the layout, and wires
 * the tabs, floating buttons and filter bar. It then loads the points and shows the fragment named
 * by mapTrigger. Tab taps, onOfflineAccessDenied and onResume change mapTrigger and call
 * showSelectedFragment, which leaves exactly one of the four fragment fields of BaseMapActivity
 * set; refreshShownFragment, showAllPoints and moveMapTo act on whichever field that is.
 * Preferences carry state between screens: the stored camera, the list sort, the city borders and
 * the tip flag. A "show on map" answer is stored in onActivityResult and acted on in the onResume
 * that follows.
 */
package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.TipTabActivity;
import com.beldario.appid1400.helper.UnZipHelper;
import com.beldario.appid1400.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1400.map_module.route.AttractionsRouteMapActivity;

import java.io.File;
import java.util.HashMap;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.util.GeoPoint;

/**
 * One base of all map screens. A subclass supplies its points (getMapItems), its list adapter and
 * what a tapped marker shows; this class shows them in one of three tabs (online map, offline map,
 * list), with the info window at the bottom and floating buttons for sorting, my position and
 * routes.
 *
 * Intent extras: "url" (map id), "server_id" (a single point), "map_trigger" ("online_map",
 * "offline_map" or "list"), "is_need_map_center" (fit the map to the points once).
 */
public abstract class AbstractMapActivity extends BaseMapActivity {

    private static final String LOG_TAG = "AbstractMapActivity";

    /**
     * Request code of the contact page opened by openContactPage.
     */
    static final int CONTACT_PAGE_REQUEST = 3457;
    /**
     * Zoom used when there is only one point to show.
     */
    static final int SINGLE_POINT_ZOOM = 15;
    /**
     * MIN_ZOOM and MAX_ZOOM bound zoomForBounds; DEFAULT_ZOOM is used when neither borders nor a
     * stored zoom are usable.
     */
    static final int MIN_ZOOM = 2;
    static final int MAX_ZOOM = 17;
    static final int DEFAULT_ZOOM = 12;

    /**
     * Modes of the floating buttons: 0 while a map is shown, 1 while the list is shown.
     */
    public static final int BUTTON_MODE_MAP = 0;
    public static final int BUTTON_MODE_LIST = 1;

    /**
     * Columns read for a point, present both in the main database's and in the user table.
     */
    protected static final String[] POINT_COLUMNS = new String[]{"latitude", "longitude", "name", "icon_url",
            "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "recommended", "user_point",
            "author", "address", "description"};

    /**
     * The points of this screen, keyed 0..size-1.
     */
    public SparseArray<HashMap<String, String>> mapItems;
    /**
     * Null until onCreate creates it; drawMapItem and hideInfoWindow check for that.
     */
    public InfoWindowHelper mapOverlayHelper;
    /**
     * The list of the list tab; set by MapListViewFragment when it builds its view.
     */
    public ListView listView;
    /**
     * The tab bar; the list slides it away while scrolling down.
     */
    public LinearLayout switcherLayout;
    /**
     * Resumed, paused and stopped along with this activity's onResume, onPause and onDestroy.
     */
    public LocationMapManager locationHelper;
    public MapHelper mapDataFilter;

    /**
     * When set, the screen shows only the point with this server_id (a point chosen elsewhere or
     * just added by a long press).
     */
    public String serverId;
    /**
     * Read from the "url" extra only while it is still null, so a subclass may set it beforehand.
     */
    public String mapId;
    /**
     * Holds one of "online_map", "offline_map" or "list"; showSelectedFragment turns any other
     * value into "online_map".
     */
    public String mapTrigger;
    /**
     * Kind of screen, set by subclass constructors ("Route", "Editable").
     */
    public String mapType;
    /**
     * Cleared by showPointOnMap, so a stored point is not replaced by a fit to all points.
     */
    public boolean needMapCenter = false;
    public boolean routingShow = false;
    public Marker selectedMarker;

    /**
     * Bar showing the current text filter, for screens that filter their points by name.
     */
    protected TextView textQuery;
    protected View textQueryLayout;

    protected RelativeLayout mainLayout;
    protected TextView onlineTab, offlineTab, listTab;
    protected ImageView sortButton, locationButton;
    protected CircleView routeButton;
    protected CircleSmallView routeHint;
    /**
     * These decide what a tap on the sort and location buttons does; setupSortButton and
     * setupLocationButton set them.
     */
    int sortButtonMode = BUTTON_MODE_MAP;
    int locationButtonMode = BUTTON_MODE_MAP;

    /**
     * Keeps onResume from loading the points a second time right after onCreate.
     */
    private boolean firstResume = true;
    /**
     * Set by showPointOnMap and consumed in the next onResume.
     */
    private boolean showOnMapPending = false;

    //region Points, list and info window: supplied by the subclass
    /**
     * Loads this screen's points into mapItems and returns them.
     */
    protected abstract SparseArray<HashMap<String, String>> getMapItems();

    protected abstract BaseAdapter getListAdapter();

    /**
     * Builds the list of the list tab from mapItems, with distances from location (may be null).
     * The two circles are the route button and its hint, or null.
     */
    protected abstract void onLocationReady(Location location, CircleView routeCircle, CircleSmallView hintCircle);

    /**
     * Map tapped outside a marker: the info window closes.
     */
    protected void loadMapData() {
        hideInfoWindow();
    }

    /**
     * Shows a tapped marker's point in the info window. currentMap is the offline map view, map
     * the online map; one of them is null.
     */
    protected void drawMapItem(HashMap<String, String> item, RelativeLayout layout, View currentMap, GoogleMap map) {
        if (mapOverlayHelper != null) {
            mapOverlayHelper.showMapListInfo(item, layout, currentMap, map);
        }
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate " + getClass().getSimpleName());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mapActivityView = inflater.inflate(R.layout.map_activity, null, false);
        mDrawer.addView(mapActivityView, 0);

        Intent intent = getIntent();
        // Subclass constructors may already have set mapId or serverId; the extras fill them only
        // when they are still null.
        if (mapId == null) {
            mapId = intent.getStringExtra("url");
        }
        if (serverId == null) {
            serverId = intent.getStringExtra("server_id");
        }
        mapTrigger = intent.getStringExtra("map_trigger");
        if (mapTrigger == null || mapTrigger.equals("")) {
            // A missing or empty trigger opens the offline map when offline access is granted, and
            // the online map otherwise.
            mapTrigger = isOfflineAccess ? "offline_map" : "online_map";
        }
        needMapCenter = intent.getBooleanExtra("is_need_map_center", false);

        // The subclass's simple class name is passed along with the activity.
        locationHelper = new LocationMapManager(this, getClass().getSimpleName());
        mapDataFilter = new MapHelper(myPreferencesManager);

        // mainLayout is needed by InfoWindowHelper, which receives it below, and by zoomForBounds
        // for the size of the map area.
        mainLayout = (RelativeLayout) findViewById(R.id.map_activity_main);
        setupTabs();
        setupButtons();
        setupQueryBar();

        mapOverlayHelper = new InfoWindowHelper(this, mainLayout, locationHelper);

        // Points are loaded before the first fragment is created, so mapItems is filled before any
        // fragment exists.
        getMapItems();
        showSelectedFragment();
        showTipOnFirstVisit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list tab sorts by name or distance from the action bar; screens that inflate a menu
        // with these items themselves keep theirs.
        if (menu.findItem(R.id.map_favorite_list_action_bar_sort_by_name) == null) {
            getMenuInflater().inflate(R.menu.map_list_sort, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationHelper.resume();
        // Offline access is read again on every resume, before the points and fragments are
        // refreshed.
        isOfflineAccess = checkOfflineAccess();
        // Points may have changed on another screen (favorites, user points); onCreate has just
        // loaded them for the first resume.
        if (!firstResume) {
            getMapItems();
        }
        firstResume = false;
        // A pending "show on map" answer is acted on once and then cleared.
        if (showOnMapPending) {
            showOnMapPending = false;
            // A shown map restores the stored camera on its own resume (see showPointOnMap), so
            // only the list has to give way to a map.
            if (mapTrigger.equals("list")) {
                mapTrigger = isOfflineAccess ? "offline_map" : "online_map";
                showSelectedFragment();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        locationHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer from the contact page, with data, counts; cancelling leaves the screen
        // as it was.
        if (requestCode == CONTACT_PAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            // "Show on map" on the contact page: the map opens on that point.
            String latitude = data.getStringExtra("latitude");
            String longitude = data.getStringExtra("longitude");
            if (latitude != null && longitude != null) {
                // Coordinates arrive as strings; text that is not a number is logged and ignored.
                try {
                    showPointOnMap(Double.parseDouble(latitude), Double.parseDouble(longitude));
                } catch (NumberFormatException e) {
                    Log.d(LOG_TAG, "bad coordinates " + latitude + ", " + longitude);
                }
            }
        }
    }

    /**
     * The map fragments restore their camera from last_latitude / last_longitude / last_zoom when
     * they resume, so storing the point there centres the next map shown on it.
     */
    protected void showPointOnMap(double latitude, double longitude) {
        myPreferencesManager.saveFloatPreferences("last_latitude", (float) latitude);
        myPreferencesManager.saveFloatPreferences("last_longitude", (float) longitude);
        // Stored as float and int preferences; SINGLE_POINT_ZOOM, 15, shows the point close up.
        myPreferencesManager.saveIntPreferences("last_zoom", SINGLE_POINT_ZOOM);
        needMapCenter = false;
        // The fragment switch waits for onResume, which Android calls after onActivityResult when
        // the screen comes back.
        showOnMapPending = true;
    }

    //region Tabs and fragments
    private void setupTabs() {
        switcherLayout = (LinearLayout) findViewById(R.id.map_activity_switcher);
        onlineTab = (TextView) findViewById(R.id.map_activity_tab_online);
        offlineTab = (TextView) findViewById(R.id.map_activity_tab_offline);
        listTab = (TextView) findViewById(R.id.map_activity_tab_list);
        // With the offline map turned off the tab is hidden, and showSelectedFragment also refuses
        // "offline_map".
        if (!Settings.SHOW_OFFLINE_MAP) {
            offlineTab.setVisibility(View.GONE);
        }
        onlineTab.setOnClickListener(new TabClickListener("online_map"));
        offlineTab.setOnClickListener(new TabClickListener("offline_map"));
        listTab.setOnClickListener(new TabClickListener("list"));
    }

    /**
     * One listener per tab. A tap on the tab already shown does nothing; a tap on any other is
     * tracked and switches the fragment.
     */
    private final class TabClickListener implements View.OnClickListener {
        final String trigger;

        TabClickListener(String trigger) {
            this.trigger = trigger;
        }

        @Override
        public void onClick(View view) {
            if (!trigger.equals(mapTrigger)) {
                easyTracker.send(MapBuilder.createEvent("map", "tab", trigger, null).build());
                mapTrigger = trigger;
                showSelectedFragment();
            }
        }
    }

    /**
     * Shows the fragment that mapTrigger and the map type ask for: the online map, the raster or
     * vector offline map, or the list. The fragments not shown are dropped.
     */
    public void showSelectedFragment() {
        Log.d(LOG_TAG, "showSelectedFragment " + mapTrigger);
        // The info window belongs to a marker of the fragment about to be replaced.
        hideInfoWindow();
        Fragment fragment;
        // All four fields are cleared and only the new fragment's is set, so the methods that
        // check these fields reach only the shown fragment.
        onlineMapFragment = null;
        rasterMapFragment = null;
        vectorMapFragment = null;
        listFragment = null;
        // The list fragment sets listView again when it builds its view.
        listView = null;
        if (mapTrigger.equals("list")) {
            listFragment = new MapListViewFragment();
            fragment = listFragment;
            highlightTab(listTab);
        } else if (mapTrigger.equals("offline_map") && Settings.SHOW_OFFLINE_MAP) {
            // The offline map is raster or vector, as getMapType decides.
            if (getMapType() == MAP_TYPE_RASTER) {
                rasterMapFragment = new RasterMapFragment();
                fragment = rasterMapFragment;
            } else {
                vectorMapFragment = new VectorMapFragment();
                fragment = vectorMapFragment;
            }
            highlightOfflineTab();
        } else {
            // Any other trigger, or "offline_map" with the offline map turned off, ends up on the
            // online map, and mapTrigger is set to match.
            mapTrigger = "online_map";
            onlineMapFragment = new MapFragment();
            fragment = onlineMapFragment;
            highlightTab(onlineTab);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.map_activity_container, fragment).commit();
        // commit only schedules the replacement; running the pending transactions now attaches the
        // fragment before this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void highlightOfflineTab() {
        highlightTab(offlineTab);
    }

    /**
     * The chosen tab is white with the title colour as text, the others the other way round.
     */
    private void highlightTab(TextView selected) {
        int titleColor = new ColorsManager(this).getTitleColor();
        // The bar behind the tabs takes the title colour too, so the unselected tabs blend into
        // it.
        switcherLayout.setBackgroundColor(titleColor);
        TextView[] tabs = new TextView[]{onlineTab, offlineTab, listTab};
        for (TextView tab : tabs) {
            if (tab == selected) {
                tab.setBackgroundColor(Color.WHITE);
                tab.setTextColor(titleColor);
            } else {
                tab.setBackgroundColor(titleColor);
                // An alpha of 153 out of 255 makes the text of unselected tabs 60 % opaque white.
                tab.setTextColor(Color.argb(153, 255, 255, 255));
            }
        }
    }

    /**
     * Without offline access the offline tab gives way to the online map. Posted, because the
     * offline fragment asks from its own onResume.
     */
    @Override
    protected void onOfflineAccessDenied() {
        if (mapTrigger.equals("offline_map")) {
            mapTrigger = "online_map";
            // showSelectedFragment is posted to mainLayout's queue, so it runs after the calling
            // onResume has finished.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may have started finishing while the post waited.
                    if (!isFinishing()) {
                        showSelectedFragment();
                    }
                }
            });
        }
    }

    /**
     * Reloads the points and redraws whichever fragment is shown.
     */
    protected void refreshShownFragment() {
        // The points are reloaded first, so every redraw below uses the new ones.
        getMapItems();
        // The list is rebuilt only once its view exists. onLocationReady builds the rows with the
        // current location, which may be null, and refreshList shows them.
        if (listFragment != null && listView != null) {
            onLocationReady(locationHelper.getLocation(), routeButton, routeHint);
            listFragment.refreshList();
        }
        if (onlineMapFragment != null) {
            onlineMapFragment.reloadMap();
        }
        if (rasterMapFragment != null) {
            rasterMapFragment.refreshMarkers();
        }
        if (vectorMapFragment != null) {
            vectorMapFragment.refreshLayers();
        }
    }
    //endregion

    //region Points
    /**
     * Other name of getMapItems, used by the vector map.
     */
    public SparseArray<HashMap<String, String>> loadMapItems() {
        return getMapItems();
    }

    /**
     * Route points are this screen's points; reloads them.
     */
    public void updateRoutePoints() {
        getMapItems();
    }

    /**
     * The point with this server_id: a user point (UserTable) if there is one, otherwise a point
     * of the main database. Used while serverId is set.
     */
    protected SparseArray<HashMap<String, String>> selectPointByServerId(String pointServerId) {
        UserTable userTable = new UserTable(this);
        // The user table is asked first, so a user point hides a main-database point with the same
        // server_id.
        SparseArray<HashMap<String, String>> points = userTable.select(
                POINT_COLUMNS,
                "server_id=?", new String[]{pointServerId});
        userTable.closeDatabase();
        // The main database is asked only when no user point matched.
        if (points.size() == 0) {
            MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
            points = markersTable.select(
                    POINT_COLUMNS,
                    "server_id=?", new String[]{pointServerId});
            markersTable.closeDatabase();
        }
        return points;
    }

    public void hideInfoWindow() {
        if (mapOverlayHelper != null) {
            mapOverlayHelper.hide();
        }
    }

    /**
     * Opens the point's contact page. A user point is found by its row id in the user table, any
     * other point among the points of its map by server_id. The page may answer "show on map".
     */
    public void openContactPage(HashMap<String, String> item) {
        easyTracker.send(MapBuilder.createEvent("map", "contact page", "open", null).build());
        Intent intent = new Intent(this, NormalContactPageActivity.class);
        String userPoint = item.get("user_point");
        // Example: user_point "1" with id "42" sends id 42 and an empty map_id. Any other point
        // sends id -1 and its map id, and the page finds it by server_id.
        if (userPoint != null && userPoint.equals("1") && item.get("id") != null) {
            intent.putExtra("map_id", "");
            intent.putExtra("id", parseId(item.get("id")));
        } else {
            String pointMapId = item.get("map_id");
            intent.putExtra("map_id", pointMapId == null ? "" : pointMapId);
            intent.putExtra("id", -1);
        }
        intent.putExtra("server_id", item.get("server_id"));
        // The page's answer comes back in onActivityResult under CONTACT_PAGE_REQUEST.
        startActivityForResult(intent, CONTACT_PAGE_REQUEST);
    }

    /**
     * -1 (look up by server_id) when the id is missing or not a number.
     */
    static int parseId(String id) {
        if (id != null) {
            try {
                return Integer.parseInt(id);
            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "id is not a number: " + id);
            }
        }
        return -1;
    }

    /**
     * The map kind the user picked a point from is kept for the next time a route asks for one.
     */
    public void saveTriggerForRoute() {
        myPreferencesManager.saveStringPreferences("map_trigger_for_add_point_to_route", mapTrigger);
    }

    /**
     * Ads are shown when the server turns them on and no premium access was bought.
     */
    public boolean shouldShowAds() {
        String isNeedAds = myPreferencesManager.loadStringPreferences("is_show_ads");
        int isOfflineMapOpen = myPreferencesManager.loadIntPreferences("offline_map_access");
        // Example: is_show_ads "1" with offline_map_access 0 shows ads; any other value of either
        // preference hides them.
        return isNeedAds.equals("1") && isOfflineMapOpen == 0;
    }
    //endregion

    //region Text filter
    private void setupQueryBar() {
        textQueryLayout = findViewById(R.id.map_activity_query_layout);
        textQuery = (TextView) findViewById(R.id.map_activity_query_text);
        ImageView clear = (ImageView) findViewById(R.id.map_activity_query_clear);
        textQueryLayout.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing passes null as the filter text and refreshes the shown fragment.
                applySearchText(null);
            }
        });
    }

    /**
     * Asks for a name to filter the points by; the screen then shows only the matching points.
     */
    protected void showInputDialog() {
        final EditText input = new EditText(this);
        // When a filter is shown, the dialog starts with its text.
        if (textQuery != null && textQueryLayout != null && textQueryLayout.getVisibility() == View.VISIBLE) {
            input.setText(textQuery.getText());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.default_search));
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                easyTracker.send(MapBuilder.createEvent("map", "search", "text filter", null).build());
                // The text is trimmed; an empty input is passed on as an empty string, not as
                // null.
                applySearchText(input.getText().toString().trim());
            }
        });
        builder.setNegativeButton(getString(R.string.default_cancel), null);
        builder.show();
    }

    private void applySearchText(String text) {
        // Only AttractionsRouteMapActivity keeps the filter; on other screens the call only
        // reloads and redraws.
        if (this instanceof AttractionsRouteMapActivity) {
            ((AttractionsRouteMapActivity) this).searchText = text;
        }
        refreshShownFragment();
    }
    //endregion

    //region Floating buttons
    private void setupButtons() {
        sortButton = (ImageView) findViewById(R.id.map_activity_sort_button);
        locationButton = (ImageView) findViewById(R.id.map_activity_location_button);
        routeButton = (CircleView) findViewById(R.id.map_activity_route_button);
        routeHint = (CircleSmallView) findViewById(R.id.map_activity_route_hint);
        // Both circles take the title colour that the tabs use.
        int titleColor = new ColorsManager(this).getTitleColor();
        routeButton.setCircleBackGround(titleColor);
        routeHint.setCircleBackGround(titleColor);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sortButtonMode, set by setupSortButton, decides the action: the list toggles its
                // sort, and a map fits all points.
                if (sortButtonMode == BUTTON_MODE_LIST) {
                    toggleListSort();
                } else {
                    showAllPoints();
                }
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location location = locationHelper.getLocation();
                // Without a position fix, a toast says so and nothing moves.
                if (location == null) {
                    Toast.makeText(AbstractMapActivity.this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                } else if (locationButtonMode == BUTTON_MODE_LIST) {
                    // The list is built again with distances from the new position.
                    onLocationReady(location, routeButton, routeHint);
                } else {
                    moveMapTo(location.getLatitude(), location.getLongitude(), SINGLE_POINT_ZOOM);
                }
            }
        });
        View.OnClickListener routesClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                easyTracker.send(MapBuilder.createEvent("map", "routes", "button press", null).build());
                // The tap is handled by constructing an IntentChooser with "route"; the object is
                // not kept.
                new IntentChooser(AbstractMapActivity.this, "route", null, null);
            }
        };
        routeButton.setOnClickListener(routesClick);
        routeHint.setOnClickListener(routesClick);
        // All buttons start hidden; the setup methods below show them one by one, each with a
        // mode.
        hideButtons();
    }

    public void hideButtons() {
        sortButton.setVisibility(View.GONE);
        locationButton.setVisibility(View.GONE);
        routeButton.setVisibility(View.GONE);
        routeHint.setVisibility(View.GONE);
    }

    /**
     * On a map the button fits the map to all points; on the list it switches between sorting by
     * distance and by name.
     */
    public void setupSortButton(int mode) {
        sortButtonMode = mode;
        sortButton.setVisibility(View.VISIBLE);
    }

    /**
     * On a map the button centres the map on my position; on the list it measures the distances
     * again from my position.
     */
    public void setupLocationButton(int mode) {
        locationButtonMode = mode;
        locationButton.setVisibility(View.VISIBLE);
    }

    /**
     * The routes button carries the number of favorites, the points routes are made from; with
     * favorites and no route yet, the hint circle invites to make one.
     */
    public void setupRouteButton(int mode) {
        FavoriteManager favoriteManager = new FavoriteManager(this);
        int favoriteCount = favoriteManager.getFavoriteCount();
        routeButton.setCircleText(String.valueOf(favoriteCount));
        routeButton.setVisibility(View.VISIBLE);
        // The hint appears only on the list, only with at least one favorite, and only while no
        // route exists.
        if (mode == BUTTON_MODE_LIST && favoriteCount > 0 && !favoriteManager.hasRoutes()) {
            routeHint.showEmptyCircle();
        }
    }

    private void toggleListSort() {
        // 0 becomes 1 and any other value becomes 0, so the sort flips between distance (0) and
        // name (1), as the tracked labels show.
        int sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type") == 0 ? 1 : 0;
        myPreferencesManager.saveIntPreferences("maplist_sort_type", sortType);
        easyTracker.send(MapBuilder.createEvent("map list", "sort", sortType == 1 ? "sort by name" : "sort by distance", null).build());
        // The new order is stored before onLocationReady rebuilds the list.
        onLocationReady(locationHelper.getLocation(), routeButton, routeHint);
    }

    /**
     * Fits the shown map to all points.
     */
    private void showAllPoints() {
        easyTracker.send(MapBuilder.createEvent("map", "buttons", "show all points", null).build());
        // Only the shown fragment's field is set, so just one branch runs.
        if (onlineMapFragment != null) {
            onlineMapFragment.moveToRouteCenter();
        }
        if (rasterMapFragment != null) {
            rasterMapFragment.showAllPoints();
        }
        if (vectorMapFragment != null) {
            vectorMapFragment.centerOnPoints();
        }
    }

    /**
     * Centres the shown map on a point.
     */
    protected void moveMapTo(double latitude, double longitude, int zoom) {
        if (onlineMapFragment != null) {
            onlineMapFragment.moveCameraTo(new LatLng(latitude, longitude), zoom);
        }
        // The map view of an offline fragment may not be built yet; in that case that map is not
        // moved.
        if (rasterMapFragment != null && rasterMapFragment.mapView != null) {
            rasterMapFragment.mapView.getController().setZoom(zoom);
            rasterMapFragment.mapView.getController().setCenter(new GeoPoint(latitude, longitude));
        }
        if (vectorMapFragment != null && vectorMapFragment.mapView != null) {
            vectorMapFragment.mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
            // mapsforge takes the zoom level as a byte; the 15 sent by the location button fits
            // easily.
            vectorMapFragment.mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
        }
    }
    //endregion

    //region Map centre and zoom
    /**
     * Zoom that shows the city: from the stored map borders, else the stored "map_zoom", else 12.
     */
    public int computeBorderZoom() {
        double left = parseCoordinate(myPreferencesManager.loadStringPreferences("map_border_left"));
        double right = parseCoordinate(myPreferencesManager.loadStringPreferences("map_border_right"));
        double top = parseCoordinate(myPreferencesManager.loadStringPreferences("map_border_top"));
        double bottom = parseCoordinate(myPreferencesManager.loadStringPreferences("map_border_bottom"));
        // The borders count only when all four are numbers and form a box. Example: left 30.2,
        // right 30.5, bottom 59.8 and top 60.1 give zoomForBounds(60.1, 59.8, 30.5, 30.2); left
        // 30.5 with right 30.2 falls back to map_zoom.
        if (!Double.isNaN(left) && !Double.isNaN(right) && !Double.isNaN(top) && !Double.isNaN(bottom)
                && left < right && bottom < top) {
            return zoomForBounds(top, bottom, right, left);
        }
        String mapZoom = myPreferencesManager.loadStringPreferences("map_zoom");
        // An empty map_zoom means none is stored; a non-numeric one is logged and DEFAULT_ZOOM is
        // used.
        if (!mapZoom.equals("")) {
            try {
                return Integer.parseInt(mapZoom);
            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "map_zoom is not a number: " + mapZoom);
            }
        }
        return DEFAULT_ZOOM;
    }

    /**
     * Centre of all points, with the zoom that shows them all as its altitude. Without points, the
     * stored city centre with computeBorderZoom.
     */
    public GeoPoint computeMapCenter() {
        // Each bound starts at the opposite extreme, so the first valid point sets all four.
        double north = -90, south = 90, east = -180, west = 180;
        int count = 0;
        if (mapItems != null) {
            for (int i = 0; i < mapItems.size(); i++) {
                // valueAt walks the entries in order, whatever their keys.
                HashMap<String, String> item = mapItems.valueAt(i);
                double latitude = parseCoordinate(item.get("latitude"));
                double longitude = parseCoordinate(item.get("longitude"));
                // Points without usable coordinates are left out of both the box and the count.
                if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    continue;
                }
                north = Math.max(north, latitude);
                south = Math.min(south, latitude);
                east = Math.max(east, longitude);
                west = Math.min(west, longitude);
                count++;
            }
        }
        if (count == 0) {
            double latitude = parseCoordinate(myPreferencesManager.loadStringPreferences("latitude_center"));
            double longitude = parseCoordinate(myPreferencesManager.loadStringPreferences("longitude_center"));
            // A missing centre coordinate falls back to 0.
            return new GeoPoint(Double.isNaN(latitude) ? 0 : latitude, Double.isNaN(longitude) ? 0 : longitude,
                    computeBorderZoom());
        }
        // The zoom rides in GeoPoint's altitude. Example: points at latitudes 50 and 52 and
        // longitudes 10 and 14 give the centre 51, 12.
        return new GeoPoint((north + south) / 2, (east + west) / 2, zoomForBounds(north, south, east, west));
    }

    /**
     * Centre between two points, with the zoom that shows both as its altitude.
     */
    public GeoPoint getBoundsCenter(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        double north = Math.max(startLatitude, endLatitude);
        double south = Math.min(startLatitude, endLatitude);
        double east = Math.max(startLongitude, endLongitude);
        double west = Math.min(startLongitude, endLongitude);
        return new GeoPoint((north + south) / 2, (east + west) / 2, zoomForBounds(north, south, east, west));
    }

    /**
     * Largest zoom at which the box fits the map area, in web mercator with 256 dp tiles, a tenth
     * of the area left as margin. A box of one point gets SINGLE_POINT_ZOOM.
     */
    int zoomForBounds(double north, double south, double east, double west) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A density of zero or less would break the division below, so 1 is used instead.
        float density = metrics.density > 0 ? metrics.density : 1;
        // Before layout the size of mainLayout is 0, so the screen size stands in.
        int widthPx = mainLayout != null && mainLayout.getWidth() > 0 ? mainLayout.getWidth() : metrics.widthPixels;
        int heightPx = mainLayout != null && mainLayout.getHeight() > 0 ? mainLayout.getHeight() : metrics.heightPixels;
        // Keeping 90 % of each side leaves a tenth as margin.
        double widthDp = widthPx / density * 0.9;
        double heightDp = heightPx / density * 0.9;

        double lonSpan = east - west;
        // The Mercator span of the latitudes divided by 2π gives the box's share of the world's
        // height.
        double latFraction = (mercatorY(north) - mercatorY(south)) / (2 * Math.PI);
        // A single point, or points all at one place, has no span.
        if (lonSpan <= 0 && latFraction <= 0) {
            return SINGLE_POINT_ZOOM;
        }
        double zoom = MAX_ZOOM;
        if (lonSpan > 0) {
            // At zoom z the world is 256·2^z dp wide, so lonSpan degrees cover 256·2^z·lonSpan/360
            // dp; solving against widthDp gives this z. Example: 360 dp of width and a lonSpan of
            // 0.1 give log2(5062.5), about 12.3.
            zoom = Math.min(zoom, log2(widthDp * 360 / (256 * lonSpan)));
        }
        if (latFraction > 0) {
            // The world's height is also 256·2^z dp, so the latitude share latFraction needs 2^z =
            // heightDp/(256·latFraction).
            zoom = Math.min(zoom, log2(heightDp / (256 * latFraction)));
        }
        // The smaller of the two zooms is floored and held within 2..17; in the example above that
        // gives 12.
        return (int) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(zoom)));
    }

    private static double mercatorY(double latitude) {
        // Latitudes are held within ±85°, where tan stays finite; near ±90° the Mercator value
        // grows without bound.
        double clipped = Math.max(-85, Math.min(85, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clipped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * NaN for a missing or non-numeric value.
     */
    static double parseCoordinate(String value) {
        if (value != null && !value.equals("")) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                Log.d(LOG_TAG, "not a coordinate: " + value);
            }
        }
        // Callers test the result with Double.isNaN.
        return Double.NaN;
    }
    //endregion

    //region Offline map
    /**
     * A downloaded vector map zip is unzipped into <storage>/mobotex/, with the progress on the
     * vector map's download bar; DownloadManager must have reported it complete.
     */
    public void unzipOfflineMap() {
        File zipFile = getVectorMapZip();
        // Nothing is done without an offline map name or a zip, or when the map file is already
        // there.
        if (getOfflineMapName().equals("") || !zipFile.exists() || getVectorMapFile().exists()) {
            return;
        }
        // Unzipping starts only after DownloadManager reports success, and never while another
        // unzip is running.
        if (getVectorDownloadStatus() != android.app.DownloadManager.STATUS_SUCCESSFUL || unzipRunning) {
            return;
        }
        // Set before the unzip starts; checkOfflineMap clears it once the map file exists or the
        // zip is gone.
        unzipRunning = true;
        Log.d(LOG_TAG, "unzip " + zipFile);
        // The progress views are passed only while the vector map is shown; otherwise nulls go to
        // UnZipHelper.
        new UnZipHelper().unzipFile(this, zipFile,
                vectorMapFragment != null ? vectorMapFragment.progressBar : null,
                vectorMapFragment != null ? vectorMapFragment.progressValue : null, easyTracker);
    }

    private boolean unzipRunning = false;

    @Override
    public void checkOfflineMap() {
        // Clearing the flag lets a later zip be unzipped.
        if (getVectorMapFile().exists() || !getVectorMapZip().exists()) {
            unzipRunning = false;
        }
        super.checkOfflineMap();
    }
    //endregion

    /**
     * The tab tip is shown until the user has confirmed it once.
     */
    private void showTipOnFirstVisit() {
        // A value of 0 means the tip has not been confirmed yet, so the tip screen opens over the
        // map.
        if (myPreferencesManager.loadIntPreferences("tip_tab_key_map") == 0) {
            Intent intent = new Intent(this, TipTabActivity.class);
            intent.putExtra("tip_key", TipTabActivity.MAP);
            startActivity(intent);
        }
    }
}
