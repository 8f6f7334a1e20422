/*
 * Dialog button handler that starts the database download on the controller's StartActivity. It
 * passes the size already held in that activity's dbSize field and the URL given at construction.
 */
package com.beldario.appid1400.start;

import android.content.DialogInterface;

class DbDownloadListener implements DialogInterface.OnClickListener {
    final StartFlowController controller;
    final String dbUrl;

    DbDownloadListener(StartFlowController controller, String dbUrl) {
        this.controller = controller;
        this.dbUrl = dbUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.activity.startDbDownload(controller.activity.dbSize, dbUrl);
    }
}
