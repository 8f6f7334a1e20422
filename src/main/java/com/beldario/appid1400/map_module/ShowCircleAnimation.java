/*
 * Slides a CircleSmallView up by raising its bottom margin from startMargin to startMargin plus
 * offset; visibility is left to the caller.
 */
package com.beldario.appid1400.map_module;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class ShowCircleAnimation extends Animation {

    final CircleSmallView circle;
    final int startMargin;
    final int offset;

    ShowCircleAnimation(CircleSmallView circle, int margin, int offset) {
        this.circle = circle;
        this.startMargin = margin;
        this.offset = offset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circle.getLayoutParams();
        // The product is truncated: with offset 160 and time 0.33 the margin grows by 52.
        layoutParams.bottomMargin = startMargin + (int) (offset * interpolatedTime);
        circle.setLayoutParams(layoutParams);
    }
}
