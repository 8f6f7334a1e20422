package com.beldario.appid1400.map_module.easymap;

import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1400.R;

/**
 * Runs 200 ms after search mode ends: hides the search field, empties it and shows the search
 * menu item again. Skipped if search mode was entered again in the meantime.
 */
class SearchToolbarController$4 implements Runnable {
    final SearchToolbarController this$0;

    SearchToolbarController$4(SearchToolbarController outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        if (!this.this$0.searchHidden) {
            return;
        }
        this.this$0.searchContainer.setVisibility(View.GONE);
        this.this$0.searchView.setText("");
        if (this.this$0.activity.menu != null) {
            MenuItem searchItem = this.this$0.activity.menu.findItem(R.id.action_bar_search);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
        }
    }
}
