package com.beldario.appid1400.map_module.easymap;

import android.animation.ValueAnimator;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Moves the drawer toggle's icon along the animated value: 0 is the burger, 1 the arrow, as the
 * drawer slide offset would.
 */
class SearchToolbarController$5 implements ValueAnimator.AnimatorUpdateListener {
    final SearchToolbarController this$0;
    final ActionBarDrawerToggle val$toggle;

    SearchToolbarController$5(SearchToolbarController outer, ActionBarDrawerToggle toggle) {
        this.this$0 = outer;
        this.val$toggle = toggle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float offset = ((Float) animation.getAnimatedValue()).floatValue();
        this.val$toggle.onDrawerSlide(null, offset);
    }
}
