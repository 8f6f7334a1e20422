/*
 * Lists favorite map points (MarkerItem) so the user can pick one to add to a route. Each row
 * shows the point's name, icon, map name and distance, and checks the route points table to show
 * which route day, if any, already holds the point. Tapping a row either returns the point's
 * coordinates and server id to the calling activity as its result and finishes it, or, if the
 * point is already on a route, shows a notice. The map name is read once in the constructor, and
 * the analytics tracker is passed in by the caller.
 */
package com.beldario.appid1400.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.FavoriteManager;
import com.beldario.appid1400.map_module.MarkerItem;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRouteAdapter extends BaseAdapter {

    /**
     * Resolves the title color, app_id and map name once; the map name comes from the first
     * marker's map_id and is shown as the type on every row.
     */
    public FavoriteRouteAdapter(Context context, MarkerItem[] items, EasyTracker tracker) {
        this.context = context;
        this.markers = items;
        this.tracker = tracker;
        titleColor = new ColorsManager(this.context).getTitleColor();

        Settings settings = new Settings();
        app_id = settings.getAppId(this.context);

        MapList mapList = new MapList(this.context, new Settings().getDbFileName(this.context));
        String mapId = "";
        if (this.markers != null && this.markers.length > 0) {
            mapId = this.markers[0].data.get("map_id");
        }
        // A missing or empty map_id, or no map list table, leaves mapName empty.
        if (mapList.isTableExists() && mapId != null && !mapId.equals("")) {
            SparseArray<HashMap<String, String>> mapThemes = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId}, null, null, null, null);
            mapList.closeDatabase();
            if (mapThemes != null && mapThemes.size() > 0) {
                mapName = mapThemes.get(0).get("map_name");
            }
        }

        favoriteManager = new FavoriteManager(this.context);
    }

    Context context;
    MarkerItem[] markers;
    EasyTracker tracker;
    int titleColor;

    final String TAG = "MarkersAdapter";
    String mapName = "";
    String app_id = "";

    FavoriteManager favoriteManager;

    /**
     * Hands the tapped point back to the caller; the context must be an Activity, since it is cast
     * to set a result and finish.
     */
    private void addPointToRoute(HashMap<String, String> data) {
        if (this.context instanceof AbstractMapActivity) {
            ((AbstractMapActivity)this.context).saveTriggerForRoute();
        }
        RoutePointsTable table = new RoutePointsTable(this.context);
        // Looks for the point by server_id in any route; a match means it is already on a route.
        SparseArray<HashMap<String, String>> rows = table.select(new String[] {"id"}, "server_id=?", new String[] { data.get("server_id")});

        if (rows.size() == 0) {
            tracker.send(MapBuilder.createEvent("route activity", "add", "add from list", null).build());
            Intent returnIntent = new Intent();
            // latitude and longitude must parse as numbers, as Float.valueOf throws on null or
            // non-numeric text.
            returnIntent.putExtra("latitude", Float.valueOf(data.get("latitude")));
            returnIntent.putExtra("longitude", Float.valueOf(data.get("longitude")));
            returnIntent.putExtra("search_server_id", data.get("server_id"));
            Activity activity = (Activity)this.context;
            // RESULT_OK with this intent reaches the activity that started this one for a result.
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(context.getString(R.string.point_already_added_to_route));
            builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }

    }

    /**
     * Replaces the rows and redraws the list; mapName keeps the value found in the constructor.
     */
    public void setMarkers(MarkerItem[] items){
        markers = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // markers must be non-null by the time the list asks for its count.
        return markers.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteRouteHolder holder = new FavoriteRouteHolder();
        final HashMap<String, String> data = markers[position].data;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);

        holder.titleView = ((TextView) convertView.findViewById(R.id.favorite_route_adapter_title));
        holder.citeView = ((TextView) convertView.findViewById(R.id.favorite_route_adapter_cite));
        holder.typeView = ((TextView) convertView.findViewById(R.id.favorite_route_adapter_type));
        holder.iconView = ((ImageView) convertView.findViewById(R.id.favorite_route_adapter_icon));
        holder.addView = (TextView)convertView.findViewById(R.id.favorite_route_adapter_add);
        holder.routeNumberView = (TextView) convertView.findViewById(R.id.favorite_route_adapter_route_number);

        // Reset to the title color on every bind so a recycled row grayed for an added point gets
        // its color back.
        holder.addView.setBackgroundColor(titleColor);

        Object name = data.get("name");
        if (name != null) {
            String titleString = name.toString();
            holder.titleView.setText(titleString);
        }
        // A zero distance leaves the cite view unchanged.
        if (markers[position].distance != 0) {
            // Distance is in kilometers; US and GB locales see miles instead: 5.0 km / 1.609344
            // gives 3.11 miles.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                float miles = (float) (markers[position].distance/1.609344);
                String milesString = String.format("%.2f", miles);
                holder.citeView.setText(milesString + " " + context.getString(R.string.default_mills));
            } else {
                String kilometersString = String.format("%.2f", markers[position].distance);
                holder.citeView.setText(kilometersString + " " + context.getString(R.string.default_kilometers));
            }
            holder.citeView.setTextColor(titleColor);
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // Created if missing so the select below has a table.
        routePointsTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> routePointsRows = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{data.get("server_id")});

        if (routePointsRows.size() > 0) {
            HashMap<String, String> row = routePointsRows.get(0);
            // A route point's map_id holds the id of the route it belongs to, used below to fetch
            // that route's name.
            String mapId = row.get("map_id");

            RouteTable routeTable = new RouteTable(context);

            // With a version above 1 the route must also belong to this app_id.
            SparseArray<HashMap<String, String>> routeRows = routePointsTable.getVersion() > 1 ? routeTable.select(new String[] { "name" }, "id=? AND app_id=?", new String[] { mapId, app_id}) : routeTable.select(new String[] { "name" }, "id=?", new String[] { mapId});
            routeTable.closeDatabase();

            // A point on a route of another app id (or of one gone) is in no route shown here.
            String dayName = (routeRows.size() > 0 ? routeRows.get(0).get("name") : context.getString(R.string.no_route)).toUpperCase();
            holder.routeNumberView.setText(dayName);

            // An added point's button shows its day, e.g. DAY 2, in gray instead of the add label.
            holder.addView.setText(dayName);
            holder.addView.setBackgroundColor(Color.GRAY);
        } else {
            holder.routeNumberView.setText(context.getString(R.string.no_route).toUpperCase());
            holder.addView.setText(context.getString(R.string.default_add));
        }

        String iconUrl = data.get("icon_url");
        if (iconUrl != null && !iconUrl.equals("")) {
            holder.iconView.setVisibility(View.VISIBLE);
            // Picasso fills the view asynchronously, showing the placeholder until the icon
            // arrives; rows without a URL hide the icon.
            Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(holder.iconView);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        if (mapName != null && !mapName.equals("")) {
            holder.typeView.setText(mapName);
        } else {
            holder.typeView.setText("");
        }

        // The whole row is the tap target, passing this position's marker data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPointToRoute(data);
            }
        });

        return convertView;
    }
}
