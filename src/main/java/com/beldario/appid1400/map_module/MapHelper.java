/*
 * Turns raw marker rows, which are string maps read from the database, into values the map screens
 * use. It reads coordinates, looks up a map's name from a marker's server id in two database
 * tables, and builds MarkerItem arrays sorted by the list sort type saved in preferences. The
 * preferences manager passed to the constructor decides that sort type; without one, type 0 is
 * used.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper {

	/**
	 * Returns 0 when the item is null, has no "latitude" key or holds text that does not parse;
	 * for example "12.5" gives 12.5 and "abc" gives 0.
	 */
	protected double parseLatitude(HashMap<String, String> item) {

		if (item != null) {
			String latitude = item.get("latitude");
			if (latitude != null) {
				try {
					return Double.parseDouble(latitude);
				} catch (NumberFormatException ex) {
					// Ignore
				}
			}
		}

		return 0d;
	}

	protected double parseLongitude(HashMap<String, String> item) {

		if (item != null) {
			String longitude = item.get("longitude");
			if (longitude != null) {
				try {
					return Double.parseDouble(longitude);
				} catch (NumberFormatException ex) {
					// Ignore
				}
			}
		}

		return 0d;
	}

	/**
	 * Runs two lookups: server_id to map_id in the markers table, then map_id to map_name in the
	 * map list. An empty string is returned for a null or empty id, no matching marker, a missing
	 * map list table or no matching map.
	 */
	public String getMapName(Context context, String serverId) {
		String result = "";
		Settings st = new Settings();
		String dbFileName = st.getDbFileName(context);
		MarkersTable table = new MarkersTable(context, dbFileName);

		if (serverId != null && !serverId.equals("")) {
			SparseArray<HashMap<String, String>> markerList = table.select(
					new String[] { "map_id" }, "server_id=?",
					new String[] { serverId });
			String mapId = "";
			if (markerList.size() > 0) {
				mapId = markerList.get(0).get("map_id");
			}

			if (!mapId.equals("")) {
				MapList mapListTable = new MapList(context, dbFileName);
				if (mapListTable.isTableExists()) {
					SparseArray<HashMap<String, String>> mapsList = mapListTable
							.select(new String[] { "map_name" },
									"map_id=?", new String[] { mapId }, null,
									null, null, null);
					if (mapsList.size() > 0) {
						result = mapsList.get(0).get("map_name");
					}

				}
				// The map list connection is closed only on the branch that opened it; the markers
				// table is closed on every path below.
				mapListTable.closeDatabase();

			}
		}
		table.closeDatabase();
		return result;

	}

	/**
	 * Public names of parseLatitude / parseLongitude.
	 */
	public double getLatitude(HashMap<String, String> item) {
		return parseLatitude(item);
	}

	public double getLongitude(HashMap<String, String> item) {
		return parseLongitude(item);
	}

	MyPreferencesManager preferences;

	public MapHelper() {
	}

	public MapHelper(MyPreferencesManager myPreferencesManager) {		
		preferences = myPreferencesManager;
	}

	/**
	 * Sort type 1 is saved by the list's sort-by-name menu item and 0 by sort-by-distance; it is
	 * written into MarkerItem's shared static sortOrder before any item is built, so it applies to
	 * every MarkerItem compared afterwards. Returns null for null markers.
	 */
	public MarkerItem[] sortMarkers(Location currentLocation, SparseArray<HashMap<String, String>> markers) {
		MarkerItem[] items = null;
		int sortType=0;
		if (preferences!=null)
		{
			sortType=preferences.loadIntPreferences("maplist_sort_type");
			Log.d("MapHelper", "sortType = "+sortType);
		}
		if (markers != null) {
			items = new MarkerItem[markers.size()];
			
			MarkerItem.sortOrder=sortType;
			for (int i = 0; i < markers.size(); i++) {
				HashMap<String, String> keyValueItem = markers.get(i);
				
				float distanceKm = 0;
				
				Location itemLocation=new Location("itemLocation");
				double itemLatitude=Float.valueOf(keyValueItem.get("latitude"));
				double itemLongitude=Float.valueOf(keyValueItem.get("longitude"));
				itemLocation.setLatitude(itemLatitude);
				itemLocation.setLongitude(itemLongitude);
				
				// Without a current location every distance stays 0; otherwise meters are
				// converted to kilometers, so 2500 m becomes 2.5.
				if (currentLocation!=null)
				{
					float distanceMeters = currentLocation.distanceTo(itemLocation);
					distanceKm=distanceMeters / 1000.0f;
				}
				
				// Only the exact string "1" marks a marker as recommended; a missing key or any
				// other value leaves it false.
				boolean isRecommended = false;
				String recommendedKeyValue = keyValueItem.get("recommended");
				if (recommendedKeyValue != null)
					isRecommended = recommendedKeyValue.equals("1");
				
				MarkerItem marker=new MarkerItem(keyValueItem, distanceKm, isRecommended);
				items[i]=marker;
			}
			// Orders the items by the reverse of MarkerItem's own ordering.
			Arrays.sort(items, Collections.reverseOrder());
		}
		return items;
	}

	/**
	 * Other names of sortMarkers used by the map screens.
	 */
	public MarkerItem[] filter(Location currentLocation, SparseArray<HashMap<String, String>> markers) {
		return sortMarkers(currentLocation, markers);
	}

	public MarkerItem[] getMarkerItems(Location currentLocation, SparseArray<HashMap<String, String>> markers) {
		return sortMarkers(currentLocation, markers);
	}

}
