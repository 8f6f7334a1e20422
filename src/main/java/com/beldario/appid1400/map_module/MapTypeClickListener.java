/*
 * Opens the map type dialog when the settings row is tapped, titled with the first settings title
 * and listing raster then vector. Row taps are saved by the choice listener, and OK refreshes the
 * list.
 */
package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1400.R;

class MapTypeClickListener implements View.OnClickListener {
    final MapSettingsAdapter adapter;
    final int selectedIndex;

    MapTypeClickListener(MapSettingsAdapter adapter, int selectedIndex) {
        this.adapter = adapter;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(adapter.titles[0]);

        String types[] = new String[2];
        types[0] = adapter.context.getString(R.string.map_settings_type_raster);
        types[1] = adapter.context.getString(R.string.map_settings_type_vector);
        // The checked row is the saved id minus one, so an id of 1 checks row 0; a result of -1
        // leaves no row checked.
        builder.setSingleChoiceItems(types, selectedIndex - 1, new MapTypeChoiceListener(this));

        builder.setPositiveButton("OK", new MapTypeConfirmListener(this));

        builder.show();
    }
}
