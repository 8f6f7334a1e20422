/*
 * Renders flight search results, one row per map, each row holding up to six segment blocks. A row
 * map carries price and currency, a segment count under "hash_map_counter", and per-segment values
 * under keys suffixed with the segment index, such as departure_date_0 or duration_1. getView
 * looks up every row view into instance fields and hides all blocks. It then walks the segments
 * from last to first, showing each block and filling it through the index-to-view accessors, which
 * read those fields. Airport names come from a reverse lookup in airportCodes, and the title lists
 * the distinct carrier names.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlightsResultAdapter extends BaseAdapter {

	Context context;

	TextView priceView;
	TextView priceValueView;
	TextView titleView;
	/**
	 * setResults ignores null, so this list only changes when a non-null list is passed in.
	 */
	ArrayList<HashMap<String, String>> results;
	/**
	 * Maps airport display names to numeric codes; getView searches it by value to turn a code
	 * string back into a name.
	 */
	HashMap<String, Integer> airportCodes;
	HashMap<String, Integer> cityCodes;
	/**
	 * Shared across rows and reset with setTime for each parsed departure date.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * Per-segment views for blocks 1 to 6. Like the other view fields, they are overwritten on
	 * every getView call and read by the index accessors, so they only describe the row being
	 * bound.
	 */
	TextView departureDateView1; 
	TextView departureDateView2;
	TextView departureDateView3;
	TextView departureDateView4; 
	TextView departureDateView5; 
	TextView departureDateView6;

	TextView departureTimeView1;
	TextView departureTimeView2;
	TextView departureTimeView3;
	TextView departureTimeView4;
	TextView departureTimeView5;
	TextView departureTimeView6;

	TextView departureNameView1; 
	TextView departureNameView2;
	TextView departureNameView3;
	TextView departureNameView4; 
	TextView departureNameView5; 
	TextView departureNameView6;

	TextView arrivalTimeView1;
	TextView arrivalTimeView2;
	TextView arrivalTimeView3;
	TextView arrivalTimeView4;
	TextView arrivalTimeView5;
	TextView arrivalTimeView6;

	TextView arrivalNameView1; 
	TextView arrivalNameView2;
	TextView arrivalNameView3;
	TextView arrivalNameView4; 
	TextView arrivalNameView5; 
	TextView arrivalNameView6;

	TextView durationView1; 
	TextView durationView2;
	TextView durationView3;
	TextView durationView4; 
	TextView durationView5; 
	TextView durationView6;

	LinearLayout block1;
	LinearLayout block2;
	LinearLayout block3;
	LinearLayout block4;
	LinearLayout block5;
	LinearLayout block6;
	
	final String tag = "FlightsResultAdapter";
	/**
	 * Background color for the price view, read once from ColorsManager in the constructor.
	 */
	int titleColor;

    public FlightsResultAdapter(Context context, ArrayList<HashMap<String, String>> results, HashMap<String, Integer> cityCodes, HashMap<String, Integer> airportCodes) {
        super();
        this.context = context;
        ColorsManager colorsManager = new ColorsManager(this.context);
		titleColor = colorsManager.getTitleColor();
		this.results = results;
		this.cityCodes = cityCodes;
		this.airportCodes = airportCodes;
    }
 
    /**
     * Maps segment index 0 to 5 onto departure date views 1 to 6; any other index, including -1,
     * falls back to the first view. It returns whatever getView last stored, so it must only run
     * after getView has looked up the current row.
     */
    private TextView departureDateView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = departureDateView1;
                 break;
        case 1:  dateView = departureDateView2;
                 break;
        case 2:  dateView = departureDateView3;
                 break;
        case 3:  dateView = departureDateView4;
                 break;
        case 4:  dateView = departureDateView5;
                 break;
        case 5:  dateView = departureDateView6;
                 break;
        default: dateView = departureDateView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Same index mapping as departureDateView, with out-of-range indices falling back to the first
     * view, for departure times.
     */
    private TextView departureTimeView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = departureTimeView1;
                 break;
        case 1:  dateView = departureTimeView2;
                 break;
        case 2:  dateView = departureTimeView3;
                 break;
        case 3:  dateView = departureTimeView4;
                 break;
        case 4:  dateView = departureTimeView5;
                 break;
        case 5:  dateView = departureTimeView6;
                 break;
        default: dateView = departureTimeView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Same index mapping, for the departure airport name views.
     */
    private TextView departureNameView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = departureNameView1;
                 break;
        case 1:  dateView = departureNameView2;
                 break;
        case 2:  dateView = departureNameView3;
                 break;
        case 3:  dateView = departureNameView4;
                 break;
        case 4:  dateView = departureNameView5;
                 break;
        case 5:  dateView = departureNameView6;
                 break;
        default: dateView = departureNameView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Same index mapping, for the arrival time views.
     */
    private TextView arrivalTimeView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = arrivalTimeView1;
                 break;
        case 1:  dateView = arrivalTimeView2;
                 break;
        case 2:  dateView = arrivalTimeView3;
                 break;
        case 3:  dateView = arrivalTimeView4;
                 break;
        case 4:  dateView = arrivalTimeView5;
                 break;
        case 5:  dateView = arrivalTimeView6;
                 break;
        default: dateView = arrivalTimeView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Same index mapping, for the arrival airport name views.
     */
    private TextView arrivalNameView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = arrivalNameView1;
                 break;
        case 1:  dateView = arrivalNameView2;
                 break;
        case 2:  dateView = arrivalNameView3;
                 break;
        case 3:  dateView = arrivalNameView4;
                 break;
        case 4:  dateView = arrivalNameView5;
                 break;
        case 5:  dateView = arrivalNameView6;
                 break;
        default: dateView = arrivalNameView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Same index mapping, for the duration views.
     */
    private TextView durationView(int i) {
    	TextView dateView;
    	switch (i) {
        case 0:  dateView = durationView1;
                 break;
        case 1:  dateView = durationView2;
                 break;
        case 2:  dateView = durationView3;
                 break;
        case 3:  dateView = durationView4;
                 break;
        case 4:  dateView = durationView5;
                 break;
        case 5:  dateView = durationView6;
                 break;
        default: dateView = durationView1;
                 break;
    	}
    	return dateView;
    }
    
    /**
     * Turns a minute count into hours:minutes with two-digit minutes: "135" gives 2:15 and "5"
     * gives 0:05. Null, empty or non-numeric input yields 0:00, because the parse error is
     * swallowed and the default is kept.
     */
    private String formatDuration(String originalValue) {
    	String result = "0:00";
    	if (originalValue != null && !originalValue.equals("")) {
    		try {
    			int value = Integer.valueOf(originalValue);
    			String minutes = String.valueOf(value % 60);
    			if (minutes.length() == 1) {
    				minutes = "0" + minutes;
    			}
    			String hours = String.valueOf(value / 60);
    			result = hours + ":" + minutes;
    		}
    		catch (Exception e) {}
    	}
    	return result;
    }
    
    /**
     * Hides all six blocks so that a recycled row does not keep blocks shown for an earlier result
     * with more segments.
     */
    private void hideBlocks() {
    	block1.setVisibility(View.GONE);
    	block2.setVisibility(View.GONE);
    	block3.setVisibility(View.GONE);
    	block4.setVisibility(View.GONE);
    	block5.setVisibility(View.GONE);
    	block6.setVisibility(View.GONE);
    }
    
    /**
     * Shows the block for segment index 0 to 5; any other index, including -1, changes nothing.
     */
    private void showBlock(int i) {
    	switch (i) {
        case 0:  block1.setVisibility(View.VISIBLE);
                 break;
        case 1:  block2.setVisibility(View.VISIBLE);
                 break;
        case 2:  block3.setVisibility(View.VISIBLE);
                 break;
        case 3:  block4.setVisibility(View.VISIBLE);
                 break;
        case 4:  block5.setVisibility(View.VISIBLE);
                 break;
        case 5:  block6.setVisibility(View.VISIBLE);
                 break;
    	}
    }

	/**
	 * Null is ignored and the current rows stay; otherwise the list is told to redraw with the new
	 * data.
	 */
	protected void setResults(ArrayList<HashMap<String, String>> results) {
		if (results != null) {
			this.results = results;
			notifyDataSetChanged();
			Log.d(tag, "new array size= " + this.results.size());
		}
	}

	@Override
	public int getCount() {
		return this.results.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is, so every view must be looked up again below. Inflating
		// against parent without attaching lets the list apply its layout params.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.flights_result_item, parent, false);
		}
		// These fields are reassigned for this row before any accessor, hideBlocks or showBlock
		// call reads them.
		this.priceValueView = (TextView) convertView.findViewById(R.id.flights_result_item_price_value);
		this.titleView = (TextView) convertView.findViewById(R.id.flights_result_item_title);
		this.priceView = (TextView) convertView.findViewById(R.id.flights_result_item_price);
		this.priceView.setBackgroundColor(this.titleColor);
		
		this.departureDateView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_1);
		this.departureDateView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_2);
		this.departureDateView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_3);
		this.departureDateView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_4);
		this.departureDateView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_5);
		this.departureDateView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_6);
		
		this.arrivalTimeView1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_1);
		this.arrivalTimeView2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_2);
		this.arrivalTimeView3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_3);
		this.arrivalTimeView4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_4);
		this.arrivalTimeView5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_5);
		this.arrivalTimeView6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_6);
		
		this.arrivalNameView1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_1);
		this.arrivalNameView2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_2);
		this.arrivalNameView3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_3);
		this.arrivalNameView4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_4);
		this.arrivalNameView5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_5);
		this.arrivalNameView6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_6);
		
		this.departureTimeView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_1);
		this.departureTimeView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_2);
		this.departureTimeView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_3);
		this.departureTimeView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_4);
		this.departureTimeView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_5);
		this.departureTimeView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_6);
		
		this.departureNameView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_1);
		this.departureNameView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_2);
		this.departureNameView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_3);
		this.departureNameView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_4);
		this.departureNameView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_5);
		this.departureNameView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_6);
		
		this.durationView1 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_1);
		this.durationView2 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_2);
		this.durationView3 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_3);
		this.durationView4 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_4);
		this.durationView5 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_5);
		this.durationView6 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_6);
		
		this.block1 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_1);
		this.block2 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_2);
		this.block3 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_3);
		this.block4 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_4);
		this.block5 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_5);
		this.block6 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_6);
		
		HashMap<String, String> item = this.results.get(position);
		// Price text is "price CURRENCY", so 120 and usd give "120 USD". If either is missing, the
		// text is cleared so a recycled row shows no earlier price.
		if (item.get("price") != null && item.get("currency") != null) {
			this.priceValueView.setText(item.get("price") + " " + item.get("currency").toUpperCase());
		}
		else {
			this.priceValueView.setText("");
		}
		
		// Must follow the block lookups above: it hides this row's blocks before only the used
		// ones are shown again.
		hideBlocks();
		// An absent or empty counter leaves every block hidden and the title untouched.
		if (item.get("hash_map_counter") != null) {
			String countString = item.get("hash_map_counter");
			if (!countString.equals("")) {
				String titleString = "";
				// A non-numeric counter makes parseInt throw NumberFormatException, which is not
				// caught here.
				int numberOfItems = Integer.parseInt(countString);
				// Walks from the last segment to the first and one step further: a counter of 2
				// gives i = 1, 0 and finally -1. At -1 showBlock does nothing and every key ends
				// in _-1, so only such keys, if present, would be written into the first block's
				// views.
				while (numberOfItems != -1) {
					int i = numberOfItems - 1;
					showBlock(i);
					// Carrier names are joined with ", " and skipped when the title already
					// contains them as a substring, so a carrier flying several segments appears
					// once.
					if (item.get("operating_carrier_name_" + i) != null && titleString.contains(item.get("operating_carrier_name_" + i)) == false) {
						if (titleString.equals("")) {
							titleString = item.get("operating_carrier_name_" + i);
						}
						else {
							titleString = titleString + ", " + item.get("operating_carrier_name_" + i);
						}
					}
					if (item.get("departure_date_" + i) != null) {
						Date date = null;
						try {
							String dateString = item.get("departure_date_" + i);
							String cityName = "";
							Set set = cityCodes.entrySet();
							Iterator iterator = set.iterator();
							while(iterator.hasNext()) {
								Map.Entry mentry = (Map.Entry)iterator.next();
								cityName = mentry.getValue().toString().equals(dateString) ? (String) mentry.getKey() : cityName;
							}
							// Dates are expected as yyyy-MM-dd; an unparseable date leaves date
							// null and the view unchanged.
							SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							date = format1.parse(dateString);
						}
						catch (ParseException e) {}
						if (date != null) {
							calendar.setTime(date);
							String rawMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
							// Shown as the day number, a space and the short month name in the
							// default locale, such as "7 Mar" in English.
							departureDateView(i).setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + rawMonth);
						}
					}
					if (item.get("departure_" + i) != null) {
						departureTimeView(i).setText(item.get("departure_" + i));
					}
					if (item.get("departure_name_" + i) != null) {
						// Reverse lookup: the name is the key whose numeric value, as a string,
						// equals the code. With several matches the last in map iteration order
						// wins, and no match gives an empty name.
						String airportNumber = item.get("departure_name_" + i);
						String cityName = "";
						Set set = airportCodes.entrySet();
						Iterator iterator = set.iterator();
						while(iterator.hasNext()) {
							Map.Entry mentry = (Map.Entry)iterator.next();
							cityName = mentry.getValue().toString().equals(airportNumber) ? (String) mentry.getKey() : cityName;
						}
						departureNameView(i).setText(cityName);
					}
					if (item.get("arrival_" + i) != null) {
						arrivalTimeView(i).setText(item.get("arrival_" + i));
					}
					if (item.get("arrival_name_" + i) != null) {
						// Same reverse lookup, for the arrival airport.
						String airportNumber = item.get("arrival_name_" + i);
						String cityName = "";
						Set set = airportCodes.entrySet();
						Iterator iterator = set.iterator();
						while(iterator.hasNext()) {
							Map.Entry mentry = (Map.Entry)iterator.next();
							cityName = mentry.getValue().toString().equals(airportNumber) ? (String) mentry.getKey() : cityName;
						}
						arrivalNameView(i).setText(cityName);
					}
					if (item.get("duration_" + i) != null) {
						// Durations arrive in minutes and are shown as hours:minutes.
						durationView(i).setText(formatDuration(item.get("duration_" + i)));
					}
					numberOfItems--;
				}
				// Segments are visited from last to first, so carrier A on segment 0 and carrier B
				// on segment 1 give "B, A".
				titleView.setText(titleString);
			}
		}
		return convertView;
	}
}
