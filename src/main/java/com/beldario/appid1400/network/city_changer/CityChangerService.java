/*
 * RoboSpice service that builds the Retrofit adapter for the city-changer endpoint. It swaps in
 * FlightsHttpClient as the HTTP client and registers CityChangerInterface in onCreate, after
 * super, so CityChangerRequest can reach it through getService().
 */
package com.beldario.appid1400.network.city_changer;

import com.beldario.appid1400.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService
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
