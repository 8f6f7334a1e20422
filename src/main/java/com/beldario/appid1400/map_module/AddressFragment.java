/*
 * Drives the address tab: it builds the search form, searches the guide's database tables offline,
 * runs a chain of three remote sources online, and fills the results list from whichever one
 * answers. Offline, control goes through searchOffline, then loadAddressesFromTable or
 * loadAllAddresses, and ends in showNoResults when nothing is found. Online, it runs searchOnline,
 * onAddressResult, searchYandex, onYandexResult, searchBing and onBingResult, and each step moves
 * on only when the one before gave no rows. The shared query field is read afresh at each step,
 * and the widgets set in onCreateView must exist before any result callback touches them.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.AddressTable;
import com.beldario.appid1400.database.AddressVirtualTable;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.map_module.model.MapPoint;
import com.beldario.appid1400.network.address_search.BingResultParser;
import com.beldario.appid1400.network.address_search.YandexResultParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Address tab of SearchActivity. Offline, it searches the address list of the main database
 * (AddressSearchTask); online, it asks the guide's address search, then the Yandex geocoder, then
 * the Bing geocoder, each only when the one before found nothing. A picked address goes back to
 * the caller through the list adapters. Its listeners are
 * OfflineCheckClickListener, OnlineCheckClickListener, HideKeyboardOnDoneListener,
 * AddressFocusListener, AddressTextWatcher, SearchOnlineClickListener, NoResultsCancelListener.
 */
public class AddressFragment extends Fragment {

	/**
	 * The online sources, asked in this order; each URL ends where the encoded query goes.
	 */
	static final String ADDRESS_SEARCH_URL = Settings.API_URL + "/api.php?action=searchAddress&lang=%s&appId=%s&query=";
	/**
	 * Both geocoder URLs are complete once formatted, and only the URL-encoded query is appended;
	 * the Yandex one also takes the language code from getGeocoderLanguage.
	 */
	static final String YANDEX_GEOCODER_URL = "http://geocode-maps.yandex.ru/1.x/?format=json&results=10&lang=%s&geocode=";
	static final String BING_GEOCODER_URL = "http://dev.virtualearth.net/REST/v1/Locations?o=json&maxResults=10&q=";
	/**
	 * Rows taken from a local table for one query.
	 */
	static final String LIMIT = "50";

	/**
	 * Log tag for every message of this fragment.
	 */
	final String tag = "AddressSearchFragment";
	SearchActivity activity;
	View view;
	EasyTracker tracker;
	CheckBox onlineCheck, offlineCheck;
	EditText addressEdit;
	/**
	 * The text of the address field, kept by AddressTextWatcher.
	 */
	String query = "";
	TextView hintView;
	ProgressBar loader;
	ListView resultsList;
	/**
	 * Created with the fragment, so the focus listener can call it before any search has run.
	 */
	SearchHelper searchHelper = new SearchHelper();
	AlertDialog noResultsDialog;

	/**
	 * Shows the earlier picks (user points) while the address field is empty.
	 */
	class SearchHelper {
		/**
		 * Returns early when the field already has text, so the saved list never replaces results
		 * for a typed query. It takes up to 50 rows with user_point 1, newest id first, and when
		 * there are none the current adapter is kept.
		 */
		void onSearchFieldFocused() {
			if (activity == null || resultsList == null || !addressEdit.getText().toString().equals("")) {
				return;
			}
			UserTable table = new UserTable(activity);
			SparseArray<HashMap<String, String>> saved = table.select(new String[] { "name", "latitude", "longitude", "server_id" },
					"user_point=?", new String[] { "1" }, null, null, "id DESC", LIMIT);
			table.closeDatabase();
			if (saved.size() > 0) {
				resultsList.setAdapter(new SavedSearchAdapter(activity, saved, activity.locationHelper));
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// The cast fails with ClassCastException if the host is not a SearchActivity; the rest of
		// the fragment relies on its locationHelper and mainDbFileName.
		this.activity = (SearchActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		// One load event is reported each time a view is created.
		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("search", "address search", "loads", null).build());

		// The view is kept between calls, so it is first detached from its old parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		try {
			// A fresh view is inflated on each call. If inflation throws, the older view survives
			// and is wired again below; if the very first inflation fails, null is returned.
			view = inflater.inflate(R.layout.search_address, container, false);
		} catch (InflateException e) {
			// keep the previously created view
		}
		if (view != null) {
			// A new view starts with an empty query to match its empty field.
			query = "";
			LinearLayout toolbar = (LinearLayout) view.findViewById(R.id.search_address_toolbar);
			toolbar.setBackgroundColor(new ColorsManager(activity).getTitleColor());
			loader = (ProgressBar) view.findViewById(R.id.search_address_loader);
			hintView = (TextView) view.findViewById(R.id.search_address_hint);
			resultsList = (ListView) view.findViewById(R.id.search_address_listview);

			// The address list of the guide works without a network, so offline is checked first.
			offlineCheck = (CheckBox) view.findViewById(R.id.search_address_offline);
			onlineCheck = (CheckBox) view.findViewById(R.id.search_address_online);
			// Offline is checked and set on lavender, while online is unchecked and set on white,
			// so the background colour marks the active mode.
			offlineCheck.setChecked(true);
			offlineCheck.setBackgroundColor(getResources().getColor(R.color.Lavender));
			onlineCheck.setChecked(false);
			onlineCheck.setBackgroundColor(Color.WHITE);
			offlineCheck.setOnClickListener(new OfflineCheckClickListener(this));
			onlineCheck.setOnClickListener(new OnlineCheckClickListener(this));

			addressEdit = (EditText) view.findViewById(R.id.search_address_edit_text);
			// The focus listener shows the saved points through searchHelper when the empty field
			// gains focus.
			addressEdit.setOnEditorActionListener(new HideKeyboardOnDoneListener(this));
			addressEdit.setOnFocusChangeListener(new AddressFocusListener(this));
			addressEdit.addTextChangedListener(new AddressTextWatcher(this));
		}
		return view;
	}

	/**
	 * Searches the address list of the main database in the background.
	 */
	void searchOffline() {
		new AddressSearchTask(this).execute();
	}

	/**
	 * Asks the guide's address search first; its answer arrives in onAddressResult.
	 */
	void searchOnline() {
		// An empty query sends nothing, so the online chain never starts on a blank field.
		if (query.length() == 0) {
			return;
		}
		// Example: with language en and query "main st", the URL ends in
		// lang=en&appId=<id>&query=main+st.
		String url = String.format(ADDRESS_SEARCH_URL, Locale.getDefault().getLanguage(), new Settings().getAppId(activity)) + encode(query);
		new MyTaskGet(activity, "AddressSearchFragment", loader).execute(url);
	}

	private void searchYandex() {
		// This reads query at call time, so it searches the field's current text, which may differ
		// from the text the first request used.
		new MyTaskGet(activity, "AddressSearchFragment_Yandex", loader).execute(String.format(YANDEX_GEOCODER_URL, getGeocoderLanguage()) + encode(query));
	}

	private void searchBing() {
		new MyTaskGet(activity, "AddressSearchFragment_Bing", loader).execute(BING_GEOCODER_URL + encode(query));
	}

	/**
	 * Full-text search of the address list: every word of the query as a prefix. Runs in the
	 * background.
	 */
	SparseArray<HashMap<String, String>> loadAddressesFromTable(AddressVirtualTable table) {
		// A query made only of spaces or removed characters gives an empty match, and no rows are
		// returned without touching the table.
		String match = toMatchQuery(query);
		if (match.equals("")) {
			return new SparseArray<HashMap<String, String>>();
		}
		return table.select(new String[] { "name", "msa_address", "latitude", "longitude", "server_id" },
				"addr_search_virtual MATCH ?", new String[] { match }, null, null, null, LIMIT);
	}

	/**
	 * For databases without the full-text table: the plain address list found by part of the name
	 * or address, or, without that list, the addresses of the guide's points. Runs in the
	 * background.
	 */
	SparseArray<HashMap<String, String>> loadAllAddresses() {
		// Both patterns are tried on name and address; for example, "park" gives "%park%" and
		// "%Park%".
		String[] like = toLikeArguments(query);
		SparseArray<HashMap<String, String>> result;
		AddressTable addressTable = new AddressTable(activity, activity.mainDbFileName);
		// The table is checked without creating it, so a database lacking it is left unchanged.
		// Each table is closed on every path before returning.
		if (addressTable.isTableExistsWithoutCreating()) {
			result = addressTable.select(new String[] { "name", "msa_address", "latitude", "longitude", "server_id" },
					"name LIKE ? OR name LIKE ? OR msa_address LIKE ? OR msa_address LIKE ?",
					new String[] { like[0], like[1], like[0], like[1] }, null, null, null, LIMIT);
			addressTable.closeDatabase();
			return result;
		}
		addressTable.closeDatabase();
		MarkersTable markersTable = new MarkersTable(activity, activity.mainDbFileName);
		// Marker rows carry address instead of msa_address and have no server_id, so callers get a
		// different set of keys from this branch.
		result = markersTable.select(new String[] { "name", "address", "latitude", "longitude" },
				"address LIKE ? OR address LIKE ?", like, null, null, null, LIMIT);
		markersTable.closeDatabase();
		return result;
	}

	/**
	 * Nothing found offline: says so and offers the online search once per shown dialog.
	 */
	void showNoResults() {
		// The list is cleared first so that old results do not stay under the not-found hint.
		resultsList.setAdapter(null);
		showHint(R.string.easy_search_nothing_found);
		// Repeated empty searches while the dialog is open keep that dialog instead of stacking
		// another.
		if (noResultsDialog != null && noResultsDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.search_address_not_found_offline));
		builder.setPositiveButton(getString(R.string.search_address_search_online), new SearchOnlineClickListener(this));
		builder.setNegativeButton(getString(R.string.default_cancel), new NoResultsCancelListener(this));
		noResultsDialog = builder.show();
	}

	/**
	 * Answer of the guide's address search: a JSON array of {name, address, latitude, longitude}.
	 * errorType 0 is an answer, 1 an unreadable one, 2 no connection to the guide's server. Without
	 * results, whatever the reason, the Yandex geocoder (another server) is asked next.
	 */
	public void onAddressResult(Object json, int errorType) {
		// Returns when no view was ever created, since the widgets used below would still be null.
		if (view == null) {
			return;
		}
		SparseArray<HashMap<String, String>> rows = readAddressRows(json);
		// A failed request, an unreadable answer and an empty one all land here alike, so
		// errorType is only logged.
		if (rows.size() == 0) {
			Log.d(tag, "no address from the guide's server, error type " + errorType);
			searchYandex();
			return;
		}
		hintView.setVisibility(View.GONE);
		// The rows are ordered by MapHelper.sortMarkers against the current location before they
		// reach the adapter.
		MarkerItem[] items = new MapHelper(new MyPreferencesManager(activity)).sortMarkers(activity.locationHelper.getCurrentLocation(), rows);
		resultsList.setAdapter(new SearchByAddressAdapter(activity, items));
	}

	/**
	 * Answer of the Yandex geocoder, null when the request failed. Without results the Bing
	 * geocoder is asked next.
	 */
	public void onYandexResult(String json) {
		if (view == null) {
			return;
		}
		ArrayList<MapPoint> points = new YandexResultParser().parseYandexAddress(json);
		// A null list from the parser and an empty one are both treated as no result.
		if (points == null || points.size() == 0) {
			searchBing();
			return;
		}
		showGeocoderResults(points, "Yandex");
	}

	/**
	 * Answer of the Bing geocoder, null when the request failed; the last online source.
	 */
	public void onBingResult(String json) {
		if (view == null) {
			return;
		}
		ArrayList<MapPoint> points = new BingResultParser().parseBingAddress(json);
		if (points == null || points.size() == 0) {
			resultsList.setAdapter(null);
			// A null answer means the request failed, so the network error is shown; a readable
			// answer without points shows the not-found hint.
			showHint(json == null ? R.string.network_error : R.string.easy_search_nothing_found);
			return;
		}
		showGeocoderResults(points, "Bing");
	}

	private void showGeocoderResults(ArrayList<MapPoint> points, String label) {
		hintView.setVisibility(View.GONE);
		resultsList.setAdapter(new GeocoderAddressAdapter(activity, points, query, label, activity.locationHelper));
	}

	private void showHint(int textId) {
		hintView.setText(textId);
		hintView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows of the guide's answer with a name, an address and a readable position; others are
	 * skipped.
	 */
	private SparseArray<HashMap<String, String>> readAddressRows(Object json) {
		SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
		// Anything other than a list, null included, gives no rows.
		if (!(json instanceof List)) {
			return rows;
		}
		for (Object entry : (List<?>) json) {
			if (!(entry instanceof Map)) {
				continue;
			}
			Map<?, ?> object = (Map<?, ?>) entry;
			Object latitude = object.get("latitude");
			Object longitude = object.get("longitude");
			Object address = object.get("address");
			Object name = object.get("name");
			// A missing name is allowed and falls back to the address, but a missing position or
			// address drops the entry.
			if (latitude == null || longitude == null || address == null) {
				continue;
			}
			try {
				// The values are parsed only as a test, and the original strings are stored.
				// Example: latitude "abc" throws and the entry is skipped, while "55.7" is kept as
				// text.
				Float.valueOf(latitude.toString());
				Float.valueOf(longitude.toString());
			} catch (NumberFormatException e) {
				continue;
			}
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", name == null ? address.toString() : name.toString());
			row.put("address", address.toString());
			row.put("latitude", latitude.toString());
			row.put("longitude", longitude.toString());
			// Keys run 0, 1, 2 and so on in order, since the next key is always the current size.
			rows.put(rows.size(), row);
		}
		return rows;
	}

	private static String encode(String text) {
		try {
			// UTF-8 is supported on every Java platform, so the fallback to raw text is not
			// expected to run. Spaces become plus signs, so "a b" gives "a+b".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The geocoder answers in Russian, Ukrainian, Belarusian, Turkish or English.
	 */
	private static String getGeocoderLanguage() {
		// Example: a device set to German reports "de", which has no case here, so it gets en_US.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("ru")) {
			return "ru_RU";
		} else if (language.equals("uk")) {
			return "uk_UA";
		} else if (language.equals("be")) {
			return "be_BY";
		} else if (language.equals("tr")) {
			return "tr_TR";
		}
		return "en_US";
	}

	/**
	 * "%query%" as typed and with its first letter capitalised.
	 */
	private static String[] toLikeArguments(String text) {
		// An empty text leaves both patterns as "%%", which matches any non-null value.
		String capitalized = text;
		if (!text.equals("")) {
			capitalized = text.substring(0, 1).toUpperCase() + text.substring(1);
		}
		return new String[] { "%" + text + "%", "%" + capitalized + "%" };
	}

	/**
	 * Full-text query of prefixes: "old tow" gives "old* tow*". Characters with a meaning in the
	 * query syntax are dropped.
	 */
	private static String toMatchQuery(String text) {
		StringBuilder match = new StringBuilder();
		// Splitting on runs of whitespace yields an empty first word when the text has leading
		// spaces. The empty check below drops it, along with words made only of removed
		// characters.
		for (String word : text.split("\\s+")) {
			// Removes quotes, stars, colons, parentheses, carets, apostrophes and hyphens; for
			// example, "  a-b (x)" becomes "ab* x*".
			String clean = word.replaceAll("[\"*:()^'\\-]", "");
			if (clean.equals("")) {
				continue;
			}
			if (match.length() > 0) {
				match.append(' ');
			}
			match.append(clean).append('*');
		}
		return match.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the activity react to the pause, and is skipped if the fragment was never attached.
		if (activity != null)
			activity.onFragmentPaused();
	}
}
