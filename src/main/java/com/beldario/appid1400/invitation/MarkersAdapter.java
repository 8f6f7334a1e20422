/*
 * Supplies list rows for invitation markers from the array built in
 * InvitationMapActivity.onLocationReady. getView fills each row with the item's text and name, its
 * distance in miles or kilometers, an image loaded by Picasso and a map name from getMapName,
 * which queries the MapList table. A row click passes the marker's data to the host activity's
 * openContactPage.
 */
package com.beldario.appid1400.invitation;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.MarkerItem;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class MarkersAdapter extends BaseAdapter {
	final String TAG = "MarkersAdapter";
	Context context;
	MarkerItem[] markers;
	int titleColor;
	/**
	 * Consulted by getMapName before the database query.
	 */
	HashMap<String, String> mapNames = new HashMap<String, String>();
	
	public MarkersAdapter(Context context, MarkerItem[] markers) {
		this.context = context;
		this.markers = markers;
		// Read once here and applied to every distance label.
		titleColor = new ColorsManager(context).getTitleColor();
	}
	
	/**
	 * Returns "" for a null or empty id. Otherwise it takes a non-empty entry from mapNames or
	 * queries MapList for map_name where map_id matches, reading the entry at key 0 of the result;
	 * when neither source has a name it can return null.
	 */
	private String getMapName(String mapId) {
		Log.d(TAG, "Map id = " + mapId);
		
		String mapName = "";
		
		if (mapId != null && !mapId.equals("")) {
			mapName = mapNames.get(mapId);
			
			if (mapName == null || mapName.equals("")) {
				MapList mapListHelper = new MapList(context, new Settings().getDbFileName(context));
				
				if (mapListHelper.isTableExists()) {
					SparseArray<HashMap<String, String>> data = mapListHelper.select(
							new String[] {"map_name"}, "map_id=?", new String[] {mapId}, null, null, null, null);
					
					if (data != null && data.size() > 0) {
						mapName = data.get(0).get("map_name");
					}
				}
				
				// The database is closed whether or not the table existed.
				mapListHelper.closeDatabase();
			}
		}
		
		return mapName;
	}
	
	@Override
	public int getCount() {
		return markers.length;
	}

	/**
	 * getItem and getItemId carry no data; clicks are handled by the listener set on each row in
	 * getView.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is filled by findViewById on every call; a non-null convertView is reused so
		// only new rows inflate the layout.
		ViewHolder vh = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.invitation_adapter, parent,
					false);
		}
		
		vh.textView = (TextView) view.findViewById(R.id.invitation_adapter_text);
		vh.nameView = (TextView) view.findViewById(R.id.invitation_adapter_name);
		vh.typeView = (TextView) view.findViewById(R.id.invitation_adapter_type);
		vh.distanceView = (TextView) view.findViewById(R.id.invitation_adapter_distance);
		vh.imageView = (ImageView) view.findViewById(R.id.invitation_adapter_image);
		
		final HashMap<String, String> data = markers[position].data;
		
		// Missing fields set empty text, so a recycled row never keeps the previous marker's
		// values.
		Object field = data.get("text");
		if (field != null) {
			vh.textView.setText(field.toString());
		}
		else {
			vh.textView.setText("");
		}
		
		field = data.get("name");
		if (field != null) {
			vh.nameView.setText(field.toString());
		}
		else {
			vh.nameView.setText("");
		}

		// A distance of 0 shows no distance.
		if (markers[position].distance != 0) {
			// Miles for the US and the United Kingdom, kilometers elsewhere
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				// Example: a distance of 10 gives 10 / 1.609344 = 6.2137, shown as 6.21 with the
				// miles label; elsewhere it shows 10.00 with the kilometers label.
				float milles = (float) (markers[position].distance / 1.609344);
				vh.distanceView.setText(String.format("%.2f", milles) + " " + context.getString(R.string.default_mills));
			}
			else {
				vh.distanceView.setText(String.format("%.2f", markers[position].distance) + " " + context.getString(R.string.default_kilometers));
			}
			vh.distanceView.setTextColor(titleColor);
		}
		else {
			vh.distanceView.setText("");
		}
		
		String picUrl = data.get("pic_url");
		if (picUrl != null && !picUrl.equals("")) {
			vh.imageView.setVisibility(View.VISIBLE);
			
			Picasso.with(context)
					.load(picUrl)
					.placeholder(R.drawable.ic_noimage_small)
					.into(vh.imageView);
		}
		else{
			// Setting visibility in both branches keeps a recycled row from showing the last row's
			// image.
			vh.imageView.setVisibility(View.GONE);
		}
		
		String mapId = data.get("map_id");
		String mapName = getMapName(mapId);
		vh.typeView.setText(mapName);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMarker(data);
			}
		});
		
		return view;
	}
	
	/**
	 * The context must be an AbstractMapActivity, or the cast throws ClassCastException.
	 */
	private void showMarker(HashMap<String, String> data) {
		((AbstractMapActivity) context).openContactPage(data);
	}
}
