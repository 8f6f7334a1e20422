/*
 * Feeds marker items into rows showing name, distance, map name, icon, a recommended mark and
 * share, favorite and more-info controls. The constructor reads the route table and favorite count
 * once, setting the badge, the hint and the hasRoutes flag, which getView passes to the favorite
 * manager with those same views. Row and more-info taps both go through openItem, which either
 * returns the item to the calling activity or opens its contact page.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class MarkerListAdapter extends BaseAdapter {
    final String logTag = "MarkersAdapter";

    Context context;
    /**
     * Rows follow this array's order; getCount is its length, so it must not be null.
     */
    MarkerItem[] items;
    int titleColor;
    /**
     * True only when the route table exists and holds at least one row; it decides the hint and is
     * passed to every favorite button.
     */
    boolean hasRoutes = false;
    //for favorite icon change
    CircleView badge;
    CircleSmallView hint;
    FavoriteManager favorites;
    SparseArray<HashMap<String, String>> routes;

    /**
     * Checked by getMapName before the database; only non-empty names count as hits.
     */
    HashMap<String, String> nameCache = new HashMap<>();

    public MarkerListAdapter(Context context, MarkerItem[] items, CircleView badge, CircleSmallView hint) {
        super();
        this.context = context;
        this.items = items;
        titleColor = new ColorsManager(this.context).getTitleColor();

        //for favorite icon change
        this.badge = badge;
        this.hint = hint;

        RouteTable routeTable = new RouteTable(this.context);
        if(routeTable.isTableExists()) {
            routes = routeTable.select(new String[]{"id", "name"}, "id ASC");
            if(routes.size() > 0) {
                hasRoutes = true;
            }
        }
        routeTable.closeDatabase();

        favorites = new FavoriteManager(this.context);
        int favoriteCount = favorites.getFavoriteCount();

        // Badge and hint may each be null and are then skipped; the badge shows the favorite count
        // and vibrates when it is zero.
        if(badge!=null) {
            badge.setCircleText("" + favoriteCount);
            if (favoriteCount == 0){
                badge.vibrate();
            }
        }

        if(hint!=null) {
            // The hint shows an empty circle only when favorites exist but no route does.
            if(favoriteCount > 0 && !hasRoutes)
                hint.showEmptyCircle();
        }
    }

    /**
     * A null or empty id gives an empty string. Otherwise a cached non-empty name is returned, or
     * the map list database is queried for the map_name of that map_id, taking the entry under key
     * 0; with no table or no match the result is the cached value, which may be null.
     */
    private String getMapName(String mapId){
        String mapName = "";
        Log.d(logTag, "Map id = " + mapId);
        if(mapId==null || mapId.equals("")) return mapName;

        mapName = nameCache.get(mapId);
        if(mapName!=null && !mapName.equals("")) return mapName;

        Settings settings = new Settings();
        MapList mapList = new MapList(context, settings.getDbFileName(context));
        if(mapList.isTableExists()) {

            SparseArray<HashMap<String,String>> maps = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId}, null, null, null, null);
            if(maps != null && maps.size() > 0) {
                mapName = maps.get(0).get("map_name");
            }
        }
        mapList.closeDatabase();

        return mapName;
    }

    void openItem(HashMap<String, String> itemData){
        // The context must be an Activity, and outside the two favorites screens it must be an
        // AbstractMapActivity, or the cast fails.
        Activity parent = (Activity) context;
        if(parent instanceof FavoriteListActivity || parent instanceof FavoriteRouteMapActivity){
            Intent intent = new Intent();
            // Latitude and longitude must be numeric strings, since Double.valueOf throws on
            // anything else.
            intent.putExtra("latitude", Double.valueOf(itemData.get("latitude")));
            intent.putExtra("longitude", Double.valueOf(itemData.get("longitude")));
            intent.putExtra("name", itemData.get("name"));
            intent.putExtra("search_server_id", itemData.get("server_id"));
            // The chosen item goes back to the caller as the result, and this screen closes.
            parent.setResult(Activity.RESULT_OK, intent);
            parent.finish();
        } else {
            AbstractMapActivity abstractMapActivity = (AbstractMapActivity) context;
            abstractMapActivity.openContactPage(itemData);
        }
    }


    public void setItems(MarkerItem[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.length;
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
        // A new holder is built on each call; it only gathers this row's views for the code below.
        MarkerViewHolder holder = new MarkerViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_listview_item, parent, false);
        }
        holder.title = (TextView) convertView.findViewById(R.id.contacts_listview_title);
        holder.cite = (TextView) convertView.findViewById(R.id.contacts_listview_cite);
        holder.type = (TextView) convertView.findViewById(R.id.contacts_listview_type);
        holder.icon = (ImageView) convertView.findViewById(R.id.contacts_listview_icon);
        holder.openButton = (TextView) convertView.findViewById(R.id.contacts_listview_open);
        holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.contacts_listview_item_main);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.contacts_listview_share);
        holder.onMapButton = (ImageView) convertView.findViewById(R.id.contacts_listview_on_map);
        holder.favoriteButton = (ImageView) convertView.findViewById(R.id.contacts_listview_favorite_button);


        HashMap<String, String> contact = items[position].data;
        // Listeners are recreated on every bind, so a recycled view acts on the item it now shows.
        ShareClickListener shareClickListener = new ShareClickListener(this, contact);
        holder.shareButton.setOnClickListener(shareClickListener);

        holder.openButton.setText(context.getString(R.string.more_info).toUpperCase());
        InfoClickListener infoClickListener = new InfoClickListener(this, contact);
        holder.openButton.setOnClickListener(infoClickListener);

        // Favorite state 0 shows the ic_star_grey600 drawable and any other state the outline one;
        // the manager then wires the button, badge and hint together.
        if(favorites.getFavoriteState(contact.get("server_id")) ==0){
            holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
        } else {
            holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
        }
        favorites.bindFavoriteButton(holder.favoriteButton, contact, badge, hint, hasRoutes);

        // title
        Object title = contact.get("name");
        if(title!=null) {
            holder.title.setText(title.toString());
        }

        // A distance of 0 shows no distance text.
        if(items[position].distance != 0) {
            // Distance is shown in kilometers, or in miles for US and GB locales: 16.09344 km /
            // 1.609344 gives 10.00. Formatting uses the default locale, so the decimal separator
            // may be a comma.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) { //for United State or UK
                double d = items[position].distance / 1.609344;
                float mills = (float) d;
                holder.cite.setText(String.format("%.2f", mills) + " " + context.getString(R.string.default_mills));
            } else {
                holder.cite.setText(String.format("%.2f", items[position].distance) + " " + context.getString(R.string.default_kilometers));
            }
            holder.cite.setTextColor(titleColor);
        } else {
            holder.cite.setText("");
        }


        String itemAuthor = contact.get("author");

        String iconUrl = contact.get("icon_url");
        // Picasso shows a placeholder until the icon loads; rows without a URL hide the icon slot.
        if(iconUrl!=null && !iconUrl.equals("")) {
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        String mapId = contact.get("map_id");
        // A null or empty map id gives an empty label.
        String mapName = getMapName(mapId);
        holder.type.setText(mapName);
        if(itemAuthor==null) {

        } else if(itemAuthor.equals("Yelp")){

        } else if(itemAuthor.equals("Foursquare")){

        }

        holder.recommendedIcon = (ImageView) convertView.findViewById(R.id.contacts_listview_recommended);
        String recommended = contact.get("recommended");
        // Only the exact value "1" marks an item as recommended.
        if(recommended!=null && recommended.equals("1")) {
            holder.recommendedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recommendedIcon.setVisibility(View.GONE);
        }

        // Tapping anywhere on the row opens the item, the same as the more-info button.
        ItemClickListener itemClickListener = new ItemClickListener(this, contact);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

}
