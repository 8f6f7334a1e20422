/*
 * Runs the search chain and owns the state every task shares: the results list they append to, the
 * loading flag, a waiting query and the geocode flag. Each step ends by calling back here on the
 * UI thread, through onMapsLoaded, onMarkersLoaded, setLoading(false) or notifyLoaded. Each
 * callback starts only the next task, so the steps run one after another. A query typed during a
 * chain waits in pendingQuery and starts when the current step finishes. Static helpers build the
 * LIKE and full-text arguments for the table lookups. selectResult records a tapped row in
 * EasySearchHistoryTable before the activity shows it.
 */
package com.beldario.appid1400.map_module.easymap;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.AddressTable;
import com.beldario.appid1400.database.AddressVirtualTable;
import com.beldario.appid1400.database.EasySearchHistoryTable;
import com.beldario.appid1400.database.EasySearchTable;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.MarkersVirtualTable;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.map_module.model.MapPointDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Search of the easy map's toolbar. A query runs as a chain of background steps, each appending
 * to results: map names (SearchMapsTask), markers (SearchMarkersTask), addresses
 * (SearchAddressesTask), then, when online and the query is longer than three letters, the online
 * geocoder (ParseGeocoderTask). An empty query shows the history (LoadHistoryTask). The finished
 * list is saved to EasySearchTable (SaveResultsTask), so the map can show it, and drawn into the
 * activity's results container, one row per result (ResultClickListener selects it).
 */
public class SearchResultsController {
    /**
     * Log tag, shared with the tasks' log calls.
     */
    final String tag = "EasyMapActivity";
    /**
     * Rows taken from each local table for one query.
     */
    static final String LIMIT = "20";

    /**
     * Gives the tasks the database file name, preferences, toolbar state and results container.
     */
    EasyMapActivity activity;
    /**
     * Filled by the tasks in chain order and cleared only by search; SaveResultsTask reads it on a
     * background thread.
     */
    ArrayList<MapPointDetail> results = new ArrayList<MapPointDetail>();
    int sdkLevel = Build.VERSION.SDK_INT;

    /**
     * The query whose chain is running or was the last to finish.
     */
    String query = "";
    /**
     * The newest query typed while a chain was running; it starts when that chain ends.
     */
    String pendingQuery;
    /**
     * True from search until notifyLoaded, including the geocoder request and the save; while it
     * is true, search only records pendingQuery.
     */
    boolean loading;
    /**
     * Set when the local steps of the running chain found that the geocoder is to be asked next.
     */
    boolean geocodeNeeded;

    public SearchResultsController(EasyMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a search for the text of the search field. Only one chain runs at a time, so results
     * of an older query never mix into a newer one.
     */
    void search(String text) {
        // Trimmed, so a field holding only spaces counts as empty and shows the history.
        String newQuery = text.trim();
        if (loading) {
            // Only the latest text is kept: an earlier waiting query is overwritten.
            pendingQuery = newQuery;
            return;
        }
        query = newQuery;
        // Cleared before the first task starts, so each chain begins with an empty list.
        results.clear();
        geocodeNeeded = false;
        // Sets the flag and draws the loader row over the still empty list.
        setLoading(true);
        if (newQuery.equals("")) {
            new LoadHistoryTask(this).execute(new Void[0]);
        } else {
            new SearchMapsTask(this, newQuery).execute(new Void[0]);
        }
    }

    void onMapsLoaded(String query) {
        new SearchMarkersTask(this, query).execute(new Void[0]);
    }

    /**
     * Markers are in; the addresses follow. The geocoder is asked after them, for queries of more
     * than three letters and only with a network.
     */
    void onMarkersLoaded(String query) {
        // Example: "Lyon" (4 letters) while online sets the flag, but "Bar" (3 letters) never
        // does.
        geocodeNeeded = query.length() > 3 && isOnline();
        new SearchAddressesTask(this, query).execute(new Void[0]);
    }

    /**
     * With true, shows the loader in the results container. With false, one step of the chain
     * has ended: a query typed meanwhile starts now, the geocoder is asked if the local steps
     * asked for it, else the list is saved and then drawn (notifyLoaded).
     */
    void setLoading(boolean isLoading) {
        if (isLoading) {
            loading = true;
            showRows(true);
            return;
        }
        // A waiting query takes priority over geocoding or saving; the new search's clear drops
        // the unfinished results.
        if (pendingQuery != null) {
            String next = pendingQuery;
            pendingQuery = null;
            // Cleared before calling search, which would otherwise just park the query again.
            loading = false;
            search(next);
            return;
        }
        if (geocodeNeeded) {
            // Reset first, so the setLoading(false) that ParseGeocoderTask sends later falls
            // through to save.
            geocodeNeeded = false;
            // The local results are shown while the geocoder answers.
            showRows(true);
            requestGeocoder(query);
            return;
        }
        // Last step of a chain; the save keeps loading true until notifyLoaded.
        save(false);
    }

    /**
     * Called when the list is saved without a refresh: the search has ended and the list is
     * drawn, unless a newer query is waiting.
     */
    void notifyLoaded() {
        // Cleared before the waiting query is started, because search returns early while loading.
        loading = false;
        if (pendingQuery != null) {
            String next = pendingQuery;
            pendingQuery = null;
            search(next);
            return;
        }
        // Draws the final list with no loader; an empty list for a non-empty query shows the
        // nothing-found row.
        showRows(false);
    }

    /**
     * Replaces the saved list with the current results. With refresh the activity then shows
     * them on the map (onMarkersSaved); otherwise the list is drawn. The saving task reads the
     * results in the background, so no search may change them until it ends: it counts as
     * loading.
     */
    void save(boolean refresh) {
        // Set before the task starts so that no search can touch results while the task reads
        // them.
        loading = true;
        EasySearchTable table = new EasySearchTable(activity);
        // Old rows are deleted on the calling thread before the task inserts the new ones.
        table.delete();
        table.closeDatabase();
        new SaveResultsTask(this, refresh).execute(new Void[0]);
    }

    /**
     * Answer of the geocoder (MyTaskGet "EasyMapActivity_Yandex" / "EasyMapActivity_Bing"):
     * provider 0 Yandex, 1 Bing; null when the request failed.
     */
    public void onGeocodeResult(String json, int provider) {
        Log.d(tag, "geocoder answered, provider= " + provider);
        // Parsing runs in the background; when it completes, setLoading(false) saves the list
        // because geocodeNeeded was already cleared.
        new ParseGeocoderTask(this, json, provider).execute(new Void[0]);
    }

    /**
     * Asks the Yandex geocoder for the query, near the saved map centre when there is one.
     */
    final void requestGeocoder(String query) {
        String encoded;
        try {
            // Example: "rue de Rivoli" becomes "rue+de+Rivoli". UTF-8 is required on every Java
            // platform, so the fallback to the raw query is not expected to run.
            encoded = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = query;
        }
        StringBuilder url = new StringBuilder("http://geocode-maps.yandex.ru/1.x/?format=json&results=10&lang=");
        url.append(getGeocoderLanguage()).append("&geocode=").append(encoded);
        MyPreferencesManager preferences = new MyPreferencesManager(activity);
        String centerLatitude = preferences.loadStringPreferences("latitude_center");
        String centerLongitude = preferences.loadStringPreferences("longitude_center");
        if (!centerLatitude.equals("") && !centerLongitude.equals("")) {
            // Longitude is appended before latitude, and only when both were saved.
            url.append("&ll=").append(centerLongitude).append(",").append(centerLatitude).append("&spn=1.0,1.0");
        }
        // The tag matches the one onGeocodeResult lists for a Yandex answer, which arrives with
        // provider 0.
        new MyTaskGet(activity, "EasyMapActivity_Yandex").execute(url.toString());
    }

    /**
     * The geocoder answers in Russian, Ukrainian, Belarusian, Turkish or English.
     */
    private String getGeocoderLanguage() {
        // Example: a German device gets en_US, while a Ukrainian one gets uk_UA.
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

    private boolean isOnline() {
        // Without a connectivity service the device counts as offline, so no geocoder request is
        // made.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Full-text search of the markers (languages whose words the index splits): every word of the
     * query as a prefix.
     */
    SparseArray loadVirtualMarkers(String query, MarkersVirtualTable table) {
        String match = toMatchQuery(query);
        // Example: a query of only "***" cleans to "" and returns no rows instead of running an
        // empty MATCH.
        if (match.equals("")) {
            return new SparseArray();
        }
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "markers_virtual MATCH ?",
                new String[]{match}, null, null, null, LIMIT);
    }

    /**
     * Markers of the full-text table found by part of their name, for languages the index does
     * not split into words.
     */
    static SparseArray loadLocalizedMarkers(String query, MarkersVirtualTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "name LIKE ? OR name LIKE ?",
                toLikeArguments(query), null, null, null, LIMIT);
    }

    /**
     * Markers found by part of their name, for databases without the full-text table.
     */
    static SparseArray loadMarkersFromTable(String query, MarkersTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "name LIKE ? OR name LIKE ?",
                toLikeArguments(query), null, null, null, LIMIT);
    }

    /**
     * Full-text search of the address list: every word of the query as a prefix.
     */
    static SparseArray loadAddressesFromTable(String query, AddressVirtualTable table) {
        String match = toMatchQuery(query);
        if (match.equals("")) {
            return new SparseArray();
        }
        return table.select(new String[]{"name", "msa_address", "latitude", "longitude", "server_id"},
                "addr_search_virtual MATCH ?", new String[]{match}, null, null, null, LIMIT);
    }

    /**
     * Address list found by part of the name or address, for databases without the full-text
     * table; none when the database has no address list.
     */
    SparseArray searchAddresses(String query) {
        SparseArray addresses = new SparseArray();
        AddressTable table = new AddressTable(activity, activity.mainDbFileName);
        if (table.isTableExistsWithoutCreating()) {
            // like[0] is as typed and like[1] is capitalised; each is tried against both name and
            // msa_address.
            String[] like = toLikeArguments(query);
            addresses = table.select(new String[]{"name", "msa_address", "latitude", "longitude", "server_id"},
                    "name LIKE ? OR name LIKE ? OR msa_address LIKE ? OR msa_address LIKE ?",
                    new String[]{like[0], like[1], like[0], like[1]}, null, null, null, LIMIT);
        }
        table.closeDatabase();
        return addresses;
    }

    /**
     * "%query%" as typed and with its first letter capitalised.
     */
    static String[] toLikeArguments(String query) {
        String capitalized = query;
        if (!query.equals("")) {
            // Example: "paris" gives "%paris%" and "%Paris%", and "" gives "%%" twice.
            capitalized = query.substring(0, 1).toUpperCase() + query.substring(1);
        }
        return new String[]{"%" + query + "%", "%" + capitalized + "%"};
    }

    /**
     * Full-text query of prefixes: "old tow" gives "old* tow*". Characters with a meaning in the
     * query syntax are dropped.
     */
    static String toMatchQuery(String query) {
        StringBuilder match = new StringBuilder();
        for (String word : query.split("\\s+")) {
            // Removes quotes, asterisks, colons, brackets, carets, apostrophes and hyphens;
            // "o'neil" becomes "oneil".
            String clean = word.replaceAll("[\"*:()^'\\-]", "");
            if (clean.equals("")) {
                continue;
            }
            if (match.length() > 0) {
                match.append(' ');
            }
            // Example: "st-john road" gives "stjohn* road*".
            match.append(clean).append('*');
        }
        return match.toString();
    }

    /**
     * A tapped row: remembered in the search history, then shown by the activity, which leaves
     * search mode.
     */
    void selectResult(String name, String address, String serverId, String mapId, String latitude, String longitude) {
        // History is written on the UI thread before the activity moves to the place.
        saveToHistory(name, address, serverId, mapId, latitude, longitude);
        // Values arrive as text from the row's listener; null or unparsable text gives 0.
        double pointLatitude = parseCoordinate(latitude);
        double pointLongitude = parseCoordinate(longitude);
        activity.showSearchResult(name, address, serverId, mapId, pointLatitude, pointLongitude);
    }

    /**
     * Keeps one history row per result: an earlier row of the same result is replaced, so the
     * newest comes first in the history.
     */
    private void saveToHistory(String name, String address, String serverId, String mapId, String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("name", orEmpty(name));
        values.put("address", orEmpty(address));
        values.put("server_id", orEmpty(serverId));
        values.put("latitude", orEmpty(latitude));
        values.put("longitude", orEmpty(longitude));
        values.put("map_id", orEmpty(mapId));
        EasySearchHistoryTable table = new EasySearchHistoryTable(activity);
        // Matches on name, server id and map id, with nulls written as empty strings in the same
        // form the insert stores, so a repeated tap finds the earlier row.
        table.delete("name=? AND server_id=? AND map_id=?", new String[]{orEmpty(name), orEmpty(serverId), orEmpty(mapId)});
        table.insert(values);
        table.closeDatabase();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static double parseCoordinate(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Draws the results into the activity's container while search mode is on: one row each, a
     * loader row while loading, a "nothing found" row for a query without results.
     */
    private void showRows(boolean withLoader) {
        // Nothing is drawn while the toolbar is missing or hidden, but results still build up.
        if (activity.searchToolbar == null || activity.searchToolbar.searchHidden) {
            return;
        }
        // The container is rebuilt from scratch on every call.
        activity.resultsContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < results.size(); i++) {
            MapPointDetail point = results.get(i);
            View row = inflater.inflate(R.layout.easy_search_item, activity.resultsContainer, false);
            TextView titleView = (TextView) row.findViewById(R.id.easy_search_item_title);
            TextView subtitleView = (TextView) row.findViewById(R.id.easy_search_item_subtitle);
            ImageView iconView = (ImageView) row.findViewById(R.id.easy_search_item_icon);
            titleView.setText(point.getName());
            String subtitle = point.getAddress();
            // The subtitle is hidden when it repeats the name, as with addresses whose name fell
            // back to msa_address.
            if (subtitle != null && !subtitle.equals("") && !subtitle.equals(point.getName())) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // A map (category) has an id and no position; everything else is a place.
            boolean isMap = point.getMapId() != null && !point.getMapId().equals("")
                    && point.getLatitude() == 0 && point.getLongitude() == 0;
            if (isMap) {
                iconView.setImageResource(R.drawable.ic_map_grey600_24dp);
            } else if (point.isFavorite()) {
                iconView.setImageResource(R.drawable.ic_map_point_favorite);
            } else {
                iconView.setImageResource(R.drawable.ic_map_point);
            }
            // Coordinates are passed as text, so 48.85 becomes "48.85" and 0 becomes "0.0".
            row.setOnClickListener(new ResultClickListener(this, point.getName(), point.getAddress(),
                    point.getServerId(), point.getMapId(), String.valueOf(point.getLatitude()),
                    String.valueOf(point.getLongitude())));
            activity.resultsContainer.addView(row);
        }
        if (withLoader) {
            activity.resultsContainer.addView(new ProgressBar(activity));
        } else if (results.size() == 0 && !query.equals("")) {
            TextView nothingFound = new TextView(activity);
            // 16 dp converted to pixels, e.g. 32 px at density 2.0.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            nothingFound.setPadding(padding, padding, padding, padding);
            nothingFound.setText(R.string.easy_search_nothing_found);
            activity.resultsContainer.addView(nothingFound);
        }
        // Hidden when no row was added, e.g. an empty history with no loader.
        activity.resultsContainer.setVisibility(activity.resultsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
