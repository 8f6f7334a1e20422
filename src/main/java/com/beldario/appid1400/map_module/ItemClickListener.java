/*
 * Click handler set on a whole list row; like the more-info handler, it keeps the adapter and the
 * row's item map and passes the map to openItem.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

import java.util.HashMap;

class ItemClickListener implements View.OnClickListener {
        final MarkerListAdapter adapter;
        final HashMap item;

        ItemClickListener(MarkerListAdapter adapter, HashMap item){
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            adapter.openItem(item);
        }
    }
