package com.beldario.appid1400.map_module;

import android.view.View;

import java.util.HashMap;

/**
 * Tapping the whole row opens the item through the adapter.
 */
class ItemClickListener implements View.OnClickListener {
        final MarkersAdapter2 adapter;
        final HashMap item;

        ItemClickListener(MarkersAdapter2 adapter, HashMap item){
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            adapter.openItem(item);
        }
    }
