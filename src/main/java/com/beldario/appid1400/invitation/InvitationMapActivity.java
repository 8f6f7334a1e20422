/*
 * Shows stored invitations on the map screen and in a list. getMapItems reads every row of
 * InvitationTable into mapItems, and once a location is known onLocationReady turns those rows
 * into a MarkersAdapter for the list. Each onResume starts InvitationService with from_activity
 * set, so the service refreshes the table without posting a notification while this screen is
 * open.
 */
package com.beldario.appid1400.invitation;

import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.InvitationTable;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.CircleSmallView;
import com.beldario.appid1400.map_module.CircleView;
import com.beldario.appid1400.map_module.MarkerItem;

import java.util.HashMap;

public class InvitationMapActivity extends AbstractMapActivity {
	final String TAG = "InvitationMapActivity";
	MarkersAdapter adapter;
	
	@Override
	protected void loadMapData() {		
		if (mapOverlayHelper != null) {
			mapOverlayHelper.load();
		}
	}
	
	@Override
	protected BaseAdapter getListAdapter() {
		return adapter;
	}
	
	@Override
	protected void drawMapItem(HashMap<String, String> marker, RelativeLayout markerLayout,
			View view, GoogleMap map) {}
	
	@Override
	protected void onLocationReady(Location location, CircleView circle, CircleSmallView circleSmall) {
		// With no rows the previous adapter, possibly null, is kept and getListAdapter keeps
		// returning it; the list fragment is refreshed either way.
		if (mapItems != null && mapItems.size() > 0) {
			MarkerItem[] items = mapDataFilter.getMarkerItems(location, mapItems);
			// MarkersAdapter casts its context to AbstractMapActivity when a row is clicked, so
			// the context passed here must be one.
			adapter = new MarkersAdapter(this, items);
			
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
		
		if (listFragment != null) {
			listFragment.refresh();
		}
	}
	
	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		Log.d(TAG, "getAllMarkers");
		
		InvitationTable helper = new InvitationTable(InvitationMapActivity.this);
		// Creating the table first lets select run before the service has ever saved anything.
		if (!helper.isTableExistsWithoutCreating()) {
			helper.createTable();
		}
		
		mapItems = helper.select(helper.ALL_COLUMNS);
		helper.closeDatabase();
		
		Log.d(TAG, "data.size() = " + mapItems.size());
		
		return mapItems;
	}
	
	@Override
	public void setActionBarTitle() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.promotions_events));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Intent serviceIntent = new Intent(this, InvitationService.class);
		serviceIntent.putExtra("from_activity", true);
		startService(serviceIntent);
	}
}
