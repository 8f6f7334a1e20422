/*
 * RoboSpice service for the flight requests. Every Retrofit call goes through FlightsHttpClient to
 * SERVER_URL, and the results interface is registered when the service starts. The cache manager
 * holds only a string file persister, so text results can be cached and typed results such as the
 * flight results cannot.
 */
package com.beldario.appid1400.network;

import android.app.Application;

import com.beldario.appid1400.flights.FlightsHttpClient;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

/**
 * Spice service of the flight screens: the public IP lookup (a text request, cached as text) and
 * the flight results (FlightsGetResultInterface on the flight search server, never cached).
 */
public class JsonSpiceService extends RetrofitGsonSpiceService
{
    /**
     * The flight search server; FlightsSearchTask posts the search to it as well.
     */
    public static final String SERVER_URL = "http://api.flights.example";

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException
	{
        CacheManager cacheManager = new CacheManager();
        // This is the only persister, so results of other types have nothing to cache them.
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        return cacheManager;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder()
	{
        final RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Only the HTTP client is replaced. The builder's other settings from the base class stay
        // as they are.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

    @Override
    protected String getServerUrl()
	{
        return SERVER_URL;
    }

    @Override
    public void onCreate()
	{
        super.onCreate();
        // getService in FlightsGetResultRequest can only find its service through this
        // registration.
        addRetrofitInterface(FlightsGetResultInterface.class);
    }

}
