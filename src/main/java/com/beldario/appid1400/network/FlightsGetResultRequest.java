package com.beldario.appid1400.network;

import com.octo.android.robospice.e.c.a_2;

/**
 * Asks the flight search server for the results of the search searchId that have arrived since
 * the previous request.
 */
public class FlightsGetResultRequest extends a_2<FlightsGetResultContributor.List, FlightsGetResultInterface>
{
	String searchId;

	public FlightsGetResultRequest(String searchId)
	{
		super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
		this.searchId = searchId;
	}

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork()
	{
        return getService().getResults(searchId);
    }
}
