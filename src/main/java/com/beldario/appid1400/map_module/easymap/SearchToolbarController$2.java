package com.beldario.appid1400.map_module.easymap;

import android.view.Gravity;
import android.view.View;

/**
 * Navigation icon of the toolbar. In search mode it is the back arrow and leaves search mode;
 * otherwise it is the burger and opens or closes the side menu. Taps during the icon animation
 * are ignored.
 */
class SearchToolbarController$2 implements View.OnClickListener {
    final SearchToolbarController this$0;

    SearchToolbarController$2(SearchToolbarController outer) {
        this.this$0 = outer;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.animating) {
            return;
        }
        if (!this.this$0.searchHidden) {
            this.this$0.setSearchMode(false);
        } else if (this.this$0.activity.mDrawer.isDrawerOpen(Gravity.START)) {
            this.this$0.activity.mDrawer.closeDrawer(Gravity.START);
        } else {
            this.this$0.activity.mDrawer.openDrawer(Gravity.START);
        }
    }
}
