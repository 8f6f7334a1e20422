package com.beldario.appid1400.map_module.easymap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the animating flag when the navigation icon animation ends or is cancelled, so the
 * navigation icon takes taps again.
 */
class SearchToolbarController$6 extends AnimatorListenerAdapter {
    final SearchToolbarController this$0;

    SearchToolbarController$6(SearchToolbarController outer) {
        this.this$0 = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.this$0.animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.this$0.animating = false;
    }
}
