/*
 * RoboSpice request that, when run by the spice service, calls the apps-relations endpoint with
 * the device's current language code and returns the raw Retrofit response without parsing it.
 */
package com.beldario.appid1400.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface>
{
    public CityChangerRequest()
	{
        super(Response.class, CityChangerInterface.class);
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().getAppsRelations(Locale.getDefault().getLanguage());
    }
}
