/*
 * onCreate reads the search id and the trip kind, loads city and airline names from the main
 * database, and sets an empty adapter that shares cityCodes and airportCodes. onStart starts the
 * spice manager and sends the first request. showResults turns a parsed reply into rows, then
 * either ends the search or posts pollTask, which sends the next request after POLL_DELAY.
 * pollCount and searchOver are the shared state that ends this loop. onStop cancels a waiting poll
 * and stops the manager.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.AirlineNames;
import com.beldario.appid1400.database.FlightsCities;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.network.FlightsGetResultContributor;
import com.beldario.appid1400.network.FlightsGetResultRequest;
import com.beldario.appid1400.network.JsonSpiceService;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Results of the flight search "search_id" (extra of FlightsSearchActivity), cheapest first. The
 * screen asks the flight search server for the results every few seconds until the search is over
 * (see FlightsGetResultContributor) or the polls run out, and shows what it has after each reply.
 */
public class FlightsResultActivity extends SubActivity {

    /**
     * Pause between two requests for the results, and the most requests for one search.
     */
    static final long POLL_DELAY = 3000L;
    /**
     * With these values a search waits at most 19 pauses of 3 s between 20 requests, about a
     * minute plus the time the replies take.
     */
    static final int MAX_POLLS = 20;

    protected SpiceManager spiceManager;
    final String tag = "FlightsResultActivity";
    String searchId;
    boolean oneWayTrip;
    /**
     * Counts requests sent, not replies, and is never reset. Polls used before a stop therefore
     * still count after onStart resumes.
     */
    int pollCount;
    /**
     * Once true, requestResults sends nothing more for the life of this activity, even after a
     * later onStart.
     */
    boolean searchOver;
    final Handler handler = new Handler();
    /**
     * Posted by showResults and removed in onStop, so at most one poll waits at a time.
     */
    final Runnable pollTask = new Runnable() {

        @Override
        public void run() {

            requestResults();
        }
    };

    ListView listView;
    ProgressBar progressBar;
    TextView messageView;
    FlightsResultAdapter adapter;
    /**
     * City name to id and code to name (airport table); airline code to name (airport_name
     * table); airport name to the number that the offers carry in place of the airport.
     */
    HashMap<String, Integer> cityCodes = new HashMap<>();
    HashMap<String, String> cityNames = new HashMap<>();
    HashMap<String, String> airlineNames = new HashMap<>();
    /**
     * Grows across polls and never shrinks, so a number given to an airport keeps meaning the same
     * name in rows built earlier. The adapter holds this same map.
     */
    HashMap<String, Integer> airportCodes = new HashMap<>();

    public FlightsResultActivity() {
        // Built with the activity, so it exists before onStart starts it.
        spiceManager = new SpiceManager(JsonSpiceService.class);
    }

    final void requestResults() {

        if (searchId == null || searchOver) {
            return;
        }
        // Counted before sending: the 20th request makes pollCount 20, and its reply ends the
        // search whatever it holds.
        pollCount++;
        // No cache key and an always-expired duration make every poll go to the server rather than
        // return a cached reply.
        spiceManager.execute(new FlightsGetResultRequest(searchId), null, DurationInMillis.ALWAYS_EXPIRED,
                new FlightsResultCallback(this));
    }

    /**
     * The MyTaskGet path ("FlightsResultActivity"): the reply parsed by json-simple, or null.
     */
    public void onResultsLoaded(Object json) {

        FlightsGetResultContributor.List list = null;
        if (json != null) {
            try {
                // The json-simple value is written back to text and read again by Gson into the
                // typed parts. A shape Gson cannot map throws JsonParseException or a subclass of
                // it, and that counts as a failure.
                list = new Gson().fromJson(json.toString(), FlightsGetResultContributor.List.class);
            } catch (JsonParseException e) {
                Log.d(tag, "results are not a list of parts: " + json);
            }
        }
        if (list == null) {
            onResultsRequestFailed();
            return;
        }
        showResults(list);
    }

    void showResults(FlightsGetResultContributor.List list) {

        if (list == null) {
            onResultsRequestFailed();
            return;
        }
        // Airport names from all parts are collected first, so an offer in one part can use a name
        // that another part supplies.
        HashMap<String, String> airportNames = new HashMap<>();
        boolean last = false;
        for (FlightsGetResultContributor part : list) {
            if (part == null) {
                continue;
            }
            if (part.airports != null) {
                for (String code : part.airports.keySet()) {
                    FlightsGetResultContributor.Airport airport = part.airports.get(code);
                    if (airport != null && airport.name != null) {
                        airportNames.put(code, airport.name);
                    }
                }
            }
            // The search is over as soon as any part of the reply says it is the last.
            last = last || part.isLast();
        }

        ArrayList<HashMap<String, String>> offers = new ArrayList<>();
        for (FlightsGetResultContributor part : list) {
            if (part == null || part.proposals == null) {
                continue;
            }
            for (FlightsGetResultContributor.Proposal proposal : part.proposals) {
                HashMap<String, String> offer = offerItem(proposal, airportNames);
                if (offer != null) {
                    offers.add(offer);
                }
            }
        }
        Collections.sort(offers, new NumericMapComparator(this, "price"));
        Log.d(tag, "offers= " + offers.size() + ", poll " + pollCount + ", search over= " + last);
        // Each reply replaces the adapter's rows with all the offers built from it.
        adapter.setResults(offers);

        // Example: pollCount 20 with no last part still ends the search, and so does pollCount 7
        // with a last part.
        if (last || pollCount >= MAX_POLLS) {
            searchOver = true;
            progressBar.setVisibility(View.GONE);
            // The nothing-found message appears only at the end; empty replies before that keep
            // the progress bar showing.
            if (offers.isEmpty()) {
                showMessage(getString(R.string.easy_search_nothing_found));
            }
            easyTracker.send(MapBuilder.createEvent("flights", "result activity", "results", (long) offers.size()).build());
        } else {
            // The next request is scheduled only after a reply, so requests never overlap.
            handler.postDelayed(pollTask, POLL_DELAY);
        }
    }

    void onResultsRequestFailed() {

        // A failure ends the polling for good. The error message shows only when no rows are on
        // screen, so rows from an earlier reply stay visible without it.
        searchOver = true;
        progressBar.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            showMessage(getString(R.string.network_error));
        }
    }

    private void showMessage(String message) {

        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * One row of FlightsResultAdapter: price, currency, and per flight i (at most six, the way
     * there first) carrier name, departure date and time, arrival time, both airports as numbers of
     * airportCodes and the duration; hash_map_counter holds the number of flights. Null for an
     * offer without flights.
     */
    private HashMap<String, String> offerItem(FlightsGetResultContributor.Proposal proposal,
                                              HashMap<String, String> airportNames) {

        if (proposal == null || proposal.segments == null) {
            return null;
        }
        HashMap<String, String> item = new HashMap<>();
        item.put("price", proposal.price);
        item.put("currency", proposal.currency);
        int i = 0;
        // A one-way trip uses only the first segment. Math.min keeps an empty segment list at zero
        // ways, and such an offer returns null below.
        int ways = oneWayTrip ? Math.min(1, proposal.segments.size()) : proposal.segments.size();
        for (int s = 0; s < ways; s++) {
            FlightsGetResultContributor.Segment segment = proposal.segments.get(s);
            if (segment == null || segment.flights == null) {
                continue;
            }
            for (FlightsGetResultContributor.Flight flight : segment.flights) {
                // Null flights are skipped without using a slot, and once six flights are stored
                // the rest are dropped. Example: a round trip of 4 and 3 flights keeps all 4, then
                // the first 2 of the way back, with hash_map_counter 6.
                if (flight == null || i == 6) {
                    continue;
                }
                item.put("operating_carrier_name_" + i, airlineName(flight.operatingCarrier));
                item.put("departure_date_" + i, flight.departureDate);
                item.put("departure_" + i, flight.departureTime);
                item.put("departure_name_" + i, airportNumber(flight.departure, airportNames));
                item.put("arrival_" + i, flight.arrivalTime);
                item.put("arrival_name_" + i, airportNumber(flight.arrival, airportNames));
                item.put("duration_" + i, flight.duration);
                // i advances only for stored flights, so the keys run 0..i-1 without gaps.
                i++;
            }
        }
        if (i == 0) {
            return null;
        }
        item.put("hash_map_counter", String.valueOf(i));
        return item;
    }

    private String airlineName(String code) {

        if (code == null) {
            return null;
        }
        String name = airlineNames.get(code);
        // An airline missing from the airport_name table is shown by its code.
        return name != null ? name : code;
    }

    /**
     * The airport's name comes from the reply, else from the cities of the search, else it is the
     * code itself; each name gets its own number in airportCodes, which the adapter shows by name.
     */
    private String airportNumber(String code, HashMap<String, String> airportNames) {

        if (code == null) {
            return null;
        }
        String name = airportNames.get(code);
        if (name == null) {
            name = cityNames.get(code);
        }
        if (name == null) {
            name = code;
        }
        Integer number = airportCodes.get(name);
        if (number == null) {
            // Numbers follow the order of first appearance: the first new name gets 0, the next 1,
            // and so on, since the map only grows.
            number = airportCodes.size();
            airportCodes.put(name, number);
        }
        return number.toString();
    }

    private void loadNames() {

        FlightsCities cities = new FlightsCities(this, mainDbFileName);
        if (cities.isTableExistsWithoutCreating()) {
            SparseArray<HashMap<String, String>> rows = cities.select(new String[]{"id", "code", "name"});
            for (int i = 0; i < rows.size(); i++) {
                HashMap<String, String> row = rows.get(i);
                // Rows without a name are skipped; a non-numeric id still fills cityNames but not
                // cityCodes.
                if (row.get("name") == null) {
                    continue;
                }
                cityNames.put(row.get("code"), row.get("name"));
                try {
                    cityCodes.put(row.get("name"), Integer.valueOf(row.get("id")));
                } catch (NumberFormatException e) {
                    Log.d(tag, "airport id is not a number: " + row);
                }
            }
        }
        // Closed outside the check, so the table object is closed whether or not the table exists.
        cities.closeDatabase();

        AirlineNames airlines = new AirlineNames(this, mainDbFileName);
        if (airlines.isTableExistsWithoutCreating()) {
            SparseArray<HashMap<String, String>> rows = airlines.select(new String[]{"code", "name"});
            for (int i = 0; i < rows.size(); i++) {
                HashMap<String, String> row = rows.get(i);
                if (row.get("name") != null) {
                    airlineNames.put(row.get("code"), row.get("name"));
                }
            }
        }
        airlines.closeDatabase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.flights_result, null, false);
        mDrawer.addView(view, 0);

        easyTracker.send(MapBuilder.createEvent("flights", "result activity", "loads", null).build());

        listView = (ListView) findViewById(R.id.flights_result_listview);
        progressBar = (ProgressBar) findViewById(R.id.flights_result_loader);
        messageView = (TextView) findViewById(R.id.flights_result_message);

        searchId = getIntent().getStringExtra("search_id");
        oneWayTrip = getIntent().getBooleanExtra("is_this_one_way_trip", false);

        loadNames();
        // The adapter starts with no rows and holds the same name maps, so numbers that
        // airportNumber adds later are visible to it.
        adapter = new FlightsResultAdapter(this, new ArrayList<HashMap<String, String>>(), cityCodes, airportCodes);
        listView.setAdapter(adapter);

        // Without a search id the error shows at once, and requestResults never sends anything.
        if (searchId == null) {
            onResultsRequestFailed();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setActionBarTitle() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.flights_results));
        }
    }

    @Override
    public void onStart() {

        // start the spice manager, then go on asking for the results
        spiceManager.start(this);
        super.onStart();
        // Called after the manager has started; it does nothing when the search is over or has no
        // id.
        requestResults();
    }

    @Override
    public void onStop() {

        // a reply that comes after this is dropped; onStart asks again
        handler.removeCallbacks(pollTask);
        spiceManager.shouldStop();
        super.onStop();
    }
}
