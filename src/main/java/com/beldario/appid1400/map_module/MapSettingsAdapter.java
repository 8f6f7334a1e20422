/*
 * Backs the map settings list from an array of titles, one row per title, and shows under the
 * first row the map type in effect. That type is the saved user preference, or the server
 * preference when the user has not chosen one. Tapping the row opens a dialog whose handlers save
 * a new choice and then refresh this adapter so the subtitle is redrawn.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter {

    Context context;
    MyPreferencesManager preferences;

    String titles[];

    public MapSettingsAdapter(Context context, String[] titles) {
        super();
        this.context = context;
        this.titles = titles;

        // Shared with the dialog listeners, which write the user's choice through this same
        // preferences object.
        preferences = new MyPreferencesManager(this.context);
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id; getView reads the titles and preferences directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated without a parent; a recycled row view is reused as it is.
            convertView = inflater.inflate(R.layout.map_settings_item, null);
        }
        TextView titleTextView = (TextView)convertView.findViewById(R.id.map_settings_item_title);
        TextView subtitleTextView = (TextView)convertView.findViewById(R.id.map_settings_item_subtitle);

        // Only the first row gets a title, subtitle and click listener; views for other positions
        // are returned untouched.
        if(position == 0) {
            int mapTypeId = preferences.loadIntPreferences("map_setting_type_user");
            if(mapTypeId == BaseMapActivity.MAP_TYPE_RASTER) {
                subtitleTextView.setText(context.getString(R.string.map_settings_type_raster));
            }else if(mapTypeId == BaseMapActivity.MAP_TYPE_VECTOR){
                subtitleTextView.setText(context.getString(R.string.map_settings_type_vector));
            }else {
                // no user choice yet: fall back to the server's map type
                if(preferences.loadIntPreferences("map_setting_type_server") == 0){
                    subtitleTextView.setText(context.getString(R.string.map_settings_type_raster));
                }else {
                    subtitleTextView.setText(context.getString(R.string.map_settings_type_vector));
                }
            }

            titleTextView.setText(titles[position]);

            // The dialog preselects from the user's saved id alone, not from the server fallback
            // that the subtitle may show.
            MapTypeClickListener itemListener = new MapTypeClickListener(this, mapTypeId);
            convertView.setOnClickListener(itemListener);
        }
        return convertView;
    }
}
