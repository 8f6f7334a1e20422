/*
 * Passes the outcome of the main JSON request to the activity's StartFlowController. A failure
 * becomes onDataLoaded(null), so the start goes on with the local database. On success, the
 * activity parses the response first. Whatever parseResponse returns is passed on, and anything
 * other than a JSON object is handled there like a failure.
 */
package com.beldario.appid1400.start;

import android.util.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Listener for the main JSON request (RoboSpice path): the parsed body, or null on failure, goes
 * to the start flow.
 */
final class MainJsonRequestListener implements RequestListener<Response> {
    final StartActivity activity;

    MainJsonRequestListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("StartActivity", "Main json request failed");
        activity.controller.onDataLoaded(null);
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("StartActivity", "Main json request success");
        activity.controller.onDataLoaded(activity.parseResponse(response));
    }
}
