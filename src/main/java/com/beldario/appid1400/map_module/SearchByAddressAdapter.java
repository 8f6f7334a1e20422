/*
 * Lists address search results and turns a tapped result into a saved user point that is handed
 * back to the search screen. getView fills a row with the result's address and, when known, its
 * distance in miles or kilometres depending on the device country. It also gives the row a
 * lavender pressed and focused background. Tapping a row inserts it into the user table under a
 * random server_id and zeroes the last saved map position and zoom. It then finishes the
 * SearchActivity with the coordinates, address and that id as the result.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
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

public class SearchByAddressAdapter extends BaseAdapter {
	Context context;
	MarkerItem[] results;
	Logger logger = Helper.getMyLog(SearchByAddressAdapter.class.getName());
	StateListDrawable stateBackground;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable normalDrawable;
	TextView titleView, coordinateView;
	LinearLayout layoutView;
	MyPreferencesManager prefs;

	public SearchByAddressAdapter(Context context, MarkerItem[] results) {
		this.context = context;
		this.results = results;
		prefs = new MyPreferencesManager(this.context);

	}

	/**
	 * Rows are read straight from results by position. getItem and getItemId do not expose them.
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

		// A fresh background is built for every row. The empty state set matches every state, so
		// it is added last: StateListDrawable uses the first matching entry, and adding it first
		// would hide the lavender pressed and focused colours.
		stateBackground = new StateListDrawable();
		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateBackground.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateBackground.addState(new int[] { android.R.attr.state_focused },
				focusedDrawable);
		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		stateBackground.addState(new int[] {}, normalDrawable);
		convertView.setBackgroundDrawable(stateBackground);

		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);

		// The click listener captures these final locals rather than position or the view fields.
		// The next getView call overwrites those fields, so capturing the locals makes each row
		// save its own result.
		final HashMap items = results[position].data;
		final Object address = items.get("address");
		if (address != null) {
			titleView.setText(address.toString());

		}
		double dd = results[position].distance;
		// Zero distance shows nothing. Distances are taken as kilometres and divided by 1.609344
		// for the US, UK or GB country codes, so 16.09344 becomes 10.00 plus the miles label. %.2f
		// follows the default locale, so the decimal separator may be a comma.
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

		layoutView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DbManager dbManager = new UserTable(context);
				ContentValues values = new ContentValues();
				Random random = new Random();
				// The random int may be negative. It becomes both the row's server_id and the
				// search_server_id extra, so the result carries the id of the inserted row.
				int randomValue = random.nextInt();
				values.put("server_id", randomValue);
				values.put("name", (String) items.get("name"));
				values.put("country", "");
				values.put("city", "");
				values.put("address", (String) address);
				values.put("icon_url", "");
				values.put("latitude", (String) items.get("latitude"));
				values.put("longitude", (String) items.get("longitude"));
				values.put("more_info_url", "");
				values.put("favorite", 0);
				values.put("user_point", 1);
				values.put("description", "");

				// Each tap opens a new UserTable and closes it right after the single insert.
				dbManager.insert(values);
				dbManager.closeDatabase();
				prefs.saveFloatPreferences("last_latitude", 0);
				prefs.saveFloatPreferences("last_longitude", 0);
				prefs.saveIntPreferences("last_zoom", 0);

				// Latitude and longitude travel as doubles, with the address as the name, as in
				// the other search results.
				Intent goURL = new Intent();
				goURL.putExtra("latitude", Double.valueOf((String) items.get("latitude")));
				goURL.putExtra("longitude", Double.valueOf((String) items.get("longitude")));
				goURL.putExtra("name", (String) address);
				goURL.putExtra("search_server_id", String.valueOf(randomValue));

				// Works only when this adapter runs inside a SearchActivity, since any other
				// context fails this cast.
				SearchActivity activity = (SearchActivity) context;
				activity.setResult(Activity.RESULT_OK, goURL);
				activity.finish();
			}
		});
		return convertView;
	}
}
