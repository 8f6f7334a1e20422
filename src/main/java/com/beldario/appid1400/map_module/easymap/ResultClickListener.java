/*
 * Click handler for one result row, built by showRows for each result. A tap forwards the stored
 * values unchanged to selectResult, which records the row in history and lets the activity show
 * the place.
 */
package com.beldario.appid1400.map_module.easymap;

import android.view.View;

/**
 * Keeps one row's values from when the row was built, so a click selects that row and not the
 * latest one.
 */
class ResultClickListener implements View.OnClickListener {
    final SearchResultsController controller;
    final String name;
    final String address;
    final String serverId;
    final String mapId;
    /**
     * Coordinates are held as text made by String.valueOf(double); selectResult parses them back,
     * and a null or unparsable value becomes 0.
     */
    final String latitude;
    final String longitude;

    ResultClickListener(SearchResultsController controller, String name, String address, String serverId, String mapId, String latitude, String longitude) {
        this.controller = controller;
        this.name = name;
        this.address = address;
        this.serverId = serverId;
        this.mapId = mapId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view) {
        this.controller.selectResult(this.name, this.address, this.serverId, this.mapId, this.latitude, this.longitude);
    }
}
