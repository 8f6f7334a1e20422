/*
 * Shows the host map activity's markers as a list. On creation it inflates the layout, hands its
 * ListView to the host, connects a ListViewScrollListener that slides the host's switcher layout,
 * and asks the host to load markers for the current location. Sort menu items save a sort type,
 * re-sort host.mapItems into whichever adapter the host type owns and reload the items. When the
 * host has no markers, an empty-list tip is shown instead, and route hosts also get an add button.
 */
package com.beldario.appid1400.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1400.map_module.route.FavoriteRouteAdapter;
import com.beldario.appid1400.map_module.route.RouteMapActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapListViewFragment extends Fragment {

	final String tag = "MapListViewFragment";

	AbstractMapActivity host;
	View rootView;
	TextView noMarkersTip;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be an AbstractMapActivity, or this cast throws; every other
		// method reads its fields through host.
		host = (AbstractMapActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(tag, "onCreateView");
		setHasOptionsMenu(true);
		// A root view kept from an earlier creation is removed from its old parent before a new
		// one is inflated.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		rootView = inflater.inflate(R.layout.map_listview, container, false);
		noMarkersTip = (TextView) rootView
				.findViewById(R.id.map_listView_no_user_markers_tip);
		host.listView = (ListView) rootView.findViewById(R.id.map_listView);

		scrollListener = new ListViewScrollListener(host.switcherLayout);
		host.listView.setOnScrollListener(scrollListener);
		// Fills the list for the current location before the tip is evaluated, so the tip reflects
		// the loaded items.
		host.onLocationReady(host.locationHelper.getLocation(), null, null);
		updateTipVisibility();
		return rootView;
	}

	private ListViewScrollListener scrollListener;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.map_favorite_list_action_bar_sort_by_name:

			// Sort type 1 means sort by name; MapHelper.sortMarkers reads it back under the same
			// "maplist_sort_type" key.
			host.myPreferencesManager
					.saveIntPreferences("maplist_sort_type", 1);

			host.easyTracker
					.send(MapBuilder
							.createEvent("map list", "sort", "sort by name", null).build());
			refreshMarkers();
			return true;
		case R.id.map_favorite_list_action_bar_sort_by_distance:

			host.myPreferencesManager
					.saveIntPreferences("maplist_sort_type", 0);

			host.easyTracker
					.send(MapBuilder
							.createEvent("map list", "sort", "sort by distance", null)
							.build());
			refreshMarkers();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each host type keeps its own adapter, so each branch re-sorts host.mapItems with the newly
	 * saved sort type and skips a host whose adapter is still null.
	 */
	private void refreshMarkers() {
		
		if (host instanceof AttractionsRouteMapActivity)
		{			
			FavoriteRouteAdapter adapter = ((AttractionsRouteMapActivity) host).adapter;
			if (adapter != null) {
				adapter.setMarkers(host.mapDataFilter.sortMarkers(host.locationHelper.getLocation(), host.mapItems));
			}
		}
		if (host instanceof MapActivity)
		{
			MarkerListAdapter markersAdapter = ((MapActivity) host).markersAdapter;
			if (markersAdapter != null) {
				markersAdapter.setItems(host.mapDataFilter.sortMarkers(host.locationHelper.getLocation(), host.mapItems));
			}
		}
		if (host instanceof EasyMapActivity)
		{
			MarkerListAdapter markersAdapter = ((EasyMapActivity) host).markersAdapter;
			if (markersAdapter != null) {
				markersAdapter.setItems(host.mapDataFilter.sortMarkers(host.locationHelper.getLocation(), host.mapItems));
			}
		}
		host.getMapItems();
	}

	/**
	 * Redraws the rows of the host's adapter and the empty-list tip; refresh is its other name.
	 */
	public void refreshList() {
		// Does nothing before onCreateView has built the views.
		if (rootView == null) {
			return;
		}
		BaseAdapter adapter = host.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateTipVisibility();
	}

	public void refresh() {
		refreshList();
	}

	public void hideNoMarkersTip() {
		if (noMarkersTip != null) {
			noMarkersTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs rootView to be set, so it may only run after onCreateView has built the views. The tip
	 * shows when mapItems is null or empty; for a RouteMapActivity host the add button is also
	 * shown in the title color, and on Russian-language devices the tip text is replaced.
	 */
	public void updateTipVisibility() {
		LinearLayout tipLayout = (LinearLayout) rootView
				.findViewById(R.id.map_listview_tip_layout);
		Button addButton=(Button)rootView.findViewById(R.id.map_listview_add_button);
		if (host.mapItems == null || host.mapItems.size() <= 0) {
			tipLayout.setVisibility(View.VISIBLE);
			if (host instanceof RouteMapActivity)
			{
				addButton.setBackgroundColor(new ColorsManager(host).getTitleColor());
				addButton.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(new TipButtonClickListener(this));
				String locale = Locale.getDefault().getLanguage();
				if (locale.equals("ru"))
					noMarkersTip
							.setText("Здесь Вы можете добавлять точки к Вашему маршруту и выставлять порядок их обхода. Точки могут быть добавлены из каталога достопримечательностей или из Избранного. Если Вы хотите добавить свою точку (например по координатам), сначала добавьте ее в Избранное. Чтобы удалить добавленную точку, выполните длительное нажатие.");

			}
			
		} else {
			tipLayout.setVisibility(View.GONE);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Returns the switcher layout to zero margins so it is not left slid away when the list is
		// paused; scrollListener exists only once onCreateView has run.
		scrollListener.resetMargins();
	}

}
