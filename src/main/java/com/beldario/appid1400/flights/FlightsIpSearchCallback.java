/*
 * Listens for the address request that comes before a flight search. Failures and unparsable
 * replies ask FlightsSearchActivity for a new request while retriesLeft lasts. A parsed reply
 * resets the count and goes to onIpSearchResponse.
 */
package com.beldario.appid1400.flights;

import android.util.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

final class FlightsIpSearchCallback implements RequestListener<String> {
	final FlightsSearchActivity activity;
	int retriesLeft = 3;
	
	FlightsIpSearchCallback(FlightsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		Log.d("FlightsSearchActivity", "Request fail");
		if (retriesLeft != 0) {
			activity.requestIpThenSearch();
			retriesLeft--;
		} else {
			// Once the retries are spent, the activity gets null and so hears of the failure. A
			// null reply string, by contrast, reports nothing at all.
			activity.onIpSearchResponse(null);
		}
	}

	@Override
	public void onRequestSuccess(String recieved) {
		Log.d("FlightsSearchActivity", "Request success");
		JSONParser parser = new JSONParser();
		if (recieved != null) {
			try {
				Object recievedParsed = parser.parse(recieved);
				retriesLeft = 3;
				activity.onIpSearchResponse(recievedParsed);
			}
			catch (ParseException e) {
				// A reply that does not parse spends a retry, as a failed request does.
				onRequestFailure(null);
			}
		}
	}
}
