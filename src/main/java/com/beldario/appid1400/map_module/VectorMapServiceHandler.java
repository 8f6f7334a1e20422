/*
 * Runs on the given looper, or on the creating thread's looper when none is given, and maps each
 * message's what code to a DownloadVectorMapService call; unknown codes do nothing.
 */
package com.beldario.appid1400.map_module;

/**
 * Handles messages sent to DownloadVectorMapService.
 */
final class VectorMapServiceHandler extends android.os.Handler {
    final DownloadVectorMapService service;

    public VectorMapServiceHandler(DownloadVectorMapService service) {
        this.service = service;
    }

    public VectorMapServiceHandler(DownloadVectorMapService service, android.os.Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        if (msg.what == MapDownloadService.MSG_STOP) {
            service.cancelDownload();
            service.stopForeground(true);
            // stopSelf with a start id stops the service only if that id is the latest it
            // received, so arg1 must carry it.
            service.stopSelf(msg.arg1);
        } else if (msg.what == MapDownloadService.MSG_STATUS) {
            service.sendStatus();
        } else if (msg.what == MapDownloadService.MSG_REGISTER) {
            android.os.Bundle b = msg.getData();
            service.receiverMessenger = b.getParcelable("receiver");
        }
    }
}
