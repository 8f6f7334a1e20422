/*
 * Wraps the results call as a RoboSpice request so it runs through the spice service and not on
 * the caller's thread.
 */
package com.beldario.appid1400.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Asks the flight search server for the results of the search searchId that have arrived since
 * the previous request.
 */
public class FlightsGetResultRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List, FlightsGetResultInterface>
{
	String searchId;

	public FlightsGetResultRequest(String searchId)
	{
		// The first class is the result type and the second is the Retrofit interface that
		// getService returns.
		super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
		this.searchId = searchId;
	}

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork()
	{
        return getService().getResults(searchId);
    }
}
