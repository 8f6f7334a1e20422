/*
 * Handles taps on the map type dialog's rows: row 0 saves the raster type and row 1 the vector
 * type as the user preference at once, before OK is pressed, and any other index is ignored.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;
import android.util.Log;

class MapTypeChoiceListener implements DialogInterface.OnClickListener {
    final MapTypeClickListener parentItem;

    MapTypeChoiceListener(MapTypeClickListener parentItem) {
        this.parentItem = parentItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Log.d("", "i= " + i);
        if(i == 0) {
            //raster
            parentItem.adapter.preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_RASTER);
        }
        else if(i == 1) {
            //vector
            parentItem.adapter.preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.MAP_TYPE_VECTOR);
        }
    }
}
