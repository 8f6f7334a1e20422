/*
 * Long-press handler on a route-day info window that asks for confirmation before a point is
 * removed, because the deletion cannot be undone. It keeps the point's position and both map
 * handles so DeleteConfirmListener can delete the point, persist the new order and refresh the
 * right map.
 */
package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;

class DeleteOnLongClickListener implements View.OnLongClickListener {

    final InfoWindowHelper helper;

    final int position;

    final View view;

    final GoogleMap map;

    DeleteOnLongClickListener(InfoWindowHelper infoWindowHelper, int i, View view, GoogleMap map) {
        this.helper = infoWindowHelper;
        this.position = i;
        this.view = view;
        this.map = map;
    }

    public boolean onLongClick(View v) {
        // we will bus to ask user another time, if he really
        // wants to delete this element, because removal
        // will be irreversible
        AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
        builder.setMessage(helper.activity.getString(R.string.default_delete) + "?");
        builder.setPositiveButton(helper.activity.getString(R.string.default_ok), new DeleteConfirmListener(this));
        builder.setNegativeButton(helper.activity.getString(R.string.default_cancel), new DeleteCancelListener(this));
        builder.show();

        // Returning true consumes the long press, so the plain click handler on the same view does
        // not also open the contact page.
        return true;
    }
}
