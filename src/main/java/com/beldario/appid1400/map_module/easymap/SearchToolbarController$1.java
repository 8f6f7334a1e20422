package com.beldario.appid1400.map_module.easymap;

import android.view.View;

/**
 * Clear button of the search field: empties the query. The activity's text watcher then shows the
 * search history in place of the results.
 */
class SearchToolbarController$1 implements View.OnClickListener {
    final SearchToolbarController this$0;

    SearchToolbarController$1(SearchToolbarController outer) {
        this.this$0 = outer;
    }

    @Override
    public void onClick(View view) {
        this.this$0.searchView.setText("");
        this.this$0.searchView.requestFocus();
    }
}
