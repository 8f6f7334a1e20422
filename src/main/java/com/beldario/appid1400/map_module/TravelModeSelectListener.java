/*
 * Stores the index of the tapped travel-mode item, 0 for foot and 1 for car in the dialog's order,
 * so TravelModeConfirmListener can read it on OK.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;
import android.util.Log;

class TravelModeSelectListener implements DialogInterface.OnClickListener {
    final RoutingClickListener parent;

    TravelModeSelectListener(RoutingClickListener routingClickListener) {
        parent = routingClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        Log.d("InfoWindowHelper", "i= " + which);
        parent.selectedType = which;
    }
}
