package com.beldario.appid1400.flights;

import android.util.Log;

import com.beldario.appid1400.network.FlightsGetResultContributor;

public final class FlightsResultCallback implements com.octo.android.robospice.e.a.c_2<FlightsGetResultContributor.List> {
	final FlightsResultActivity activity;
	
	public FlightsResultCallback(FlightsResultActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The overload taking the result list passes it to the activity; the one taking the exception
	 * tells the activity the request failed.
	 */
	@Override
	public void a(FlightsGetResultContributor.List city) {
		Log.d("FlightsResultActivity", "My Request success");
		activity.showResults(city);
	}

	@Override
	public void a(com.octo.android.robospice.c.a.e_2 spiceException) {
		Log.d("FlightsResultActivity", "My Request failed");
		activity.onResultsRequestFailed();
	}
}
