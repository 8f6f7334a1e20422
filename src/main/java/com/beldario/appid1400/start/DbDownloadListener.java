package com.beldario.appid1400.start;

import android.content.DialogInterface;

class DbDownloadListener implements DialogInterface.OnClickListener {
    final StartFlowController controller;
    final String hash;

    DbDownloadListener(StartFlowController controller, String hash) {
        this.controller = controller;
        this.hash = hash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.activity.startDbDownload(controller.activity.dbSize, hash);
    }
}
