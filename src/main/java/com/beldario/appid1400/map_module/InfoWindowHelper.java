package com.beldario.appid1400.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteMapActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

/**
 * Inflates one info window per host activity and attaches it, hidden, to the bottom of the given
 * container. The layout depends on the activity type. Each show method reads view ids from one
 * layout only, so it must be called only where that layout was inflated.
 */
public class InfoWindowHelper {

    final String logTag = "InfoWindowHelper";

    AbstractMapActivity activity;
    public View infoWindowView;
    EasyTracker tracker;
    /**
     * Route points of the day, keyed 0..size-1 in display order; set by showRouteDayInfo.
     */
    private SparseArray<HashMap<String, String>> dayItems;
    HashMap<String, String> pointData;
    /**
     * Route point ids in display order; index i is the point the user sees as number i+1. The move
     * and delete listeners change it in place, and saveRouteOrder persists it.
     */
    String[] routeOrder;
    /**
     * Start at 0 and keep the last fix found. A value of 0 counts as "no position" in
     * navigateToPoint, and WaitForOfflineMapThread reads both after waiting.
     */
    double myLatitude = 0;
    double myLongitude = 0;
    LocationMapManager locationManager;

    /**
     * this method will be used only on route map
     * @param view current map, can be online or offline
     * @param map current map, can be online or offline
     */
    void saveRouteOrder(View view, GoogleMap map) {
        // Writes each id's array index as its my_order, rewriting every row and not only the moved
        // ones. For example, {"7","3"} stores my_order 0 for id 7 and 1 for id 3. The views are
        // refreshed only after all rows are written.
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        for (int i = 0; i < routeOrder.length; i++) {
            ContentValues values = new ContentValues();
            values.put("my_order", i);
            Log.d("InfoWindowHelper", "new stack= " + routeOrder[i]);
            routePointsTable.update(values, "id=?", new String[]{routeOrder[i]});
        }
        routePointsTable.closeDatabase();
        // rebuild view
        refreshMapViews(view, map);
    }

    void navigateToPoint(MyPreferencesManager myPreferencesManager, String transport) {
        Log.d("InfoWindowHelper", "myLocationManager= " + locationManager);
        Log.d("InfoWindowHelper", "myLocationManager.getLocation()= " + (locationManager != null ? locationManager.getLocation() : null));
        // Without a current fix, coordinates from an earlier call are kept.
        if (locationManager != null && locationManager.getLocation() != null) {
            Log.d("InfoWindowHelper", "Получим текущие координаты");
            myLatitude = locationManager.getLocation().getLatitude();
            myLongitude = locationManager.getLocation().getLongitude();
        }
        // Either coordinate equal to exactly 0 is treated as a missing position, and only then is
        // the toast shown.
        if (myLatitude != 0 && myLongitude != 0) {
            // The route is drawn on the offline fragment, so the online map is switched to offline
            // first and the user's map type preference is stored as 2.
            if (activity.mapTrigger.equals("online_map")) {
                activity.highlightOfflineTab();
                activity.mapTrigger = "offline_map";
                myPreferencesManager.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_VECTOR);
                activity.showSelectedFragment();
            } else if (activity.getMapType() == BaseMapActivity.MAP_TYPE_RASTER){
                myPreferencesManager.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_VECTOR);
                activity.showSelectedFragment();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }

        // after that we construct a route to clicked location
        // but actually it'll take time for offline map to rebuild and show this route
        if (activity.vectorMapFragment != null) {
            // transport is "foot" or "car", as passed by the routing listeners.
            activity.vectorMapFragment.selectItem(transport);
            // wait for some time while it builds and take some callback

            Thread wait = new WaitForOfflineMapThread(this);
            // The route is drawn from a background thread once the offline fragment is ready, or
            // after about 6 seconds at most.
            wait.start();
        }
    }

    /**
     * Removes only the database row. The caller must update routeOrder and redraw.
     */
    void deleteFromRoute(String routeId) {
        RoutePointsTable table = new RoutePointsTable(activity);
        table.delete("id=?", new String[]{routeId});
        table.closeDatabase();
    }

    /**
     * redraws the route on whichever map is currently shown
     */
    void refreshMapViews(View view, GoogleMap map) {
        // Route points are reloaded before any fragment refresh. A view of neither offline type is
        // ignored, and the online refresh depends only on map, so one call can refresh several
        // fragments.
        activity.updateRoutePoints();
        if (view != null) {
            if (view instanceof MapView && activity.vectorMapFragment != null) {
                activity.vectorMapFragment.refreshRoute();
            }
            if (view instanceof org.osmdroid.views.MapView && activity.rasterMapFragment != null) {
                activity.rasterMapFragment.refreshRoute();
            }
        }
        if (map != null && activity.onlineMapFragment != null) {
            activity.onlineMapFragment.refreshRoute();
        }
    }

    public InfoWindowHelper(AbstractMapActivity host, RelativeLayout view, LocationMapManager locationManager) {

        // we'll need it, so save it here
        this.activity = host;
        this.locationManager = locationManager;

        // define an inflater, that'll be used to inflate this layout item
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // RouteMapActivity gets the route-day layout, used by showRouteDayInfo. The favorite and
        // attractions route maps get the layout used by showFavoriteRouteInfo, and all others get
        // the one used by showMapListInfo.
        if (activity instanceof RouteMapActivity) {
            // show info window, specific to routes
            infoWindowView = layoutInflater.inflate(R.layout.route_day_item_infowindow, null);
        } else if (activity instanceof FavoriteRouteMapActivity || activity instanceof AttractionsRouteMapActivity) {
            infoWindowView = layoutInflater.inflate(R.layout.favorite_route_infowindow, null);
        } else {
            infoWindowView = layoutInflater.inflate(R.layout.infowindow, null);

        }
        tracker = EasyTracker.getInstance(activity);

        // define layout parameters
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // make it appeared at the bottom of the screen
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // if banner is present, we must make space for it
        if (activity instanceof EasyMapActivity) {
            // The 50dp bottom margin is added only on EasyMapActivity, when ads are enabled and a
            // banner id is saved.
            String bannerId = activity.myPreferencesManager.loadStringPreferences("admob_number_banner");
            if (activity.shouldShowAds() && !bannerId.equals("")) {
                layoutParams.setMargins(0, 0, 0, (int)(new Helper(activity).dipToPixel(50)));
            }
        }

        // add our created view to the bottom of the screen
        view.addView(infoWindowView, layoutParams);
        // not show now, just initiate it
        infoWindowView.setVisibility(View.GONE);
    }

    /**
     * we just need to rebuild routeOrder, that returns order back
     * if user changed it
     */
    final void rebuildRouteOrder() {
        // dayItems is read by keys 0..size-1, so the keys must be contiguous from 0. A missing key
        // gives a null stack and a NullPointerException. The array length always equals
        // dayItems.size().
        routeOrder = new String[dayItems.size()];
        for (int i = 0; i < dayItems.size(); i++) {
            HashMap<String, String> stack = dayItems.get(i);
            Log.d("InfoWindowHelper", "stack= " + stack.get("id"));
            Log.d("InfoWindowHelper", "my_order= " + stack.get("my_order"));
            routeOrder[i] = stack.get("id");
        }
    }

    /**
     * just a proxy to hide user info view
     */
    public void hide() {
        Log.d(logTag, "Info window status = " + infoWindowView);
        if (infoWindowView != null) {
            infoWindowView.setVisibility(View.GONE);
        }
    }

    /**
     * shows the info window for a point that can be added to a route
     */
    public void showFavoriteRouteInfo(HashMap<String, String> pointData) {
        // save incoming map in global variable, so other public methods
        // will be able to use it
        this.pointData = pointData;

        // after all data has been saved, show this view
        show();
        int mapColors = new ColorsManager(activity).getTitleColor();
        tracker.send(MapBuilder.createEvent("map", "info window", "loads", null).build());

        // find required views and save references in local variables
        ImageView icon = (ImageView) infoWindowView.findViewById(R.id.favorite_route_infowindow_icon);
        TextView title = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_title);
        TextView address = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_address);
        TextView routeToAdd = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_routeinfo);
        Button addButton = (Button) infoWindowView.findViewById(R.id.favorite_route_infowindow_add);

        // The button starts in the title color and turns light gray when the point already belongs
        // to a route.
        addButton.setBackgroundColor(mapColors);

        // a point incoming from map list will only have a server_id parameter
        // and it doesn't have map_id
        // but for routes we need to obtain map_id from route_points table, so we select it out first
        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        // Points are matched by server_id, and only the first match's map_id is used.
        SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[] { pointData.get("server_id")});
        routePointsTable.closeDatabase();

        RouteTable routesTable = new RouteTable(activity);
        SparseArray<HashMap<String, String>> routesList;
        if (points.size() > 0) {
            // now we can find our route by map_id

            if (routesTable.getVersion() > 1) {
                // From table version 2 on, routes are also matched by app id.
                routesList = routesTable.select(
                        new String[]{"name"},
                        "id=? AND app_id=?",
                        new String[]{
                                points.get(0).get("map_id"),
                                new Settings().getAppId(activity)
                        }
                );
            } else {
                routesList = routesTable.select(new String[]{"name"}, "id=?", new String[] { points.get(0).get("map_id")});
            }
            Log.d(logTag, "routesList= " + routesList);
            routesTable.closeDatabase();

            if (routesList.size() > 0) {
                routeToAdd.setText(routesList.get(0).get("name"));
                addButton.setBackgroundColor(Color.LTGRAY);
                addButton.setText(routesList.get(0).get("name"));
            }
        } else {
            // this point was NOT added to route yet, so just show empty row under
            routeToAdd.setText("");
            // The point is not in any route yet, so the button offers to add it.
            addButton.setText(activity.getString(R.string.default_add));
        }

        // Listeners read pointData at click time, so they act on the point shown last.
        addButton.setOnClickListener(new AddToRouteClickListener(this));


        Button cancel = (Button)infoWindowView.findViewById(R.id.favorite_route_infowindow_cancel);
        cancel.setBackgroundColor(mapColors);
        // Cancel finishes the whole activity rather than hiding the window.
        cancel.setOnClickListener(new CloseClickListener(this));

        // A missing or empty icon url falls back to the placeholder drawable.
        if (this.pointData.get("icon_url") != null && ! this.pointData.get("icon_url").equals("")) {
            Picasso.with(activity)
                    .load(this.pointData.get("icon_url"))
                    .into(icon);
        } else {
            Picasso.with(activity)
                    .load(R.drawable.ic_noimage_small)
                    .into(icon);
        }

        Object nameValue = this.pointData.get("name");
        // A missing name leaves the title from the previous point.
        if (nameValue != null) {
            title.setText(nameValue.toString());
        }

        // Missing coordinates print as "null", for example "55.75, null".
        address.setText(String.valueOf(this.pointData.get("latitude")) + ", " + String.valueOf(this.pointData.get("longitude")));
    }

    /**
     * This method will show small info window at the bottom of the screen, if we
     * are on the map or order poi list (ListFragment)
     * This method will handle click on this window. In case of map,
     * show will call method to open contact page, if it's starts from favorite route map, then
     * data will be returned
     * <p/>
     * pointData must contain values listed below
     * SERVER_ID
     * LATITUDE
     * LONGITUDE
     * NAME
     * ICON url
     */
    public void showMapListInfo(HashMap<String, String> pointData, RelativeLayout container, View currentMap, GoogleMap onlineMap) {
        // save incoming map in global variable, so other public methods
        // will be able to use it
        this.pointData = pointData;

        // after all data has been saved, show this view
        show();
        tracker.send(MapBuilder.createEvent("map", "info window", "loads", null).build());

        // Passed to the routing listener, which reads the offline map name and stores the map
        // type.
        MyPreferencesManager preferences = new MyPreferencesManager(activity);

        // find required views and save references in local variables
        ImageView icon = (ImageView) infoWindowView.findViewById(R.id.map_list_icon);
        LinearLayout layout = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_control);
        TextView title = (TextView) infoWindowView.findViewById(R.id.map_list_title);
        TextView address = (TextView) infoWindowView.findViewById(R.id.map_list_address);
        ImageView favorite = (ImageView) infoWindowView.findViewById(R.id.map_list_favorite);
        ImageView share = (ImageView) infoWindowView.findViewById(R.id.map_list_share);
        ImageView routing = (ImageView) infoWindowView.findViewById(R.id.map_list_routing);
        RelativeLayout mapListItemLayout = (RelativeLayout) infoWindowView.findViewById(R.id.map_list_item_layout);
        mapListItemLayout.setOnClickListener(new MapListItemClickListener(this));

        LinearLayout separator = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_separator);
        // On the favorite route map, the favorite, share and routing controls are hidden; tapping
        // the item returns the point instead.
        if (activity instanceof FavoriteRouteMapActivity) {
            layout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        // обрабатываем избранное
        // установим избранное
        String serverID = this.pointData.get("server_id");
        // The favorite state is keyed by server_id.
        FavoriteManager favoriteManager = new FavoriteManager(activity);
        favoriteManager.setupFavoriteIcon(serverID, favorite, null, null);
        favoriteManager.setupFavoriteAction(favorite, this.pointData, currentMap, onlineMap);

        MapHelper m = new MapHelper();
        String text = m.getMapName(activity, serverID);

        TextView type = (TextView) infoWindowView.findViewById(R.id.map_list_type);
        // Not every layout has this view, hence the null check.
        if (type != null) {
            type.setText(text);
        }

        // Listeners are replaced on every show, so they never refer to an earlier point.
        share.setOnClickListener(new ShareClickListener(this));
        routing.setOnClickListener(new RoutingClickListener(this, preferences));

        if (this.pointData.get("icon_url") != null && ! this.pointData.get("icon_url").equals("")) {
            Picasso.with(activity)
                    .load(this.pointData.get("icon_url"))
                    .into(icon);
        } else {
            Picasso.with(activity)
                    .load(R.drawable.ic_noimage_small)
                    .into(icon);
        }

        Object nameValue = this.pointData.get("name");
        if (nameValue != null) {
            title.setText(nameValue.toString());
        }

        address.setText(String.valueOf(this.pointData.get("latitude")) + ", " + String.valueOf(this.pointData.get("longitude")));
    }

    /**
     * This method will show small info window at the bottom of the screen is it
     * will handle click on it and show confirmation dialog
     */
    public void showRouteDayInfo(HashMap<String, String> pointData, RelativeLayout myRl, View currentMap, GoogleMap onlineMap, SparseArray<HashMap<String, String>> dayItems) {
        // save incoming map in global variable, so other public methods
        // will be able to use it
        this.pointData = pointData;
        // Must be stored before rebuildRouteOrder, which reads it.
        this.dayItems = dayItems;
        rebuildRouteOrder();

        // after all data has been saved, show this view
        show();

        // my_order must be an integer string, or parseInt throws NumberFormatException. It must
        // equal the point's key in dayItems, because the listeners use it to index routeOrder.
        int i = Integer.parseInt(this.pointData.get("my_order"));

        LinearLayout llFromTo = (LinearLayout) infoWindowView.findViewById(R.id.route_day_from_to);

        ImageView image = (ImageView) infoWindowView.findViewById(R.id.route_day_icon);
        String url = this.pointData.get("icon_url");
        // Without an icon url the image is hidden rather than showing a placeholder.
        if (url != null && !url.equals("")) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .placeholder(R.drawable.ic_noimage_small)
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        LinearLayout llPosition = (LinearLayout) infoWindowView.findViewById(R.id.route_day_order_main);
        ImageView up = (ImageView) infoWindowView.findViewById(R.id.route_day_order_up);
        // Up is hidden for the first point and down for the last; with 3 points, i = 2 hides down.
        // INVISIBLE keeps the row's layout space.
        if (i == 0) {
            up.setVisibility(View.INVISIBLE);
        } else {
            up.setVisibility(View.VISIBLE);
        }
        up.setOnClickListener(new MoveUpClickListener(this, i, currentMap, onlineMap));
        ImageView down = (ImageView) infoWindowView.findViewById(R.id.route_day_order_down);
        if (i + 1 == this.dayItems.size()) {
            down.setVisibility(View.INVISIBLE);
        } else {
            down.setVisibility(View.VISIBLE);
        }
        down.setOnClickListener(new MoveDownClickListener(this, i, currentMap, onlineMap));

        llPosition.setOnClickListener(new OpenRouteContactClickListener(this));
        // A short press opens the contact page; a long press asks before deleting.
        llPosition.setOnLongClickListener(new DeleteOnLongClickListener(this, i, currentMap, onlineMap));

        final TextView routeDayOrder = (TextView) infoWindowView.findViewById(R.id.route_day_order);
        // Shown 1-based: my_order 0 displays "1", and the leg reads from 1 to 2.
        routeDayOrder.setText((i+1)+"");

        final TextView routeDayName = (TextView) infoWindowView.findViewById(R.id.route_day_name);
        routeDayName.setText(pointData.get("name"));

        TextView routeDayFrom = (TextView) infoWindowView.findViewById(R.id.route_day_from);
        routeDayFrom.setText((i+1)+"");

        TextView routeDayTo = (TextView) infoWindowView.findViewById(R.id.route_day_to);
        routeDayTo.setText((i + 2) +"");

        TextView routeDayDistance = (TextView) infoWindowView.findViewById(R.id.route_day_distance);
        double distancePrepare = 0;
        try {
            // A missing or unparsable distance shows as 0.
            distancePrepare = Double.parseDouble(this.pointData.get("distance"));
        }catch (Exception ignored) {}
        // Up to two decimals with no trailing zeros: 1234.5678 gives "1234.57", and 12.0 gives
        // "12".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String distance = decimalFormat.format(distancePrepare);


        // the last point has no next one to show the distance to
        if ((i+1) < this.dayItems.size()) {
            llFromTo.setVisibility(View.VISIBLE);
            routeDayDistance.setText(distance+" m.");
        } else {
            llFromTo.setVisibility(View.GONE);
            routeDayDistance.setText("");
        }
    }

    /**
     * Other names under which the map screens close the info window.
     */
    public void reload() {
        hide();
    }

    public void load() {
        hide();
    }

    public void loadMapData() {
        hide();
    }

    /**
     * Other name of showFavoriteRouteInfo.
     */
    public void showItem(HashMap<String, String> pointData) {
        showFavoriteRouteInfo(pointData);
    }

    /**
     * Other name of showRouteDayInfo.
     */
    public void drawMapItem(HashMap<String, String> pointData, RelativeLayout myRl, View currentMap, GoogleMap onlineMap, SparseArray<HashMap<String, String>> dayItems) {
        showRouteDayInfo(pointData, myRl, currentMap, onlineMap, dayItems);
    }

    public void show() {
        if (infoWindowView != null) {
            infoWindowView.setVisibility(View.VISIBLE);
        }
    }
}
