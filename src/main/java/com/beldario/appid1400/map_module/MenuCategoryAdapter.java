/*
 * Supplies list rows for category entries held in a SparseArray of string maps, with one row per
 * position from 0 to size minus one. Each getView call binds the entry's "title" to the row's text
 * view and gives the row a lavender background for the pressed and focused states. It also
 * attaches a click handler that sends an analytics event and passes the entry's "button_id" and
 * title to IntentChooser with the "map" type.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.IntentChooser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class MenuCategoryAdapter extends BaseAdapter {
	/**
	 * getView looks entries up by position as a key, so keys must run from 0 to getCount()-1. A
	 * missing key gives a null item, and the row cannot be bound.
	 */
	SparseArray<HashMap<String, String>> markers;
    /**
     * Overwritten on every getView call, like the drawable fields below, so each holds only the
     * object of the row bound most recently.
     */
    TextView titleView;
    StateListDrawable stateDrawable;
	ShapeDrawable pressedDrawable;
	ShapeDrawable normalDrawable;
	ShapeDrawable focusedDrawable;
    Context context;
    final String logTag = "MarkersAdapter";

    public MenuCategoryAdapter(Context context, SparseArray<HashMap<String, String>> markers) {
        super();
        this.context = context;
        this.markers = markers;
    }

    @Override
    public int getCount() {
    	return markers.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	Log.d(logTag, "getView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        	convertView = inflater.inflate(R.layout.search_poi_categories_item, null);
        
        // A fresh set of drawables is built for each row. The empty state set is added last
        // because a StateListDrawable uses the first entry that matches, and an empty set matches
        // every state; added first, it would hide both lavender states.
        stateDrawable = new StateListDrawable();
        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		stateDrawable.addState(new int[] { }, normalDrawable);
		convertView.setBackgroundDrawable(stateDrawable);
        
        titleView = (TextView)convertView.findViewById(R.id.search_poi_categories_item_title);
        
        final HashMap<String, String> item = markers.get(position);
        final Object title = item.get("title");
        if (title != null)
        	titleView.setText(title.toString());
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	EasyTracker tracker = EasyTracker.getInstance(context);
				tracker.send(MapBuilder.createEvent("search_category", "button_press", item.get("title"), null).build());
                // The IntentChooser is created only for what its constructor does; the instance is
                // not kept.
                new IntentChooser(context, "map", item.get("button_id"), (String) title);
            }
        });
        return convertView;
    }
}
