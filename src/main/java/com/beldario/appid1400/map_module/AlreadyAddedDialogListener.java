/*
 * Positive button of the already-added alert. It does nothing, since AlertDialog dismisses itself
 * after a button click and nothing else has to change.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class AlreadyAddedDialogListener implements DialogInterface.OnClickListener {

    final AddToRouteClickListener parent;

    AlreadyAddedDialogListener(AddToRouteClickListener addToRouteClickListener) {
        parent = addToRouteClickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // User clicked OK button, just close dialog
    }
}
