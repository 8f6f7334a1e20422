package com.beldario.appid1400.map_module.easymap;

import android.view.View;

/**
 * Keeps one row's values from when the row was built, so a click selects that row and not the
 * latest one.
 */
class SearchResultsController$3 implements View.OnClickListener {
    final SearchResultsController this$0;
    final String name;
    final String address;
    final String serverId;
    final String mapId;
    final String latitude;
    final String longitude;

    SearchResultsController$3(SearchResultsController outer, String name, String address, String serverId, String mapId, String latitude, String longitude) {
        this.this$0 = outer;
        this.name = name;
        this.address = address;
        this.serverId = serverId;
        this.mapId = mapId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view) {
        this.this$0.selectResult(this.name, this.address, this.serverId, this.mapId, this.latitude, this.longitude);
    }
}
