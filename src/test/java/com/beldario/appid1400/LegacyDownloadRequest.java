/*
 * Shadows DownloadManager.Request so that a public external-storage destination can be any folder
 * under the external storage root. The folder is created and the destination set through the
 * inherited setDestinationFromBase; completeDownloads in AppHost later reads that destination
 * back.
 */
package com.beldario.appid1400;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The device's DownloadManager.Request for an app that targets SDK 28: like the platform, it
 * accepts any folder of the external storage as a public destination (Robolectric's own shadow
 * refuses folders other than the standard ones whatever the target).
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
