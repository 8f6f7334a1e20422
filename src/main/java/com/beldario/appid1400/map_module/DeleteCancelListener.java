/*
 * Negative button of the delete confirmation shown by DeleteOnLongClickListener. It leaves the
 * route point and its order untouched, and the dialog closes by itself.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

    class DeleteCancelListener implements DialogInterface.OnClickListener {
        final DeleteOnLongClickListener parent;

        DeleteCancelListener(DeleteOnLongClickListener deleteOnLongClickListener) {
            parent = deleteOnLongClickListener;
        }

        public void onClick(DialogInterface dialog, int id) {
            // do nothing, just wait one more time
        }
    }
