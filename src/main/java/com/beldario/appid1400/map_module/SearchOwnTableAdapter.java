/*
 * Lists search results from the app's own table and turns a tapped one into a user point returned
 * to the search screen. Rows show the msa_address value and an optional distance, with the same
 * layout and unit rules as SearchByAddressAdapter but no custom background. A tap inserts the row
 * into the user table with a random server_id, using the address as both name and address. It then
 * zeroes the last saved map position and zoom and finishes the SearchActivity with the
 * coordinates, name and that id.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

public class SearchOwnTableAdapter extends BaseAdapter {
	final String logTag = "SearchAddressOwnTableAdapter";
	Context context;
	MarkerItem[] results;
	Logger logger = Helper.getMyLog(SearchOwnTableAdapter.class.getName());
	TextView titleView, coordinateView;
	LinearLayout layoutView;
	MyPreferencesManager prefs;

	public SearchOwnTableAdapter(Context context, MarkerItem[] results) {
		this.context = context;
		this.results = results;
		prefs = new MyPreferencesManager(this.context);

	}

	/**
	 * getItem and getItemId return placeholders, and row data is read from results by position.
	 */
	public int getCount() {
		return results.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.search_by_address_adapter, parent, false);
		}

		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);
		final HashMap items = results[position].data;
		// Titles come from the msa_address key, not the address key that the by-address adapter
		// reads.
		final Object address = items.get("msa_address");
		if (address != null) {
			titleView.setText(address.toString());
		}
		double dd = results[position].distance;
		// Cleared first so that a recycled row whose result has zero distance shows no leftover
		// text.
		coordinateView.setText("");
		// Kilometres for most countries, and miles for US, UK and GB, so 8.04672 km shows as 5.00.
		if (dd != 0)
			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("UK")
					|| Locale.getDefault().getCountry().equals("GB")) {
				float distanceFloat = (float) (results[position].distance / 1.609344);
				coordinateView.setText(String.format("%.2f", distanceFloat)
						+ " " + context.getString(R.string.default_mills));
			} else {
				float distanceFloat = (results[position].distance);
				coordinateView.setText(String.format("%.2f", distanceFloat)
						+ " " + context.getString(R.string.default_kilometers));
			}

		layoutView = (LinearLayout) convertView
				.findViewById(R.id.search_by_address_adapter_layout);

		// The listener uses the captured final items and address. Each row therefore saves its own
		// result, even though the view fields are replaced on every getView call.
		layoutView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DbManager dbManager = new UserTable(context);
				ContentValues values = new ContentValues();
				Random random = new Random();
				// The same random value serves as server_id and as the search_server_id extra, and
				// it can be negative.
				int randomValue = random.nextInt();
				values.put("server_id", randomValue);
				values.put("name", address.toString());
				values.put("country", "");
				values.put("city", "");
				values.put("address", address.toString());
				values.put("icon_url", "");
				values.put("latitude", (String) items.get("latitude"));
				values.put("longitude", (String) items.get("longitude"));
				values.put("more_info_url", "");
				values.put("favorite", 0);
				values.put("user_point", 1);
				values.put("description", "");

				dbManager.insert(values);
				dbManager.closeDatabase();
				// After the insert, the last saved map latitude, longitude and zoom are reset to
				// 0.
				prefs.saveFloatPreferences("last_latitude", 0);
				prefs.saveFloatPreferences("last_longitude", 0);
				prefs.saveIntPreferences("last_zoom", 0);

				// Like SearchByAddressAdapter, this sends the coordinates as doubles and adds a
				// name extra. Both coordinate strings must parse. Otherwise Double.valueOf throws
				// before setResult runs, after the row is already inserted.
				Intent goURL = new Intent();
				goURL.putExtra("latitude", Double.valueOf((String) items.get("latitude")));
				goURL.putExtra("longitude", Double.valueOf((String) items.get("longitude")));
				goURL.putExtra("name", address.toString());
				goURL.putExtra("search_server_id", String.valueOf(randomValue));

				SearchActivity activity = (SearchActivity) context;
				activity.setResult(Activity.RESULT_OK, goURL);
				activity.finish();
			}
		});
		return convertView;
	}
}
