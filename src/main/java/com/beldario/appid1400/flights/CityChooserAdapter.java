/*
 * Shows cities in a list, one row per SparseArray entry, reusing a recycled row or inflating the
 * item layout. getItem and getItemId carry no data and return null and 0.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;

import java.util.HashMap;

public class CityChooserAdapter extends BaseAdapter {

	Context context;
	SparseArray<HashMap<String, String>> cities;
	TextView cityTitleView;

	public CityChooserAdapter(Context context, SparseArray<HashMap<String, String>> cities) {
		super();
		this.context = context;
		this.cities = cities;
	}
	
	@Override
	public int getCount() {
		return cities.size();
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
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.flights_city_chooser_item, null);
		}
		this.cityTitleView = (TextView) convertView.findViewById(R.id.flight_country_chooser_item_title);
		// SparseArray.get looks up by key, not index, so each position needs a map stored under
		// that same key with "name" and "code" entries; for example, {name=Paris, code=PAR} shows
		// "Paris (PAR)".
		this.cityTitleView.setText(cities.get(position).get("name") + " (" + cities.get(position).get("code") + ")");
		return convertView;
	}
}
