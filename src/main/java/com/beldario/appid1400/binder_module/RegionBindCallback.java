/*
 * Receives the outcome of a RoboSpice request made for RegionBindActivity, reaching into that
 * activity's package-visible progressBar and methods. Both outcomes hide the progress bar first.
 * On failure it logs and calls the activity's loadRegionList. On success it runs the raw Retrofit
 * Response through the activity's parseResponse and passes whatever that returns to
 * onRegionsLoaded.
 */
package com.beldario.appid1400.binder_module;

import android.util.Log;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class RegionBindCallback implements RequestListener<Response> {
    final RegionBindActivity activity;

    RegionBindCallback(RegionBindActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.progressBar.setVisibility(View.GONE);
        String tag = "RegionBindActivity";
        Log.d(tag, "My Request failed");
        activity.loadRegionList();
    }

    @Override
    public void onRequestSuccess(Response response) {

        String tag = "RegionBindActivity";
        Log.d(tag, "My Request success");
        activity.progressBar.setVisibility(View.GONE);
        Object json = activity.parseResponse(response);
        activity.onRegionsLoaded(json);
    }
}
