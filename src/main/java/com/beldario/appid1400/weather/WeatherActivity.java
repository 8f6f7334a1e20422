/*
 * Builds one TempRange per day from the "maxTemps" and "minTemps" string array extras and lists
 * them through WeatherAdapter.
 */
package com.beldario.appid1400.weather;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.SubActivity;

import java.util.ArrayList;

public class WeatherActivity extends SubActivity {
    ArrayList<TempRange> dayTemps = new ArrayList<>();
    @Override public void setActionBarTitle() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather);
        String[] maxTemps = getIntent().getExtras().getStringArray("maxTemps");
        String[] minTemps = getIntent().getExtras().getStringArray("minTemps");
        // If either array is missing, no adapter is set and the list stays empty.
        if(maxTemps!=null&&minTemps!=null) {
            // Arrays pair by index and the loop runs over maxTemps, so minTemps needs at least as
            // many entries.
            for (int i = 0; i < maxTemps.length; i++) {
                TempRange day = new TempRange(maxTemps[i], minTemps[i]);
                dayTemps.add(day);
            }
            ListView list = (ListView) findViewById(R.id.listView);
            list.setAdapter(new WeatherAdapter(this,dayTemps));
        }
    }
}
