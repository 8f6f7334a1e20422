/*
 * Lets the user enter a latitude and a longitude, each as separate whole and fractional fields.
 * The point is saved as a new row in the user table and returned to SearchActivity. onAttach keeps
 * the SearchActivity, and onCreateView then uses it for analytics, colours, the database,
 * preferences and the result. onCreateView reuses or re-inflates the view, sends a load event and
 * wires the search button. onPause hides the keyboard.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Random;

public class SearchCoordinatesFragment extends Fragment {
	
	View view;
	final String logTag = "SearchCoordinates";
	/**
	 * Set in onAttach, which runs before onCreateView and onPause, and used by both of them.
	 */
	SearchActivity activity;
        EasyTracker tracker;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(logTag, "onAttach");
		this.activity = (SearchActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		
		// The view field survives across onCreateView calls. A view can have only one parent, so
		// it is removed from its old one before it is returned again.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
	    try {
	        // If the first inflate throws, view stays null: no button is wired and null is
	        // returned.
	        view = inflater.inflate(R.layout.search_coordinates, container, false);
	    } catch (InflateException e) {
	        /* keep the previously inflated view */
	    }
            
            // Sends one load event each time the view is created.
            tracker = EasyTracker.getInstance(activity);            
            
            tracker.send(MapBuilder.createEvent("search", "coordinates search", "loads", null).build());	   
                
	    if(view != null)	{		
                final EditText latitudeStart = (EditText) view.findViewById(R.id.search_coordinates_latitude_start1);
                final EditText latitudeEnd = (EditText) view.findViewById(R.id.search_coordinates_latitude_end1);

                final EditText longitudeStart = (EditText) view.findViewById(R.id.search_coordinates_longitude_start1);
                final EditText longitudeEnd = (EditText) view.findViewById(R.id.search_coordinates_longitude_end1);

                Button searchButton = (Button) view.findViewById(R.id.search_coordinates_search);
                searchButton.setBackgroundColor(new ColorsManager(activity).getTitleColor());
                searchButton.setOnClickListener(new View.OnClickListener()	{

				@Override
				public void onClick(View v) {
                                    
                                        tracker.send(MapBuilder.createEvent("search", "coordinates search", "search press", null).build());	
					
					// A whole part of "45" and a fraction of "123" parse as 45.123. A leading "-" in
					// the whole part gives a negative value. An empty or non-numeric field is
					// answered with a message.
					double inputLatitude, inputLongitude;
					try {
						// For example, "-45" and "5" give -45.5. The fields are joined with "."
						// before parsing.
						inputLatitude = Double.valueOf(latitudeStart.getText().toString() + "." + latitudeEnd.getText().toString());
						inputLongitude = Double.valueOf(longitudeStart.getText().toString() + "." + longitudeEnd.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(activity, getString(R.string.all_fields_required), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// add coordinates to db and finish
					DbManager mDb = new UserTable(activity);
									
					ContentValues values = new ContentValues();
					Random rand = new Random();
					// The id is any random int, negative values included. It marks the new row and
					// is sent back as the search_server_id extra.
					int serverId = rand.nextInt();
					values.put("server_id", serverId);
					// The display name is the two parsed doubles, for example "45.123, 7.5".
					values.put("name", inputLatitude + ", " + inputLongitude);
					values.put("country", "");
					values.put("city", "");
					values.put("address", "");
					values.put("icon_url", "");
					values.put("latitude", inputLatitude);
					values.put("longitude", inputLongitude);
					values.put("more_info_url", "");
					values.put("favorite", 0);
					values.put("user_point", 1);
					values.put("description", "");
					mDb.insert(values);
					mDb.closeDatabase();
					
					// reset old search result
					MyPreferencesManager mMyPreferences = new MyPreferencesManager(activity);
					mMyPreferences.saveFloatPreferences("last_latitude", 0);
					mMyPreferences.saveFloatPreferences("last_longitude", 0);
					mMyPreferences.saveIntPreferences("last_zoom", 0);
					
					//set info for map activity
					Intent intent = new Intent();
					intent.putExtra("latitude", inputLatitude);
		            intent.putExtra("longitude", inputLongitude);
		            // Sent as a String, matching the string server_id values the adapters put into
		            // the same extra.
		            intent.putExtra("search_server_id", String.valueOf(serverId));
		            activity.setResult(Activity.RESULT_OK, intent);					
					activity.finish();
				}
				
			});
	    }
	
	    return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden every time the fragment pauses.
		activity.hideKeyboard();
	}
}
