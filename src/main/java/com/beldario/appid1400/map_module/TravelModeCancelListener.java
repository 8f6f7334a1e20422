package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class TravelModeCancelListener implements DialogInterface.OnClickListener {
    final RoutingClickListener parent;

    TravelModeCancelListener(RoutingClickListener routingClickListener) {
        parent = routingClickListener;
    }

    /**
     * Cancel builds no route.
     */
    public void onClick(DialogInterface dialog, int id) {
        // do nothing, just wait another time
    }
}
