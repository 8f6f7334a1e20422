/*
 * Builds a signed flight search request and starts a FlightsSearchTask with it. Parameters,
 * passenger counts and one or two route segments go into TreeMaps, so keys stay in alphabetical
 * order. The signature is the MD5 hex of a fixed token followed by every value in that order,
 * joined by colons. It is added after hashing, then the map is copied into a JSONObject for the
 * task.
 */
package com.beldario.appid1400.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1400.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.json.simple.JSONObject;

public class FlightsRequestHelper {
	
	Context context;
	String userIp;
	final String tag = "FlightsHelper";
	
	public FlightsRequestHelper(Context context, String userIp) {
		super();
		this.context = context;
		this.userIp = userIp;
	}
	
	 /**
	  * Returns the MD5 of s as 32 lowercase hex digits. Signum 1 makes BigInteger treat the digest
	  * as unsigned, and toString(16) drops leading zeros, which the loop pads back; a digest
	  * starting with byte 0x0a yields 31 digits before padding.
	  */
	 private String md5(String s) {  
	        MessageDigest digest = null;  
	        try {  
	            digest = java.security.MessageDigest.getInstance("MD5");  
	        } catch (NoSuchAlgorithmException e) {  
	            System.out.println("Exception while encrypting to md5");  
	            e.printStackTrace();  
	        }    
	        digest.update(s.getBytes(), 0, s.length());  
	        String hash = new BigInteger(1, digest.digest()).toString(16);  
	        while ( hash.length() < 32 ) hash = "0" + hash;  
	        return hash;  
	    }  
	 
	 protected void sendSearchRequest(String from, String to, String departureDate, String returnDate, String travelClass, String adultsCount, String childrenCount, String infantsCount, ProgressBar progressBar) {
		Map<String, Object> request = new TreeMap<String, Object>();
		request.put("marker", "YOUR_PARTNER_MARKER");
		request.put("host", "flights-app.example");
		request.put("user_ip",userIp);
		Locale deviceLanguage = Locale.getDefault();
		request.put("locale", deviceLanguage.getLanguage());
		// A class equal to the localized economy string is sent as "Y"; any other value becomes
		// "C".
		if (travelClass.equals(context.getResources().getString(R.string.economy))) {
			request.put("trip_class", "Y");
		}
		else {
			request.put("trip_class", "C");
		}
		Map<String,String> passengers = new TreeMap<String,String>();
		passengers.put("adults", adultsCount);
		passengers.put("children", childrenCount);
		passengers.put("infants", infantsCount);
		
		request.put("passengers", passengers);
		
		List<Map<String, String>> segments = new ArrayList<Map<String, String>>();
		Map<String, String> segmentFrom = new TreeMap<String, String>();
		segmentFrom.put("origin", from);
		segmentFrom.put("destination", to);
		segmentFrom.put("date", departureDate);
		segments.add(segmentFrom);
		// A null returnDate means a one-way trip with only the outbound segment; otherwise the
		// return segment swaps origin and destination.
		if (returnDate != null) {
			Map<String, String> segmentTo = new TreeMap<String, String>();
			segmentTo.put("origin", to);
			segmentTo.put("destination", from);
			segmentTo.put("date", returnDate);
			segments.add(segmentTo);
		}
		request.put("segments", segments);

		
		Log.d(tag, "request= " + request);
		//make md5-hash
		ArrayList<String> signatureItems = new ArrayList<String>();
		// Every map is a TreeMap, so values come out in key order: host, locale, marker,
		// passengers (adults, children, infants), segments (date, destination, origin each),
		// trip_class, user_ip.
		for (Map.Entry<String, Object> entry : request.entrySet()){
			if (entry.getKey().equals("passengers")) {
				for (Map.Entry<String, String> pairs : passengers.entrySet()) {
			        signatureItems.add(pairs.getValue());
			    }
			}
			else if (entry.getKey().equals("segments")) {
				for (int i = 0; i < segments.size(); i++) {
					for (Map.Entry<String, String> pairs : segments.get(i).entrySet()) {
				        signatureItems.add(pairs.getValue());
				    }
					
				}
			}
			else {
				signatureItems.add(entry.getValue().toString());
			}
			
		}
		
		String signatureFinish = "";
		for (String item : signatureItems) {
			// The token is prefixed once, before the first value, giving
			// token:host:locale:...:user_ip.
			if (signatureFinish.equals("")) {
				signatureFinish = "YOUR_API_TOKEN" + ":" + item;
			}
			else {
				signatureFinish = signatureFinish + ":" + item;
			}
		}
		String md5 = md5(signatureFinish);
		// Added after hashing so the signature does not cover itself.
		request.put("signature", md5);
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.putAll(request);
		Log.d(tag, "jsonObject= " + jsonObject);
		FlightsSearchTask send = new FlightsSearchTask(context, tag, jsonObject, progressBar);
		send.execute();
	}
}
