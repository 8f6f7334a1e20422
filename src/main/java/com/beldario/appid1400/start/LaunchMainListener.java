/*
 * Dialog button handler that leaves the start screen by calling launchMainActivity on the
 * controller's StartActivity, which guards against a second launch.
 */
package com.beldario.appid1400.start;

import android.content.DialogInterface;

class LaunchMainListener implements DialogInterface.OnClickListener {
    final StartFlowController controller;

    LaunchMainListener(StartFlowController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.activity.launchMainActivity();
    }
}
