/*
 * Shows a route as an ordered list of points stored in the route points table for the current map,
 * with its map views and a header showing total length and travel times. Points are added through
 * a source dialog that opens a favorites picker or an attractions picker for result 464. The
 * returned server id is looked up in the markers table, or failing that the user table, and the
 * row is copied into the route points table with the next order number. Each change calls
 * recalculateDistances, which registers distanceReceiver and starts CalcRouteService. When the
 * completion broadcast arrives, the list, totals and map fragments are refreshed and the receiver
 * unregisters itself. The adapter and header views exist only once onLocationReady has run with at
 * least one point, so every refresh path checks them for null.
 */
package com.beldario.appid1400.map_module.route;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.database.VersionTable;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.TipRightCornerActivity;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.CircleSmallView;
import com.beldario.appid1400.map_module.CircleView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class RouteMapActivity extends AbstractMapActivity {
    final String tag = "RouteMapActivity";
    public final String routeType = "Route";
    /**
     * Null until onLocationReady finds at least one point. The receivers and onActivityResult
     * check it to choose between refreshing the adapter and building the list from scratch.
     */
    RouteDayAdapter routeAdapter;
    ProgressDialog progressDialog;
    BroadcastReceiver orderReceiver, distanceReceiver;
    /**
     * Kept so the item click can close the dialog that was shown, because single-choice items
     * leave an AlertDialog open on their own.
     */
    AlertDialog sourceDialog = null;
    /**
     * Header views inflated in onLocationReady; showRouteTotals skips any that are still null.
     */
    TextView footTimeText, carTimeText, distanceText;

    public RouteMapActivity() {
        // Set in the constructor so the value is already in place before any lifecycle callback
        // runs, including the superclass onCreate.
        mapType = routeType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the add-point tip before the rest of setup while its preference is still 0.
        showTipOnce();
        // The complete and error actions both unregister this receiver and dismiss the progress
        // dialog. Only completion refreshes the list and starts a distance recalculation, because
        // the point order has changed.
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.beldario.CALC_MARKERS_ORDER_COMPLETE")) {
                    Log.d(tag, "Закончили расчет порядка обхода точек");
                    if (routeAdapter != null) {
                        routeAdapter.refresh();
                        recalculateDistances();
                    }
                    if (orderReceiver != null)
                        unregisterReceiver(orderReceiver);
                    progressDialog.dismiss();
                }
                if (action.equals("com.beldario.CALC_MARKERS_ORDER_ERROR")) {
                    if (orderReceiver != null)
                        unregisterReceiver(orderReceiver);
                    progressDialog.dismiss();
                }
            }
        };

        distanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A finished calculation changes the stored distances, so the list, header totals
                // and every map fragment that exists are redrawn from them.
                if (action.equals("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE")) {
                    Log.d(tag, "Закончили расчет расстояния между точками");
                    if (routeAdapter != null) {
                        routeAdapter.refresh();
                        showRouteTotals();
                    }

                    if (vectorMapFragment != null) {
                        vectorMapFragment.refreshList();
                    }

                    if (rasterMapFragment != null) {
                        rasterMapFragment.refreshMarkers();
                    }

                    if (onlineMapFragment != null) {
                        onlineMapFragment.refreshMarkers();
                    }

                    // Unregistering here lets the next recalculateDistances call register the
                    // receiver again for its own result.
                    if (distanceReceiver != null)
                        unregisterReceiver(distanceReceiver);
                }
            }
        };

        // getTotalDistance returns "0" when the table is missing or the summed kilometres round to
        // zero, for example on a new route with no computed distances. Such a route therefore
        // starts a calculation on its first open.
        String allDistance = getTotalDistance();
        Log.d(tag, "allDistance= " + allDistance);
        if (allDistance.equals("0")) {
            Log.d(tag, "Начали расчет расстояния");
            recalculateDistances();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.route_add:
                showSourceDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

    @Override
    public void setActionBarTitle() {
        // A caller-supplied title is left alone; only a missing "title" extra gets the default
        // routes title.
        if (getIntent().getStringExtra("title") == null) {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.routes));
            }
        }
    }

    final void addFromFavorites() {
        // With no favorites, the picker would be empty, so a dialog offers to open the attractions
        // map instead.
        if (!hasFavorites()) {
            easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites", null).build());
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.add_at_least_one_point_to_favorites));
            dialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites, ok pressed", null).build());
                }
            });
            dialog.setNegativeButton(getString(R.string.go_to_attractions), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MapList mapList = new MapList(RouteMapActivity.this, mainDbFileName);
                    // The first map with type_id 4 is opened; with no such map the button does
                    // nothing further.
                    SparseArray<HashMap<String, String>> mapArray = mapList.select(new String[]{"map_id", "map_name"}, "type_id=?", new String[]{"4"});
                    mapList.closeDatabase();
                    if (mapArray.size() > 0) {
                        easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press, no points in favorites, go to attractions", null).build());
                        new IntentChooser(RouteMapActivity.this, "map", mapArray.get(0).get("map_id"), mapArray.get(0).get("map_name"));
                    }
                }
            });
            dialog.show();
        } else {
            easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press", null).build());
            Intent favoriteRouteIntent = new Intent(this, FavoriteRouteMapActivity.class);
            // The picker is told which map kind to show from the offline access flag.
            if (isOfflineAccess)
                favoriteRouteIntent.putExtra("map_trigger", "offline_map");
            else
                favoriteRouteIntent.putExtra("map_trigger", "online_map");
            // 464 is the request code that both pickers share; onActivityResult acts only on it.
            startActivityForResult(favoriteRouteIntent, 464);
        }
    }

    private boolean hasFavorites() {
        String nativeselect[] = new String[]{"id"};
        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> mapItems = userTable.select(nativeselect, "favorite=?", new String[]{"1"});
        userTable.closeDatabase();
        // True when at least one user row has favorite=1.
        if (mapItems.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns one past the largest my_order among this map's points, or 0 when it has none. For
     * example, orders 0, 2 and 5 give 6. A value that doesn't parse counts as 0, so it can't raise
     * the result.
     */
    private int nextOrder() {
        int index = 0;
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        SparseArray<HashMap<String, String>> mapArray = routePointsTable.select(new String[]{"my_order"}, "map_id=?", new String[]{mapId});
        routePointsTable.closeDatabase();

        if (mapArray.size() == 0) {
            index = 0;
        } else {
            int maxValue = 0;
            for (int i = 0; i < mapArray.size(); i++) {
                HashMap<String, String> mapItem = mapArray.get(i);
                int markerValue = 0;
                try {
                    markerValue = Integer.parseInt(mapItem.get("my_order"));
                } catch (Exception ignored) {
                }
                if (markerValue > maxValue)
                    maxValue = markerValue;
            }
            index = maxValue + 1;
        }
        return index;
    }

    private void startCalcService() {
        // Does nothing without a mapId; otherwise the service receives the id under the "mapId"
        // extra.
        if (mapId != null) {
            Intent serviceRouteIntent = new Intent(this, CalcRouteService.class);
            serviceRouteIntent.putExtra("mapId", mapId);
            startService(serviceRouteIntent);
        }
    }

    public void showSourceDialog() {
        final String[] typeIds = new String[]{"4", "3"};

        MapList mapList = new MapList(this, mainDbFileName);
        final SparseArray<HashMap<String, String>> mapItems = mapList.select(new String[]{"map_name", "type_id"}, "type_id=? OR type_id=?", typeIds);
        mapList.closeDatabase();

        // Slot 0 is the favorites entry, so dialog index i maps to mapItems index i-1. For
        // example, with two maps the array holds favorites, first map, second map.
        final String[] showMapsArray = new String[mapItems.size() + 1];
        for (int i = 0; i < showMapsArray.length; i++) {
            if (i == 0) {
                showMapsArray[0] = getString(R.string.default_favorite);
            } else {
                HashMap<String, String> mapItem = mapItems.get(i - 1);
                showMapsArray[i] = mapItem.get("map_name");
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.default_source));
        alertDialog.setSingleChoiceItems(showMapsArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sourceDialog != null) {
                    sourceDialog.dismiss();
                }

                // Index 0 goes to favorites. Any other index passes that map's type_id and shown
                // name to the attractions picker.
                if (which == 0) {
                    addFromFavorites();
                } else {
                    addFromAttractions(mapItems.get(which - 1).get("type_id"), showMapsArray[which]);
                }
            }
        });
        sourceDialog = alertDialog.show();
    }

    final void addFromAttractions(String typeId, String title) {
        easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from attractions, action bar press", null).build());
        Intent attractionIntent = new Intent(this, AttractionsRouteMapActivity.class);

        // A non-empty saved preference decides the trigger. An empty one falls back to offline or
        // online according to isOfflineAccess.
        String mapTrigger = myPreferencesManager.loadStringPreferences("map_trigger_for_add_point_to_route");
        if (mapTrigger.equals(""))
            if (isOfflineAccess)
                attractionIntent.putExtra("map_trigger", "offline_map");
            else
                attractionIntent.putExtra("map_trigger", "online_map");
        else
            attractionIntent.putExtra("map_trigger", mapTrigger);

        attractionIntent.putExtra("type_id", typeId);
        attractionIntent.putExtra("title", title);
        startActivityForResult(attractionIntent, 464);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Only a successful picker result is handled; a cancel or any other code leaves the route
        // unchanged.
        if (requestCode == 464) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String searchServerId = data.getStringExtra("search_server_id");
                easyTracker.send(MapBuilder.createEvent("route activity", "route item list", "add point success, serverId=" + searchServerId + ", mapId=" + mapId + " for " + getString(R.string.app_name), null).build());
                // sqlite stays 0 when the version table is missing or empty. Any value of 1 or
                // less skips the insert entirely.
                int sqlite = 0;
                VersionTable versionTable = new VersionTable(this, mainDbFileName);
                if (versionTable.isTableExists()) {
                    SparseArray<HashMap<String, String>> mapArray = versionTable.select(new String[]{"sqlite"});
                    if (mapArray != null && mapArray.size() != 0)
                        sqlite = Integer.valueOf(mapArray.get(0).get("sqlite"));
                }
                versionTable.closeDatabase();

                if (sqlite > 1) {
                    String markersNativeSelect[] = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id",
                            "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours",
                            "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus",};
                    MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
                    SparseArray<HashMap<String, String>> markerItems = markersTable.select(markersNativeSelect, "server_id=?", new String[]{searchServerId});
                    markersTable.closeDatabase();

                    // A server id found among the markers is copied from there. Otherwise the same
                    // copy is tried from the user table, which must report version 1 or later.
                    if (markerItems != null && markerItems.size() > 0) {
                        // Every selected column is copied but the marker's id: route_points gives
                        // the point its own.
                        ContentValues insertValueMarker = new ContentValues();
                        for (Map.Entry<String, String> column : markerItems.get(0).entrySet())
                            insertValueMarker.put(column.getKey(), column.getValue());
                        insertValueMarker.remove("id");
                        Intent activityIntent = getIntent();
                        // The point is filed under the activity's url extra, which is used as both
                        // map_id and route_id; without that extra nothing is inserted. my_order
                        // comes from nextOrder, one past the highest order among mapId's points.
                        if (activityIntent != null && activityIntent.getStringExtra("url") != null) {
                            insertValueMarker.put("map_id", activityIntent.getStringExtra("url"));
                            insertValueMarker.put("route_id", insertValueMarker.getAsString("map_id"));
                            insertValueMarker.put("my_order", nextOrder());
                            RoutePointsTable routePointsTable = new RoutePointsTable(this);
                            routePointsTable.insert(insertValueMarker);
                            routePointsTable.closeDatabase();
                            // With no adapter yet, meaning the route was empty, the items are
                            // reloaded and onLocationReady builds the list and header. Otherwise
                            // the existing adapter rereads its data.
                            if (routeAdapter != null) {
                                routeAdapter.refresh();
                            } else {
                                getMapItems();
                                onLocationReady(locationHelper.getLocation(), null, null);
                            }
                            // A new point changes the legs of the route, so the distances are
                            // computed again.
                            recalculateDistances();
                        }
                    } else { //user point
                        UserTable userTable = new UserTable(this);
                        if (userTable.getVersion() >= 1) {
                            SparseArray<HashMap<String, String>> userItems = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{searchServerId});
                            if (userItems != null && userItems.size() > 0) {
                                ContentValues insertValueUser = new ContentValues();
                                for (Map.Entry<String, String> column : userItems.get(0).entrySet())
                                    insertValueUser.put(column.getKey(), column.getValue());
                                insertValueUser.remove("id");
                                Intent activityIntent = getIntent();
                                // Same filing rules as the marker branch: map_id and route_id come
                                // from the url extra, and the order is appended after the current
                                // points.
                                if (activityIntent != null && activityIntent.getStringExtra("url") != null) {
                                    insertValueUser.put("map_id", activityIntent.getStringExtra("url"));
                                    insertValueUser.put("route_id", insertValueUser.getAsString("map_id"));
                                    insertValueUser.put("my_order", nextOrder());
                                    RoutePointsTable routePointsTable = new RoutePointsTable(this);
                                    routePointsTable.insert(insertValueUser);
                                    routePointsTable.closeDatabase();
                                    if (routeAdapter != null) {
                                        routeAdapter.refresh();
                                    } else {
                                        getMapItems();
                                        onLocationReady(locationHelper.getLocation(), null, null);
                                    }
                                    recalculateDistances();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        if (routePointsTable.isTableExists())
            mapItems = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{mapId}, null, null, "my_order ASC", null);
        routePointsTable.closeDatabase();
        if (listFragment != null)
            listFragment.refreshList();
        return mapItems;
    }

    @Override
    protected void loadMapData() {
        // Both map hooks hand off to mapOverlayHelper and do nothing while it is null.
        if (mapOverlayHelper != null) {
            mapOverlayHelper.loadMapData();
        }
    }

    @Override
    protected void drawMapItem(HashMap<String, String> mapItem, RelativeLayout topLayout, View bottomLayout, GoogleMap map) {
        if (mapOverlayHelper != null) {
            // The whole current item list is passed along with the single item being drawn.
            mapOverlayHelper.drawMapItem(mapItem, topLayout, bottomLayout, map, mapItems);
        }
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return routeAdapter;
    }

    @Override
    protected void onLocationReady(Location location, CircleView myLocationCircle, CircleSmallView hintCircle) {
        // With no points nothing is built and routeAdapter stays null. The location and circle
        // arguments are not used here.
        if (mapItems != null && mapItems.size() > 0) {
            routeAdapter = new RouteDayAdapter(this, mapItems);
            if (listView != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The header holds the distance and time views, so they are looked up before
                // showRouteTotals fills them and the header is attached.
                View headerView = layoutInflater.inflate(R.layout.route_listview_header, null, false);
                distanceText = (TextView) headerView.findViewById(R.id.route_listview_header_distance);
                carTimeText = (TextView) headerView.findViewById(R.id.route_listview_header_car);
                footTimeText = (TextView) headerView.findViewById(R.id.route_listview_header_foot);
                showRouteTotals();
                listView.addHeaderView(headerView);

                hideButtons();
                setupRouteButton(1);
                listView.setAdapter(routeAdapter);
            }
        }
    }

    /**
     * Recomputes the total from the database on each call instead of keeping a cached value, so it
     * reflects whatever the last calculation stored.
     */
    protected void showRouteTotals() {
        String allDistance = getTotalDistance();

        if (distanceText != null) {
            distanceText.setText(allDistance + " km.");
        }

        double dAllDistance = 0;
        try {
            // DecimalFormat writes the locale's decimal separator, which may be a comma, so it is
            // turned into a dot before parsing. A failure leaves the distance at 0.
            dAllDistance = Double.parseDouble(allDistance.replace(",", "."));
        } catch (Exception ignored) {
        }

        double dCarTime = 0, dFootTime = 0;
        String carTime = "-:--", footTime = "-:--";
        // Times assume 40 km/h by car and 5 km/h on foot, in minutes, shown as h:mm. For 12.5 km
        // the car takes 18.75 min, shown as "0:18", and walking takes 150 min, shown as "2:30".
        // The cast binds before the division, so minutes are truncated. A zero distance keeps
        // "-:--".
        if (dAllDistance != 0) {
            dCarTime = (dAllDistance / 40) * 60;
            dFootTime = (dAllDistance / 5) * 60;

            carTime = String.format("%d:%02d", (int) dCarTime / 60, (int) dCarTime % 60);
            footTime = String.format("%d:%02d", (int) dFootTime / 60, (int) dFootTime % 60);
        }

        if (carTimeText != null) {
            carTimeText.setText(carTime);
        }

        if (footTimeText != null) {
            footTimeText.setText(footTime);
        }
    }

    /**
     * Sums each point's stored distance and divides by 1000 for the km shown in the header. For
     * example, 1234 and 2500 give 3.734, formatted "3.73". No rows give "0".
     */
    public String getTotalDistance() {
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        if (routePointsTable.isTableExists()) {
            SparseArray<HashMap<String, String>> mapArray = routePointsTable.select(new String[]{"id", "distance"}, "map_id=?", new String[]{mapId});
            routePointsTable.closeDatabase();
            if (mapArray != null) {
                Double allDistance = 0.0;
                for (int i = 0; i < mapArray.size(); i++) {
                    HashMap<String, String> mapItem = mapArray.get(i);
                    String distance = mapItem.get("distance");
                    try {
                        allDistance += Double.parseDouble(distance);
                    } catch (Exception e) {
                        // A distance that is missing or not a number ends the loop, so the total
                        // counts only the rows before it.
                        break;
                    }
                }
                // "#.##" rounds half-even to at most two places and drops trailing zeros, so 3.0
                // prints as "3".
                DecimalFormat df = new DecimalFormat("#.##"); //Округляем
                return df.format(allDistance / 1000);
            }
        }
        // Reached only when the route points table doesn't exist.
        return "0";
    }

    public void recalculateDistances() {
        IntentFilter intentFilter;

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        // The receiver is registered before the service starts, so the completion broadcast has a
        // listener when it is sent.
        registerReceiver(distanceReceiver, intentFilter);

        startCalcService();
    }

    private void showTipOnce() {
        // A stored 0 means the tip still shows; this method only reads the key.
        int showed = new MyPreferencesManager(this).loadIntPreferences("tip_routes_key_add_point");
        if (showed == 0) {
            Intent intent = new Intent(this, TipRightCornerActivity.class);
            intent.putExtra("tip_key", TipRightCornerActivity.ADD_POINT_FROM_FAVORITE);
            startActivity(intent);
        }
    }
}
