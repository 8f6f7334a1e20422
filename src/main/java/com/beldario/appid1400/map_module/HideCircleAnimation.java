/*
 * Slides a CircleSmallView down by shrinking its bottom margin from startMargin to startMargin
 * minus offset, then hides it.
 */
package com.beldario.appid1400.map_module;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class HideCircleAnimation extends Animation {

    final CircleSmallView circle;
    final int startMargin;
    final int offset;

    HideCircleAnimation(CircleSmallView circle, int margin, int offset) {
        this.circle = circle;
        this.startMargin = margin;
        this.offset = offset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circle.getLayoutParams();
        // With startMargin 160 and offset 160, time 0.25 gives 120 and time 1 gives 0.
        layoutParams.bottomMargin = startMargin - (int) (offset * interpolatedTime);
        circle.setLayoutParams(layoutParams);
        // GONE comes only on the final frame, so the circle stays visible while it moves.
        if (interpolatedTime == 1f) circle.setVisibility(View.GONE);
    }
}
