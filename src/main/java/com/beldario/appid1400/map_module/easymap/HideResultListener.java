/*
 * Forwards a request's outcome to EasyMapActivity.handleResponse with code 0; the otherwise
 * identical sibling listener passes 1, so the activity can tell the two requests apart.
 */
package com.beldario.appid1400.map_module.easymap;

import retrofit.client.Response;

final class HideResultListener implements com.octo.android.robospice.request.listener.RequestListener<Response> {
    final EasyMapActivity activity;

    @Override
    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
        // The exception is dropped, so the null response alone tells the activity that this
        // request failed.
        activity.handleResponse(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.handleResponse(response, 0);
    }

    HideResultListener(EasyMapActivity activity) {
        this.activity = activity;
    }
}
