/*
 * Lists map categories held in a SparseArray of string maps, one recycled row per position, with
 * each row showing the category's map_name. Clicking a row depends on the adapter's context. When
 * the context is an EasyMapActivity, selectMap loads the chosen map in that activity. Otherwise
 * the click sends an analytics event and constructs an IntentChooser with the map id and name.
 * getView and selectMap share the one context passed to the constructor.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class MapCategoryAdapter extends BaseAdapter {
	
	final String logTag = "MarkersAdapter";
	Context context;
	/**
	 * Keyed by row position: getView calls items.get(position), so each position from 0 to
	 * getCount() - 1 is expected to be a key.
	 */
	SparseArray<HashMap<String, String>> items;
	TextView titleView;

	public MapCategoryAdapter(Context context, SparseArray<HashMap<String, String>> items) {
		
		this.context = context;
		this.items = items;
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
            
            Log.d(logTag, "getView");
		
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // Inflating with the parent and false gives the row the parent's layout params
                // without attaching it; the ListView attaches the returned view.
                convertView = inflater.inflate(R.layout.search_poi_categories_item, parent, false);
            }
		
            // Overwritten on every bind, so this field only refers to the most recently bound row.
            this.titleView = (TextView) convertView.findViewById(R.id.search_poi_categories_item_title);

            // Each item must be non-null. If map_name is missing, the title is cleared, so a
            // recycled row does not keep the previous category's name.
            final HashMap<String, String> item = items.get(position);

            final Object nameObject = item.get("map_name");

            if (nameObject != null) {
                titleView.setText(nameObject.toString());
            } else {
                titleView.setText("");
            }				

            // A new listener is set on every bind, so a recycled row acts on the item captured for
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
			
                @Override
                public void onClick(View v) {

                    final String mapId = item.get("map_id");

                    // Switches the map inside the open EasyMapActivity; any other context takes
                    // the analytics and chooser path.
                    if(context instanceof EasyMapActivity) {
                        selectMap(mapId);
                    }
                    else {
                        EasyTracker tracker = EasyTracker.getInstance(context);						
                        tracker.send(MapBuilder.createEvent("search_category", "button_press", item.get("map_name"), null).build());

                        // When map_name is missing, the click only sends the event, whose label is
                        // then null.
                        if(nameObject != null) {
                            new IntentChooser(context, "map", mapId, nameObject.toString());
                        }	
                    }	
                }
		
            });		
		
            return convertView;
	}
	
	/**
	 * The cast needs the context to be an EasyMapActivity, which the caller in onClick checks
	 * first.
	 */
	void selectMap(String mapId){
            Log.d(logTag, "mapId = " + mapId);
            EasyMapActivity activity = (EasyMapActivity) context;
            if(activity != null){
                // mapId is set and mapData cleared before loadMap is called, so loadMap runs after
                // both fields are updated.
                activity.mapId = mapId;
                activity.mapData = null;
                activity.loadMap();
            }
	}
        
}
