package com.beldario.appid1400.map_module.easymap;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runs 200 ms after search mode starts, once the field is shown and focused, and opens the soft
 * keyboard for it.
 */
class SearchToolbarController$3 implements Runnable {
    final SearchToolbarController this$0;

    SearchToolbarController$3(SearchToolbarController outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) this.this$0.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.this$0.searchView, InputMethodManager.SHOW_IMPLICIT);
    }
}
