/*
 * Binds a list of geocoded addresses. Each row shows a title and a distance from the position read
 * when the adapter was built, in miles or kilometres depending on the default locale's country. A
 * tap on a row writes the address into the user table as a non-favorite user point under a random
 * server id, zeroes three stored map-position preferences, and finishes the SearchActivity with
 * the coordinates, the title and that id. MapActivity reads search_server_id from this result to
 * show the point.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.model.MapPoint;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Lists geocoded address results. Tapping one stores it as a user point and returns its
 * coordinates to the calling SearchActivity. The context must be that SearchActivity, because the
 * click handler casts it.
 */
public class GeocoderAddressAdapter extends BaseAdapter{


    Context context;    
    ArrayList<MapPoint> results;
    /**
     * searchName is what a tapped row saves as the point's name, while the address title goes into
     * the address column.
     */
    String searchName, label;
    LinearLayout layout;
    Location currentLocation;
    Location itemLocation;
    /**
     * These fields hold the views of the row bound last. Each getView call overwrites them, so
     * they do not point at any one row.
     */
    TextView titleView;
    TextView coordinateView;

    public GeocoderAddressAdapter(Context context, ArrayList<MapPoint> results, String searchName, String label, LocationMapManager currentLocationGps) {
        this.results = results;
        this.context = context;
        this.searchName = searchName;
        this.label = label;
        // The location is read only once, here. Distances are therefore measured from where the
        // user was when the adapter was built. If the location is null, no distance text is set.
        this.currentLocation = new LocationMapManager(this.context, null).getLocation();
    }

    @Override
    public int getCount() {
        return results.size();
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
	
	// A recycled row is reused as it is. Every view in it is set again below, so nothing from its
	// old address stays.
	if(convertView == null) {
	    convertView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
	}

        // Final so the click listener made below captures this row's point. A new listener
        // replaces the old one on each bind, so a recycled row clicks through to its current
        // address.
        final MapPoint item = results.get(position);	
		
        this.itemLocation = new Location("location");
        itemLocation.setLatitude(item.getLatitude());
        itemLocation.setLongitude(item.getLongitude());
        
        float distanceKm = 0;
        if(currentLocation != null) {
            // distanceTo returns metres, so 2500 m becomes 2.5 km.
            distanceKm = itemLocation.distanceTo(currentLocation) / 1000;		
        }
        
        this.titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
        titleView.setText(item.getTitle());
        
		this.coordinateView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);
		float distance = 0;
		// A distance of exactly zero, which includes the case with no current location, shows no
		// distance text.
		coordinateView.setText("");
		if(distanceKm != 0)	{
			if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB"))	{
				// There are 1.609344 km per mile, so 5 km shows as "3.11". String.format uses the
				// default locale, so the decimal separator may be a comma.
				distance = (float) (distanceKm / 1.609344);
				coordinateView.setText(String.format("%.2f",  distance) + " " + context.getString(R.string.default_mills));
			}
			else	{
				distance = distanceKm;
				coordinateView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
			}
		}
		
        
        this.layout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);
        layout.setOnClickListener(new View.OnClickListener()	{

		@Override
		public void onClick(View v) {
			//save address to my location db
			DbManager mDb = new UserTable(context);
							
			ContentValues values = new ContentValues();
			Random rand = new Random();			
			// This can be any int, including negatives. The same value goes into the result intent
			// as search_server_id, as a string.
			int serverId = rand.nextInt();
			// The column gets the int value, while the intent gets its string form, which
			// MapActivity keeps as its serverId.
			values.put("server_id", serverId);
			values.put("name", searchName); //searchName in this case
			values.put("country", "");
			values.put("city", "");
			values.put("address", item.getTitle());
			values.put("icon_url", "");
			values.put("latitude", item.getLatitude());
			values.put("longitude", item.getLongitude());
			values.put("more_info_url", "");
			// favorite 0 with user_point 1 makes the row show on the "my places" map, whose query
			// takes user points. It opens through the parent's contact page, not the favorites'
			// one.
			values.put("favorite", 0);
			values.put("user_point", 1);
			values.put("description", "");
			// The insert and close happen before the activity finishes, so the point already
			// exists when the caller reloads its items.
			mDb.insert(values);
			mDb.closeDatabase();
			
			//reset old search result
			MyPreferencesManager mMyPreferences = new MyPreferencesManager(context);
			mMyPreferences.saveFloatPreferences("last_latitude", 0);
			mMyPreferences.saveFloatPreferences("last_longitude", 0);
			mMyPreferences.saveIntPreferences("last_zoom", 0);
				
			//set info for map activity
			Intent intent = new Intent();
			intent.putExtra("latitude", item.getLatitude());
            intent.putExtra("longitude", item.getLongitude());
            intent.putExtra("name", item.getTitle());
            intent.putExtra("search_server_id", String.valueOf(serverId));
			SearchActivity activity = (SearchActivity) context;
			// The result must be set before finish() for the caller to receive it.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		
	});
        
	return convertView;
    }
}
