/*
 * Lists the days of this app's user route and opens the tapped day on its map screen. onCreate
 * makes sure both route tables exist, puts the list layout into the drawer and wires the taps.
 * Each onResume then reads the days again through reloadRoutes. The routes field is shared:
 * reloadRoutes fills it and openDay looks the tapped row up in it. The days dialog can be opened
 * from the menu and, when there are no days, from the empty view.
 */
package com.beldario.appid1400.map_module.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.helper.TipRightCornerActivity;

import java.util.HashMap;

/**
 * The days of the user's route, one row each (RouteItemAdapter). A day opens RouteMapActivity with
 * the day's id as "url". The menu sets the number of days (RouteDaysDialog), downloads a ready
 * route (DownloadRouteActivity) or uploads this one (UploadRouteActivity).
 */
public class RouteActivity extends SubActivity {
	final String tag = "RouteActivity";
	/**
	 * Only these columns are read; openDay uses the id and name of each row.
	 */
	final String[] columns = new String[] {"id", "name", "type"};
	ListView routesList;
	TextView emptyView;
	/**
	 * Replaced as a whole on every reload, and the adapter is given the new instance at the same
	 * time, so the list and openDay always see the same rows.
	 */
	SparseArray<HashMap<String, String>> routes = new SparseArray<HashMap<String, String>>();
	/**
	 * Set in onCreate, which always runs before the first onResume, so reloadRoutes filters by the
	 * stored id and not by this empty default.
	 */
	String appId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "loads", null).build());
		appId = new Settings().getAppId(this);

		// Both tables of the route are made here, before any screen of the route reads them.
		new RouteTable(this).closeDatabase();
		new RoutePointsTable(this).closeDatabase();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added at index 0 of mDrawer, so the findViewById calls
		// below can find the list and the empty view.
		View view = inflater.inflate(R.layout.route_list, null, false);
		mDrawer.addView(view, 0);

		routesList = (ListView) findViewById(R.id.route_list_listview);
		routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDay(position);
			}
		});
		// Shown only when there are no days. A tap on it opens the same dialog as the days menu
		// item.
		emptyView = (TextView) findViewById(R.id.route_list_empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RouteDaysDialog(RouteActivity.this).showDialog();
			}
		});
		showTipOnce();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Days and their points change on the other route screens, so the list is read again.
		reloadRoutes();
	}

	/**
	 * Reads the days of this app's route, as RouteDaysDialog writes them, and shows them.
	 */
	public void reloadRoutes() {
		RouteTable table = new RouteTable(this);
		// A version 1 table is read without the app_id condition, so it shows every user day.
		// Later versions keep only this app's days. Rows come in ascending id order, which becomes
		// the list order.
		if (table.getVersion() > 1) {
			routes = table.select(columns, "type=? AND app_id=?", new String[] {"user", appId}, "id ASC");
		} else {
			routes = table.select(columns, "type=?", new String[] {"user"}, "id ASC");
		}
		// Closed once the rows are in memory, because the adapter works only on the SparseArray.
		table.closeDatabase();
		routesList.setAdapter(new RouteItemAdapter(this, routes));
		// For example, a route with no days hides the list content and shows the empty view, and
		// one day or more hides the empty view again.
		emptyView.setVisibility(routes.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The day's screen opens on the tab this screen was asked for ("list" from the menus); without
	 * one, the map screen chooses by the offline access.
	 */
	final void openDay(int position) {
		// The list position is used as the SparseArray key. A position with no entry does nothing.
		HashMap<String, String> route = routes.get(position);
		if (route == null) {
			return;
		}
		easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "day press", null).build());
		Intent intent = new Intent(this, RouteMapActivity.class);
		intent.putExtra("url", route.get("id"));
		intent.putExtra("title", route.get("name"));
		String mapTrigger = getIntent().getStringExtra("map_trigger");
		if (mapTrigger != null) {
			intent.putExtra("map_trigger", mapTrigger);
		}
		startActivity(intent);
	}

	/**
	 * The tip shows the menu item for the number of days while "tip_routes_key_generate" is 0.
	 */
	private void showTipOnce() {
		if (myPreferencesManager.loadIntPreferences("tip_routes_key_generate") == 0) {
			Intent intent = new Intent(this, TipRightCornerActivity.class);
			intent.putExtra("tip_key", TipRightCornerActivity.GENERATE_NEW_ROUTE);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_list, menu);
		// The base class's result decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.route_list_days:
				new RouteDaysDialog(this).showDialog();
				return true;
			case R.id.route_list_download:
				easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "download press", null).build());
				startActivity(new Intent(this, DownloadRouteActivity.class));
				return true;
			case R.id.route_list_upload:
				easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "upload press", null).build());
				startActivity(new Intent(this, UploadRouteActivity.class));
				return true;
			default:
				// Items not handled here, including those of the base class, go to the base
				// handler.
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The routes title is used only when the intent has no "title" extra.
	 */
	@Override
	public void setActionBarTitle() {
		if (getIntent().getStringExtra("title") == null) {
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getString(R.string.routes));
			}
		}
	}
}
