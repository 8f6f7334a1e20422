/*
 * onCreate inflates the screen into mDrawer and sends list taps to chooseCity and every edit of
 * the search field to loadCities. It then loads the full list with an empty filter. loadCities
 * replaces cities with a fresh query and sets a new adapter over it, so the positions of the list
 * and the keys of cities stay in step. chooseCity reads the tapped city from that same array and
 * ends the screen with it.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.FlightsCities;
import com.beldario.appid1400.helper.SubActivity;

import java.util.HashMap;

/**
 * Lists the cities of the flight search (the airport table of the main database) by name, narrowed
 * by the text typed above the list (part of the name, or the start of the code). A tap returns the
 * city to FlightsSearchActivity as the extras "city_name" and "city_code".
 */
public class FlightsCityChooserActivity extends SubActivity {

    ListView listView;
    EditText searchView;
    /**
     * Starts empty, so a tap before the first load finds nothing; each loadCities call replaces
     * it.
     */
    SparseArray<HashMap<String, String>> cities = new SparseArray<>();

    final void loadCities(String filter) {

        // Trimming makes a filter of spaces alone show every city.
        String text = filter.trim();
        FlightsCities table = new FlightsCities(this, mainDbFileName);
        // A missing table gives an empty list instead of a query on it.
        if (table.isTableExistsWithoutCreating()) {
            String[] columns = new String[]{"name", "code"};
            if (text.equals("")) {
                cities = table.select(columns, null, null, "name ASC");
            } else {
                // Example: the text "ber" matches any name containing "ber" and any code starting
                // with "ber". Both kinds of match come sorted by name.
                cities = table.select(columns, "name LIKE ? OR code LIKE ?",
                        new String[]{"%" + text + "%", text + "%"}, "name ASC");
            }
        } else {
            cities = new SparseArray<>();
        }
        // The database is closed before the adapter is built, since the rows are already held in
        // cities.
        table.closeDatabase();
        listView.setAdapter(new CityChooserAdapter(this, cities));
    }

    final void chooseCity(int position) {

        HashMap<String, String> city = cities.get(position);
        // When there is no entry at that position, the tap is ignored and the screen stays open.
        if (city == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("city_name", city.get("name"));
        data.putExtra("city_code", city.get("code"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.flights_city_chooser, null, false);
        mDrawer.addView(view, 0);

        listView = (ListView) findViewById(R.id.flights_city_chooser_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                chooseCity(position);
            }
        });

        searchView = (EditText) findViewById(R.id.flights_city_chooser_search);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each change runs a new database query and rebuilds the adapter.
                loadCities(s.toString());
            }
        });

        loadCities("");
    }

    @Override
    public void setActionBarTitle() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.flights_choose_city));
        }
    }
}
