package com.beldario.appid1400.start;

import android.util.Log;

import retrofit.client.Response;

/**
 * Listener for the main JSON request (RoboSpice path): the parsed body, or null on failure, goes
 * to the start flow.
 */
final class MainJsonRequestListener implements com.octo.android.robospice.e.a.c_2<Response> {
    final StartActivity activity;

    MainJsonRequestListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.octo.android.robospice.c.a.e_2 spiceException) {
        Log.d("StartActivity", "Main json request failed");
        activity.controller.onDataLoaded(null);
    }

    @Override
    public void a(Response response) {
        Log.d("StartActivity", "Main json request success");
        activity.controller.onDataLoaded(activity.parseResponse(response));
    }
}
