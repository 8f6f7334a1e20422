/*
 * Shows saved search results, with each row giving a name and its distance from a location read
 * once in the constructor. Every getView builds a fresh pressed, focused and default background
 * and parses the item's latitude and longitude. It then prints the distance in miles or kilometres
 * depending on the locale's country. Clicking a row hands latitude, longitude, name and server id
 * back to the hosting SearchActivity as RESULT_OK. The click then zeroes the stored last position
 * and zoom preferences and finishes the activity. Fields such as distanceKm and the views are
 * shared scratch state across getView calls.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SavedSearchAdapter extends BaseAdapter {

	Context context;
	SparseArray<HashMap<String, String>> items;
	TextView titleView;
        TextView distanceView;
	LinearLayout layout;
	ShapeDrawable pressedShape;
	ShapeDrawable focusedShape;
	ShapeDrawable defaultShape;
	StateListDrawable background;
	Location currentLocation;
	Location itemLocation;
	/**
	 * Assigned only when the location is present; otherwise it keeps its initial 0, which
	 * suppresses the distance text.
	 */
	float distanceKm;

	public SavedSearchAdapter(Context context, SparseArray<HashMap<String, String>> items, LocationMapManager currentLocationGps) {
		this.items = items;
		this.context = context;
                // currentLocationGps must be non-null. Its location is read once here, and this
                // snapshot is used for every row, so a null location means no row shows a
                // distance.
                this.currentLocation = currentLocationGps.getLocation();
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

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
            }
            
            // A StateListDrawable uses the first state set that matches. Pressed and focused are
            // therefore added before the empty set, which matches any state and must come last.
            this.background = new StateListDrawable();

            this.pressedShape = new ShapeDrawable(new RectShape());
            pressedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
            background.addState(new int[] {android.R.attr.state_pressed}, pressedShape);

            this.focusedShape = new ShapeDrawable(new RectShape());
            focusedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
            background.addState(new int[] {android.R.attr.state_focused}, focusedShape);

            this.defaultShape = new ShapeDrawable(new RectShape());
            defaultShape.getPaint().setColor(Color.WHITE);
            background.addState(new int[] {}, defaultShape);
		
            // The background is rebuilt for each bind, so recycled rows never share drawable
            // instances.
            convertView.setBackgroundDrawable(background);
            
            final HashMap<String, String> item = items.get(position);
            
            // Each item needs numeric latitude and longitude strings. A missing value or a
            // non-numeric one makes this parse throw.
            final double latitude = Double.valueOf(item.get("latitude"));
            final double longitude = Double.valueOf(item.get("longitude"));
            
            this.distanceView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);
            // Cleared first so that a recycled row shows nothing when no distance is computed
            // below.
            distanceView.setText("");
            
            this.itemLocation = new Location("location");
            itemLocation.setLatitude(latitude);
            itemLocation.setLongitude(longitude);

            if(currentLocation != null) {
                // distanceTo returns metres, and dividing by 1000 gives kilometres. For example,
                // 2500 m becomes 2.5 km.
                distanceKm = itemLocation.distanceTo(currentLocation);		
                distanceKm = distanceKm / 1000;
            }
            
            float distance = 0;
            // A distance of exactly 0, such as an item at the current location, also leaves the
            // text empty.
            if(distanceKm != 0)	{
                // Only the US or GB (United Kingdom) country codes get miles (km / 1.609344), so 10
                // km shows "6.21".
                if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB"))	{
                    distance = (float) (distanceKm / 1.609344);
                    // String.format without a Locale uses the default locale, so the decimal
                    // separator may be a comma. For example, 1.5 km shows as "0.93" plus the miles
                    // string.
                    distanceView.setText(String.format("%.2f",  distance) + " " + context.getString(R.string.default_mills));
                }
                else	{
                    distance = distanceKm;
                    distanceView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
                }
            }            
            
            
            this.titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
            titleView.setText(item.get("name"));			
			
            this.layout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);
            // The click target is the inner layout, not convertView itself.
            this.layout.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				//set info for map activity
				Intent intent = new Intent();
				intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("name", item.get("name"));
                intent.putExtra("search_server_id", item.get("server_id"));
				// The adapter's context must be a SearchActivity, or this cast throws.
				SearchActivity activity = (SearchActivity) context;
				activity.setResult(Activity.RESULT_OK, intent);
				
				//reset old search result
				MyPreferencesManager mMyPreferences = new MyPreferencesManager(context);
				mMyPreferences.saveFloatPreferences("last_latitude", 0);
				mMyPreferences.saveFloatPreferences("last_longitude", 0);
				mMyPreferences.saveIntPreferences("last_zoom", 0);
				
				// The preferences are written and the result is set before finish, so the caller
				// receives the result together with the zeroed last position.
				activity.finish();								
			}
			
		});
		
		return convertView;
	}
}
