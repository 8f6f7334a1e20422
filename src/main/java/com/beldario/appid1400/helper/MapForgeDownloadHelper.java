/*
 * Adds nothing to DownloadHelper; its constructor only hands the activity to the superclass.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;

public class MapForgeDownloadHelper extends DownloadHelper {
    public MapForgeDownloadHelper(Activity context) {
        super(context);
    }

}
