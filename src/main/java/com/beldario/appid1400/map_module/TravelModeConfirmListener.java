/*
 * OK button of the travel-mode dialog. It starts navigation on foot when choice 0 is stored and by
 * car for any other choice. It then resets the choice to 0, matching the foot item the dialog
 * preselects next time.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class TravelModeConfirmListener implements DialogInterface.OnClickListener {
    final RoutingClickListener parent;

    TravelModeConfirmListener(RoutingClickListener routingClickListener) {
        parent = routingClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {

        if (parent.selectedType == 0) {
            parent.helper.navigateToPoint(parent.manager, "foot");
            parent.selectedType = 0;
        } else {
            parent.helper.navigateToPoint(parent.manager, "car");
            parent.selectedType = 0;
        }
    }
}
