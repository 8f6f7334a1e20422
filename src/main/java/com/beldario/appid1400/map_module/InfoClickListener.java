/*
 * Click handler for a list row's more-info button; it keeps the adapter and that row's item map
 * and hands the map to the adapter's openItem.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

import java.util.HashMap;

class InfoClickListener implements View.OnClickListener{
        final MarkerListAdapter adapter;
        final HashMap item;

        InfoClickListener(MarkerListAdapter adapter, HashMap item){
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            adapter.openItem(item);
        }
    }
