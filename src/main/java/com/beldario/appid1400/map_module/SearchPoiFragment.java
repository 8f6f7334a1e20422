/*
 * Searches the main database by name for map markers and map categories, and reruns the search on
 * every change to the text. Outside the "routing" master type, an empty query shows the full
 * category list through loadItems. Any other query runs an AsyncTask that reads up to 250 matching
 * markers, orders them with MapHelper and puts up to two matching categories in front of them. It
 * shows the result in a SearchPoiAdapter only if the text has not changed meanwhile. onAttach must
 * run before onCreateView, because the host SearchActivity supplies the database name, the master
 * type and the location.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class SearchPoiFragment extends Fragment {
	ListView listView;
	EditText searchEdit;
	ProgressBar loader;
	TextView hintView;
	LinearLayout toolbar;
	SearchActivity activity;
	/**
	 * Kept across onCreateView calls, so the view built earlier can be reused when a new inflation
	 * fails.
	 */
	View view;
	EasyTracker tracker;

	final String tag = "SearchPoiFragment";

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// The host must be a SearchActivity; otherwise this cast throws ClassCastException.
		this.activity = (SearchActivity) activity;
	}

	final void search(final String query) {
		// This reduces to: the query is empty and masterType is not "routing". In routing mode an
		// empty query takes the search branch instead.
		if (query.equals("") && (activity.masterType == null || (activity.masterType != null && !activity.masterType.equals("routing")))) {
			loadItems();
		}
		else {
			AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> task = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {

				@Override
				protected void onPreExecute() {
					Log.d(tag, "Loader is VISIBLE 1");
					loader.setVisibility(View.VISIBLE);
					Log.d(tag, "Loader is VISIBLE 2");
				}

				protected SparseArray<HashMap<String, String>> searchInBackground(Void... params) {
					Log.d(tag, "Start search");
					String lowerQuery = query.toLowerCase();
					String newQuery = "";
					// The two patterns cover the all-lower-case text and the same text with a
					// capital first letter, so "PARK" searches for "%park%" and "%Park%". An empty
					// query leaves both patterns at "%%", which matches any name.
					if (!lowerQuery.equals("")) {
						newQuery = lowerQuery.substring(0, 1).toUpperCase() + lowerQuery.substring(1);
						Log.d(tag, "newQuery= " + newQuery);
					}
					Log.d(tag, "Start search markers");
					MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
					SparseArray<HashMap<String, String>> result = table.select(new String[] { "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id" }
																					, "name LIKE ? OR name LIKE ?"
																					, new String[] { "%" + lowerQuery + "%", "%" + newQuery + "%" }
																					, null
																					, null
																					, null
																					, "250");
					table.closeDatabase();
					
					MyPreferencesManager pm = new MyPreferencesManager(activity);
					MapHelper mHelper = new MapHelper(pm);
					// MarkerItem pairs each marker's row map with a distance that MapHelper
					// computes from the current location; the order is whatever sortMarkers
					// returns.
					MarkerItem[] markerArr = mHelper.sortMarkers(activity.locationHelper.getCurrentLocation(), result);
					
					Log.d(tag, "Start search categories");
					SparseArray<HashMap<String, String>> categories = new SparseArray<HashMap<String, String>>();
					MapList mapList = new MapList(activity, activity.mainDbFileName);
					// Categories are searched only outside routing mode and only when the MapList
					// table exists, and at most 2 are taken, so a routing search returns markers
					// alone.
					if (mapList.isTableExists() && (activity.masterType == null || (activity.masterType != null && !activity.masterType.equals("routing")))) {
						categories = mapList.select(new String[] { "map_name", "map_id" }, "map_name LIKE ? OR map_name LIKE ?", new String[] { "%" + lowerQuery + "%", "%" + newQuery + "%" }, null, null, null, "2");
					}
					mapList.closeDatabase();
					int catCount = categories.size();
					// found categories come first, the sorted markers follow them
					for (int i = 0; i < markerArr.length; i++) {
						HashMap<String, String> markerMap = markerArr[i].data;
						// The distance is stored as text because every value in a row map is a
						// String.
						markerMap.put("distance", "" + markerArr[i].distance);
						// Marker keys start at catCount, so they follow the categories without
						// overwriting them. With 2 categories, markers take keys 2, 3 and so
						// on; with none, 0, 1 and so on.
						categories.append(catCount + i, markerMap);
					}
					return categories;
				}

				@Override
				protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
					showResults(result);
				}

				protected void showResults(SparseArray<HashMap<String, String>> result) {
					// The loader is hidden even when the result is then discarded as outdated.
					loader.setVisibility(View.GONE);
					// A search for text that has changed since is outdated and leaves the list as it is.
					if (!query.equals(searchEdit.getText().toString()))
						return;
					
					Log.d(tag, "result.size()= " + result.size());
					
					// When nothing matches, the list is cleared rather than left showing older
					// rows.
					if (result.size() > 0) {
						SearchPoiAdapter adapter = new SearchPoiAdapter(activity, result);
						listView.setAdapter(adapter);
					}
					else
						listView.setAdapter(null);
				}

				@Override
			    protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
					return searchInBackground(params);
				}

			};
			// executeOnExecutor exists from API 11. With the thread pool, searches from several
			// keystrokes can run at once; only the one for the current text sets the list.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
			    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
			}
			else
				task.execute();

			// Reached only in routing mode. The category list appears at once, and when the
			// background search finishes while the text is still empty, its result replaces that
			// list.
			if (query.equals(""))
				loadItems();
		}
	}

	/**
	 * When the MapList table exists, its categories are shown sorted by name. Otherwise main-menu
	 * entries of type "map" are shown through MenuCategoryAdapter.
	 */
	final private void loadItems() {
		// Each branch closes its database right after select, and its adapter receives the
		// SparseArray that has already been read.
		MapList table = new MapList(activity, activity.mainDbFileName);
		if (table.isTableExists()) {
			SparseArray<HashMap<String, String>> result = table.select(new String[] { "map_id", "map_name" }, "map_name ASC");
			MapCategoryAdapter adapter = new MapCategoryAdapter(activity, result);
			table.closeDatabase();
			listView.setAdapter(adapter);
		}
		else {
			MainMenu table1 = new MainMenu(activity, activity.mainDbFileName);
			SparseArray<HashMap<String, String>> result = table1.select(new String[] { "title", "button_id" }, "type=?", new String[] { "map" }, "title ASC");
			MenuCategoryAdapter adapter = new MenuCategoryAdapter(activity, result);
			table1.closeDatabase();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("search", "poi search", "loads", null).build());

		// A reused view may still sit in its former parent. It is detached first because a view
		// can have only one parent.
		if (view != null) {
    		ViewGroup parent = (ViewGroup)view.getParent();
    		if (parent != null) {
    			parent.removeView(view);
    		}
        }
    	// If inflation fails, the earlier view is kept; if there is no earlier view, the method
    	// returns null.
    	try {
			view = inflater.inflate(R.layout.search_poi, container, false);
		} catch (InflateException e) {
			// keep the previously created view
		}
        if (view != null) {
			searchEdit = (EditText)view.findViewById(R.id.search_poi_edit_text);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			            handled = true;
			        }
			        return handled;
				}
			});
			searchEdit.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Analytics gets a "start search" event at one character and the typed text
					// itself at four. Every change, deletions included, starts a new search.
					if (s.length() == 4) {
						tracker.send(MapBuilder.createEvent("search", "poi search by name", s.toString(), null).build());
					}
					if (s.length() == 1) {
						tracker.send(MapBuilder.createEvent("search", "poi search by name", "start search", null).build());
					}
					search(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
	        });

			listView = (ListView)view.findViewById(R.id.search_poi_listview);
			hintView = (TextView)view.findViewById(R.id.search_poi_hint);
			loader = (ProgressBar)view.findViewById(R.id.search_poi_loader);
			toolbar = (LinearLayout)view.findViewById(R.id.search_poi_toolbar);
			ColorsManager cm = new ColorsManager(activity);
			toolbar.setBackgroundColor(cm.getTitleColor());

			// In routing mode the fragment opens with search(""), which shows the category list
			// and then all the markers found; otherwise it shows only the category list.
			if (activity.masterType != null && activity.masterType.equals("routing"))
				search("");
			else
				loadItems();
		}
        return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells the host SearchActivity that the fragment has paused; activity is null if onAttach
		// never ran.
		if (activity != null)
			activity.onFragmentPaused();
	}
}
