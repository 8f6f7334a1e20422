package com.beldario.appid1400.map_module;

import android.util.Log;

class WaitForOfflineMapThread extends Thread {
    final InfoWindowHelper helper;

    int count = 0;

    WaitForOfflineMapThread(InfoWindowHelper infoWindowHelper) {
        helper = infoWindowHelper;
    }

    public void run() {
        // Polls once a second, up to 6 times, then draws the route whether or not the fragment
        // became ready. Interrupts do not stop the wait.
        while (! helper.activity.vectorMapFragment.isReady() && this.count < 6 ) {
            // in 6 seconds we will make it work
            this.count += 1;
            try {
                sleep(1000);
            } catch (InterruptedException e) {}
            Log.d("InfoWindowHelper", "x= " + this.count);
        }

        // we've just completed waiting, and now
        // we can draw routes if we have any
        helper.activity.vectorMapFragment.showRouteTo(helper.myLatitude, helper.myLongitude, Double.valueOf(helper.pointData.get("latitude")), Double.valueOf(helper.pointData.get("longitude")));
    }
}
