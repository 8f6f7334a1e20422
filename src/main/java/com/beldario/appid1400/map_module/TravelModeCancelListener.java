package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class TravelModeCancelListener implements DialogInterface.OnClickListener {
    final RoutingClickListener parent;

    TravelModeCancelListener(RoutingClickListener routingClickListener) {
        parent = routingClickListener;
    }

    /**
     * Cancel builds no route; the choice goes back to the preselected foot option.
     */
    public void onClick(DialogInterface dialog, int id) {
        parent.selectedType = 0;
    }
}
