package com.beldario.appid1400.map_module;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * Shares the item as plain text, for example "Cafe (52.1, 4.3)".
 */
class ShareClickListener implements View.OnClickListener {
        final MarkersAdapter2 adapter;
        final HashMap item;

        ShareClickListener(MarkersAdapter2 adapter, HashMap item){
            this.adapter = adapter;
            this.item = item;
        }


        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Values are cast to String. A missing key is concatenated as the text "null".
            String message = (String) item.get("name") +
                    " (" + (String)item.get("latitude") +
                    ", " + (String)item.get("longitude") + ")";
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            // Fires ACTION_SEND directly, without a chooser.
            adapter.context.startActivity(intent);
        }
    }
