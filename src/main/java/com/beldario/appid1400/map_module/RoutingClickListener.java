package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

/**
 * selectedType is shared by the select and confirm listeners of the dialog opened here.
 */
class RoutingClickListener implements View.OnClickListener {

    /** By default, person will navigate by foot */
    int selectedType = 0; // 0 - foot, 1 - car

    final InfoWindowHelper helper;

    final MyPreferencesManager manager;

    RoutingClickListener(InfoWindowHelper infoWindowHelper, MyPreferencesManager preferencesManager) {
        helper = infoWindowHelper;
        manager = preferencesManager;

    }

    public void onClick(View v) {
        // tracking for routing button
        helper.tracker.send(MapBuilder.createEvent("map", "info window", "routing press", null).build());

        // we must check if routing information is loaded to the device
        String mapName = manager.loadStringPreferences("offline_map_name");
        // For example, "city.zip" becomes "city".
        mapName = mapName.replace(".zip", "");

        // Expected folder: external storage, then /mobotex/city-gh/city-gh/ for "city". Only if it
        // exists can the user choose a travel mode.
        File targetDir = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapName + "-gh/" + mapName + "-gh/");

        if (targetDir.exists()) {
            // user has loaded routing information

            // let user select travel mode and wait for his choice
            AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
            // Item 0 is preselected, which matches the default selectedType.
            builder.setSingleChoiceItems(
                    new String[]{
                            helper.activity.getString(R.string.default_by_foot),
                            helper.activity.getString(R.string.default_by_car)
                    }, 0, new TravelModeSelectListener(this));

            builder.setPositiveButton(helper.activity.getString(R.string.default_ok), new TravelModeConfirmListener(this));
            builder.setNegativeButton(helper.activity.getString(R.string.default_cancel), new TravelModeCancelListener(this));
            builder.show();
        } else {
            // no routing information on the device, navigate by car
            helper.navigateToPoint(manager, "car");
        }
    }
}
