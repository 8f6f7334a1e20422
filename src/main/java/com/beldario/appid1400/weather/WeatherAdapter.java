/*
 * Turns a list of TempRange values into list rows: row n shows the date n days after today, then
 * its high and low in both Celsius and Fahrenheit. Rows are built straight from the temps list;
 * getItem and getItemId give no per-row data.
 */
package com.beldario.appid1400.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeatherAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<TempRange> temps = null;
    /**
     * These view fields hold only the last row built; each getView call sets them again.
     */
    TextView dateView;
    TextView maxView;
    TextView minView;
    Calendar calendar=Calendar.getInstance();

    public WeatherAdapter(Context ctx,ArrayList<TempRange> temps) {
        this.temps = temps;
        this.context = ctx;
    }

    @Override public int getCount() {
        return temps.size();
    }

    /**
     * Returns null for every position; the row data is read from temps in getView instead.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View current = convertView;
        // A recycled row from the ListView is reused; a new one is inflated only when none is
        // offered.
        if (current == null) {
            current = inflater.inflate(R.layout.weather_adapter_item, null);
        }
        TempRange tempRange = temps.get(position);
        dateView = (TextView) current.findViewById(R.id.weather_adapter_date);
        // the row's date is today plus the row position in days
        calendar = Calendar.getInstance();
        // DAY_OF_YEAR addition rolls over months and years: position 2 on 31 December gives 2
        // January.
        calendar.add(Calendar.DAY_OF_YEAR,position);
        // Day and month names come in the device's default language, e.g. "Friday, 3 May".
        String day_of_week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        int day_of_month=calendar.get(Calendar.DAY_OF_MONTH);
        String month =calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        dateView.setText(day_of_week+", "+day_of_month+" "+month);
        maxView=(TextView) current.findViewById(R.id.weather_adapter_max);
        // For a maximum of 21 this shows "21°C | 69°F", the Fahrenheit value truncated by
        // TempRange.
        maxView.setText(tempRange.getMaxCelsius() + "\u00B0C" + " | " + tempRange.getMaxFahrenheit() + "\u00B0F");
        minView=(TextView) current.findViewById(R.id.weather_adapter_min);
        minView.setText(tempRange.getMinCelsius() + "\u00B0C" + " | " + tempRange.getMinFahrenheit() + "\u00B0F");
        return current;
    }
}
