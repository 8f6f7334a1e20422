package com.beldario.appid1400.network.city_changer;

import com.beldario.appid1400.flights.FlightsHttpClient;
import com.octo.android.robospice.f.a_2;

import retrofit.RestAdapter;

public class CityChangerService extends a_2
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
        return "http://mt.appserver.example";
    }


    @Override
    public void onCreate()
	{
        super.onCreate();
        addRetrofitInterface(CityChangerInterface.class);
    }

}
