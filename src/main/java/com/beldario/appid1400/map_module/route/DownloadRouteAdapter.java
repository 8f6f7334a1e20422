/*
 * Lists routes offered for download from a JSONArray of JSON objects, each with a title, a
 * description and a "points" array holding one array of point server ids per day. Pressing a row's
 * open button first checks for existing local routes of this app. If any exist it asks for
 * confirmation, then replaces them: handleResponse pulls the days out, saveRoutes deletes old rows
 * and inserts one route row per day, and linkPoints pairs those rows with the days in order and
 * copies each point. The hosting screen is finished once linking completes.
 */
package com.beldario.appid1400.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class DownloadRouteAdapter extends BaseAdapter {

    Context context;
    JSONArray routes;
    /**
     * Read from Settings in the constructor; scopes route selects, deletes and inserts when the
     * route table's version is above 1.
     */
    String app_id = "";
    EasyTracker tracker;

    public DownloadRouteAdapter(Context context, JSONArray routes, EasyTracker tracker) {
        this.context = context;
        this.routes = routes;
        this.tracker = tracker;
        Settings settings = new Settings();
        app_id = settings.getAppId(context);
    }

    /**
     * Runs on the open press, after confirmation if one was needed: records an analytics event,
     * then, for a non-null row, hands its "points" array to saveRoutes. A null row sends the event
     * and changes nothing.
     */
    private void handleResponse(Object response) {
        tracker.send(MapBuilder.createEvent("route activity", "download", "download press = " + context.getPackageName(), null).build());
        String title = "";
        String description = "";
        if (response != null) {
            JSONObject jsonObject = (JSONObject) response;
            Object titleObj = jsonObject.get("title");
            if (titleObj != null) {
                title = titleObj.toString();
            }
            Object descriptionObj = jsonObject.get("description");
            if (descriptionObj != null) {
                description = descriptionObj.toString();
            }
            // Each element of points is one day, itself an array of point server ids; a missing
            // key passes null, which saveRoutes ignores.
            Object pointsObj = jsonObject.get("points");
            JSONArray points = null;
            if (pointsObj != null) {
                points = (JSONArray) pointsObj;
            }
            saveRoutes(points);
        }
    }

    /**
     * Replaces local routes with one empty route per downloaded day, then links points into them;
     * null input leaves the database untouched.
     */
    private void saveRoutes(JSONArray routes) {

        if (routes != null) {
            RouteTable dbRoute = new RouteTable(context);
            // With a version above 1 the route rows carry app_id, so only this app's routes are
            // removed; on older tables every route goes.
            if (dbRoute.getVersion() > 1) {
                dbRoute.delete("app_id=?", new String[] {app_id});
            } else {
                dbRoute.delete();
            }

            RoutePointsTable dbPoints = new RoutePointsTable(context);
            // Every route point is cleared, whatever its app, before linkPoints copies the new
            // ones in.
            if (dbPoints.isTableExists()) {
                dbPoints.delete();
            }
            dbPoints.closeDatabase();

            // One row per day: three days give rows named Day 1, Day 2 and Day 3, all of type
            // user.
            for (int i = 0; i < routes.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("name", "Day " + (i+1));
                values.put("type", "user");

                if (dbRoute.getVersion() > 1) {
                    values.put("app_id", app_id);
                }

                dbRoute.insert(values);
            }

            dbRoute.closeDatabase();

            // Runs after the inserts because linkPoints reads the ids the new rows received by
            // selecting this app's routes back.
            linkPoints(routes);

        }

    }

    /**
     * Matches local route rows to days by position, copies each day's points into its route, then
     * finishes a DownloadRouteActivity host.
     */
    private void linkPoints(JSONArray routes) {

        final RoutePointCopier routePointCopier = new RoutePointCopier(context);

        RouteTable routeTable = new RouteTable(context);

        SparseArray<HashMap<String, String>> routeRows = routeTable.getVersion() > 1 ? routeTable.select(new String[] {"id"}, "app_id=?", new String[] { app_id }) : routeTable.select(new String[] {"id"});
        routeTable.closeDatabase();

        // If the counts differ, for example two days downloaded but three rows found, nothing is
        // copied and the screen stays open.
        if (routeRows.size() != routes.size()) {
            return;
        }

        for (int i = 0; i < routes.size(); i++) {
            Object pointIds = routes.get(i);
            // The i-th selected local route row receives the points of the i-th server day.
            String routeId = routeRows.get(i).get("id");
            // A null day or null id is skipped, leaving that route without those points.
            if (pointIds != null) {
                JSONArray jsonArray = (JSONArray) pointIds;
                for (int j = 0; j < jsonArray.size(); j++) {
                    Object serverId = jsonArray.get(j);
                    if (serverId != null) {
                        routePointCopier.copyToRoute(serverId.toString(), routeId);
                    }
                }
            }
        }

        // Only a DownloadRouteActivity host is closed; any other context stays open.
        if (context instanceof DownloadRouteActivity) {
            ((DownloadRouteActivity) context).finish();
        }

    }

    @Override
    public int getCount() {
        return routes.size();
    }

    /**
     * Rows are not exposed as items; getView reads routes by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when given, looks up the row views on every call, and binds title,
     * description, day count and the open button.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadItemHolder holder = new DownloadItemHolder();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.route_download_item, parent, false);

        holder.titleView = ((TextView) convertView.findViewById(R.id.route_download_item_title));
        holder.descriptionView = ((TextView) convertView.findViewById(R.id.route_download_item_desc));
        holder.countView = ((TextView) convertView.findViewById(R.id.route_download_item_count));
        holder.openButton = (Button)convertView.findViewById(R.id.route_download_item_open);
        ColorsManager colorsManager = new ColorsManager(context);
        holder.openButton.setBackgroundColor(colorsManager.getTitleColor());

        Object rowObj = routes.get(position);
        if (rowObj != null) {
            JSONObject jsonObject = (JSONObject) rowObj;
            Object title = jsonObject.get("title");
            if (title != null) {
                String titleString = title.toString();
                holder.titleView.setText(titleString);
            }
            Object description = jsonObject.get("description");
            if (description != null) {
                String descriptionString = description.toString();
                holder.descriptionView.setText(descriptionString);
            }
            Object points = jsonObject.get("points");
            // The count shown is the number of days, e.g. "Total days: 3" for a points array
            // holding three arrays.
            if (points != null) {
                JSONArray jsonArray = (JSONArray) points;
                holder.countView.setText("Total days: " + jsonArray.size());
            }
        }

        // Captured as final for the listeners, which run after getView has returned.
        final Object item = rowObj;

        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteTable dbRoute = new RouteTable(context);
                dbRoute.createTableIfNotExists();
                // Existing routes of this app (all routes on version-1 tables) decide whether
                // replacing them needs confirmation; createTableIfNotExists runs first so there is
                // a table to select from.
                SparseArray<HashMap<String, String>> rows = dbRoute.getVersion() > 1 ? dbRoute.select(new String[] {"id"}, "app_id=?", new String[] { app_id }) : dbRoute.select(new String[] {"id"});
                dbRoute.closeDatabase();
                if (rows.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.your_route_will_deleted));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handleResponse(item);
                        }
                    });
                    // Cancel only closes the dialog, keeping the existing routes.
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                } else {
                    handleResponse(item);
                }
            }
        });

        return convertView;
    }
}
