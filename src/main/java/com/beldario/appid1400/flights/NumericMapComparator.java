/*
 * Orders result maps in ascending order by the numeric value stored under one key.
 */
package com.beldario.appid1400.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class NumericMapComparator implements Comparator {
	
	final FlightsResultActivity activity;
	private final String sortKey;

    public NumericMapComparator(FlightsResultActivity activity, String sortKey) {
    	this.activity = activity;
        this.sortKey = sortKey;
    }

    /**
     * Parses both values with a comma accepted as the decimal separator, so "1,5" counts as 1.5. A
     * missing or empty value counts as 0 and sorts first. An unparseable value counts as 1000000
     * and sorts after ordinary values below that. Returns -1, 0 or 1.
     */
    public int compareValues(Map<String, String> arg0, Map<String, String> arg1) {
    	String arg0Value = null;
    	double value1 = 0;
    	if (arg0.get(sortKey) == null || arg0.get(sortKey).equals("")) {
    	}
    	else {
    		try {
    			arg0Value = arg0.get(sortKey);
    			arg0Value = arg0Value.replace(",", ".");
    			value1 = Double.parseDouble(arg0Value);
    		}
			catch (NumberFormatException e) {
				Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= " + arg0Value);
				value1 = 1000000;
			}
    	}
    	String arg1Value = null;
    	double value2 = 0;
    	if (arg1.get(sortKey) == null || arg1.get(sortKey).equals("")) {
    		
    	}
    	else {
    		try {
        		arg1Value = arg1.get(sortKey);
    			arg1Value = arg1Value.replace(",", ".");
        		value2 = Double.parseDouble(arg1Value);
    		}
    		catch (NumberFormatException e) {
    			Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= " + arg1Value);
    			value2 = 1000000;
    		}
    	}
        return value1>value2 ? 1 : (value1<value2 ? -1 : 0);
    }

	@Override
	public int compare(Object arg0, Object arg1) {
		// Unchecked casts: both arguments must be Map<String, String>, or a ClassCastException is
		// thrown.
		return compareValues((Map<String, String>) arg0, (Map<String, String>) arg1);
	}
}
