/*
 * Relays the outcome of a RoboSpice request for flight results back to FlightsResultActivity,
 * logging each outcome under the activity's tag.
 */
package com.beldario.appid1400.flights;

import android.util.Log;

import com.beldario.appid1400.network.FlightsGetResultContributor;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public final class FlightsResultCallback implements RequestListener<FlightsGetResultContributor.List> {
	final FlightsResultActivity activity;
	
	public FlightsResultCallback(FlightsResultActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * onRequestSuccess passes the result list to the activity; onRequestFailure tells the activity
	 * the request failed.
	 */
	@Override
	public void onRequestSuccess(FlightsGetResultContributor.List city) {
		Log.d("FlightsResultActivity", "My Request success");
		// The list is handed over as received; how it is shown is left to showResults.
		activity.showResults(city);
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		Log.d("FlightsResultActivity", "My Request failed");
		// No exception details reach the activity; only the log records the failure.
		activity.onResultsRequestFailed();
	}
}
