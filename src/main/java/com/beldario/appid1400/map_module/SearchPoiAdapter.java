/*
 * Binds search results of two kinds. Items with a map_name become category rows, and items without
 * one become point rows. A point row looks up its category label by map_id. It searches the map
 * list table when that table exists and the main menu table otherwise. It then shows the name, a
 * distance in miles or kilometres by locale, and a favourite marker. Clicking a point row returns
 * its coordinates, name and server id to SearchActivity, zeroes the stored last position and zoom,
 * and finishes the activity. Clicking a category row sends an analytics event and constructs an
 * IntentChooser with the map id and name. The database file name is resolved once in the
 * constructor, and each point-row bind opens and closes a database.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter {

    Context context;
    String dbFileName = "";
    SparseArray<HashMap<String, String>> items;
    TextView titleView, addressView, typeView;
    /**
     * Both handles are created anew on each point-row bind and closed right after their query.
     */
    DbManager mapDb, mainMenuDb;
    ShapeDrawable pressedShape;
    ShapeDrawable focusedShape;
    ShapeDrawable defaultShape;
    StateListDrawable background;
    ImageView favoriteView;
    final String logTag = "SearchPoiAdapter";
    EasyTracker tracker;

    public SearchPoiAdapter(Context context, SparseArray<HashMap<String, String>> items) {

        this.context = context;
        this.items = items;
        tracker = EasyTracker.getInstance(this.context);
        Settings settings = new Settings();
        // Resolved once, then reused for every MapList and MainMenu handle opened in getView.
        dbFileName = settings.getDbFileName(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with no parent, so the ListView adds the row to itself later.
            convertView = inflater.inflate(R.layout.search_poi_item, null);
        }

        // The background is rebuilt on every bind, with the empty state set added last because it
        // matches every state.
        this.background = new StateListDrawable();

        this.pressedShape = new ShapeDrawable(new RectShape());
        pressedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        background.addState(new int[]{android.R.attr.state_pressed}, pressedShape);

        this.focusedShape = new ShapeDrawable(new RectShape());
        focusedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        background.addState(new int[]{android.R.attr.state_focused}, focusedShape);

        this.defaultShape = new ShapeDrawable(new RectShape());
        defaultShape.getPaint().setColor(Color.WHITE);
        background.addState(new int[]{}, defaultShape);

        convertView.setBackgroundDrawable(background);

        this.titleView = (TextView) convertView.findViewById(R.id.search_poi_title);
        this.addressView = (TextView) convertView.findViewById(R.id.search_poi_cite);
        this.typeView = (TextView) convertView.findViewById(R.id.search_poi_type);
        this.favoriteView = (ImageView) convertView.findViewById(R.id.search_poi_favorite);

        final HashMap<String, String> item = items.get(position);

        // A position with no item skips all binding, so the row keeps whatever text and listener
        // it already had.
        if (item != null) {

            final String mapName = item.get("map_name");

            // A null map_name marks a point row, and a non-null one marks a category row, handled
            // in the else branch.
            if (mapName == null) {

                this.mapDb = new MapList(this.context, this.dbFileName);

                ColorsManager colors = new ColorsManager(this.context);

                // map list table present: show the map name, otherwise the main menu title
                if (mapDb.isTableExists()) {
                    Log.d(logTag, "mapId= " + item.get("map_id"));
                    String[] columns = {"map_name"};
                    String selection = "map_id=?";
                    String[] argumets = {item.get("map_id")};
                    // Only the first matching row's map_name is shown; no match hides the label.
                    SparseArray<HashMap<String, String>> data = mapDb.select(columns, selection, argumets, null, null, null, null);
                    mapDb.closeDatabase();

                    if (data != null && data.size() > 0) {
                        this.typeView.setText(data.get(0).get("map_name"));
                        this.typeView.setTextColor(colors.getTitleColor());
                        this.typeView.setVisibility(View.VISIBLE);
                    } else {
                        this.typeView.setVisibility(View.GONE);
                    }

                } else {
                    // The main menu is queried by button_id, using the item's map_id as the value.
                    this.mainMenuDb = new MainMenu(this.context, this.dbFileName);
                    String[] columns = {"title"};
                    String selection = "button_id=?";
                    String[] argumets = {item.get("map_id")};
                    SparseArray<HashMap<String, String>> data = mainMenuDb.select(columns, selection, argumets, null, null, null, null);
                    mainMenuDb.closeDatabase();

                    if (data != null && data.size() > 0) {
                        this.typeView.setText(data.get(0).get("title"));
                        this.typeView.setTextColor(colors.getTitleColor());
                        this.typeView.setVisibility(View.VISIBLE);
                    } else {
                        this.typeView.setVisibility(View.GONE);
                    }
                }

                final Object nameObject = item.get("name");
                if (nameObject != null) {
                    this.titleView.setText(nameObject.toString());
                    // Both branches set text size and typeface, because a recycled view may last
                    // have been used for the other row kind.
                    this.titleView.setTextSize(16);
                    this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }

                Object distanceObject = item.get("distance");

                if (distanceObject != null && !distanceObject.toString().equals("")) {
                    // The value is already in kilometres. For example, "3.2" shows 3.20 km, or
                    // 1.99 in US or GB locales.
                    float distanceKm = Float.parseFloat(distanceObject.toString());
                    // Made visible again here because category rows hide this view.
                    this.addressView.setVisibility(View.VISIBLE);
                    float distance = 0;
                    if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                        distance = (float) (distanceKm / 1.609344);
                        this.addressView.setText(String.format("%.2f", distance) + " " + this.context.getString(R.string.default_mills));
                    } else {
                        distance = distanceKm;
                        this.addressView.setText(String.format("%.2f", distance) + " " + this.context.getString(R.string.default_kilometers));
                    }
                } else {
                    this.addressView.setText("");
                }

                String isFavorite = item.get("favorite");
                // "favorite" must be empty, absent or an integer string; only the value 1 shows
                // the marker, and any other non-numeric text throws.
                if (isFavorite != null && !isFavorite.equals("") && Integer.valueOf(isFavorite) == 1) {
                    this.favoriteView.setVisibility(View.VISIBLE);
                } else {
                    this.favoriteView.setVisibility(View.GONE);
                }

                // Parsed during binding, so a point item without numeric coordinates fails here,
                // before any click.
                final double latitude = Double.valueOf(item.get("latitude"));
                final double longitude = Double.valueOf(item.get("longitude"));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tracker.send(MapBuilder.createEvent("search", "poi search by name", "finish search object", null).build());

                        //set info for map activity
                        Intent intent = new Intent();
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("name", nameObject.toString());
                        // server_id is forwarded as its stored string.
                        intent.putExtra("search_server_id", item.get("server_id"));
                        SearchActivity activity = (SearchActivity) context;
                        activity.setResult(Activity.RESULT_OK, intent);

                        //reset old search result
                        MyPreferencesManager mMyPreferences = new MyPreferencesManager(context);
                        mMyPreferences.saveFloatPreferences("last_latitude", 0);
                        mMyPreferences.saveFloatPreferences("last_longitude", 0);
                        mMyPreferences.saveIntPreferences("last_zoom", 0);

                        activity.finish();
                    }

                });
            } else {
                // Category rows use a larger, regular title and hide the distance, type and
                // favourite views.
                this.titleView.setText(mapName);
                this.titleView.setTextSize(20);
                this.titleView.setTypeface(Typeface.DEFAULT);
                this.addressView.setVisibility(View.GONE);
                this.typeView.setVisibility(View.GONE);
                this.favoriteView.setVisibility(View.GONE);

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        tracker.send(MapBuilder.createEvent("search", "poi search by name", "finish search category", null).build());

                        final String mapId = item.get("map_id");
                        // The IntentChooser is constructed with the map id and the name shown in
                        // the row.
                        new IntentChooser(context, "map", mapId, mapName);
                    }

                });
            }
        }
        return convertView;
    }
}
