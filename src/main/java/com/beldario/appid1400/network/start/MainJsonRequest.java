/*
 * RoboSpice request that asks the main JSON endpoint for the getMainMenu action, using the device
 * language and the app id given to the constructor.
 */
package com.beldario.appid1400.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface>
{
	String appId;
	
	public MainJsonRequest(String myAppId)
	{
		super(Response.class, MainJsonInterface.class);
		appId=myAppId;
	}

    @Override
    public Response loadDataFromNetwork()
	{
        return getService().getMainJson("getMainMenu", Locale.getDefault().getLanguage(), appId);
    }
}
