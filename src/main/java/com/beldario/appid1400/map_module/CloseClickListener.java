/*
 * Cancel button of the add-to-route info window. Finishing the host map activity closes the window
 * together with the screen, without setting a result.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final InfoWindowHelper helper;

    CloseClickListener(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void onClick(View v) {
        helper.activity.finish();
    }
}
