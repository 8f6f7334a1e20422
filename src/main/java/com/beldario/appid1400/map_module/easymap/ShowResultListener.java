/*
 * Forwards a request's outcome to EasyMapActivity.handleResponse with code 1; the sibling listener
 * passes 0 for the other request path.
 */
package com.beldario.appid1400.map_module.easymap;

import retrofit.client.Response;

final class ShowResultListener implements com.octo.android.robospice.request.listener.RequestListener<Response> {
    final EasyMapActivity activity;

    @Override
    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
        // Failure reaches the activity only as a null response, because the SpiceException itself
        // is not passed on.
        activity.handleResponse(null, 1);
    }

    ShowResultListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.handleResponse(response, 1);
    }
}
