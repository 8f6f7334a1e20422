package com.beldario.appid1400.network.start;

import com.octo.android.robospice.e.c.a_2;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends a_2<Response, MainJsonInterface>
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
