/*
 * Opens the route host's source dialog when the empty-list add button is tapped;
 * updateTipVisibility attaches it only when the host is a RouteMapActivity.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

import com.beldario.appid1400.map_module.route.RouteMapActivity;

class TipButtonClickListener implements View.OnClickListener {
    final MapListViewFragment owner;
    TipButtonClickListener(MapListViewFragment mapListViewFragment)
    {
        owner=mapListViewFragment;
    }

    @Override
    public void onClick(View v) {
        ((RouteMapActivity)owner.host).showSourceDialog();
    }
}
