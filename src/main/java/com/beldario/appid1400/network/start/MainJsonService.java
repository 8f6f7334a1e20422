package com.beldario.appid1400.network.start;

import com.beldario.appid1400.flights.FlightsHttpClient;
import com.octo.android.robospice.f.a_2;

import retrofit.RestAdapter;

public class MainJsonService extends a_2
{
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder()
	{
        final RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

    @Override
    protected String getServerUrl()
	{
        return "http://api.mt.appserver.example";
    }

    @Override
    public void onCreate()
	{
        super.onCreate();
        addRetrofitInterface(MainJsonInterface.class);
    }

}
