/*
 * OK handler for the map type dialog; the choice is already saved, so it only refreshes the
 * settings list to redraw the subtitle.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class MapTypeConfirmListener implements DialogInterface.OnClickListener{
    final MapTypeClickListener parentItem;

    MapTypeConfirmListener(MapTypeClickListener parentItem){this.parentItem = parentItem; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentItem.adapter.notifyDataSetChanged();
    }
}
