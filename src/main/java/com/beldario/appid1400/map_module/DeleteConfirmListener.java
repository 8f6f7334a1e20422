/*
 * Removes a route point once the user confirms. It deletes the point's database row, drops its id
 * from the helper's routeOrder and rewrites the order of the remaining points. It then rebuilds
 * routeOrder from the day items and asks the route screen to recompute distances.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;
import android.util.Log;

import com.beldario.appid1400.map_module.route.RouteMapActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteOnLongClickListener parent;

    DeleteConfirmListener(DeleteOnLongClickListener longClickListener) {
        parent = longClickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // user confirms that he wants to delete it
        parent.helper.deleteFromRoute(parent.helper.routeOrder[parent.position]);

        int limit = 0;
        // Copies every id except the deleted one into an array one shorter, so exactly one entry
        // must match. Example: routeOrder {7, 9, 4} at position 1 gives {7, 4}, and my_order then
        // becomes 0 for 7 and 1 for 4.
        String[] str = new String[parent.helper.routeOrder.length - 1];
        for (int i = 0; i < parent.helper.routeOrder.length; i++) {
            String str_i = parent.helper.routeOrder[i];
            Log.d("InfoWindowHelper", "i= " + i);
            Log.d("InfoWindowHelper", "value= " + str_i);
            if (! str_i.equals(parent.helper.routeOrder[parent.position])) {
                Log.d("InfoWindowHelper", "new i= " + i);
                Log.d("InfoWindowHelper", "new value= " + str_i);
                str[limit] = str_i;
                limit += 1;
            }
        }
        parent.helper.routeOrder = str;
        parent.helper.saveRouteOrder(parent.view, parent.map);
        parent.helper.rebuildRouteOrder();
        ((RouteMapActivity)parent.helper.activity).recalculateDistances();
    }
}
