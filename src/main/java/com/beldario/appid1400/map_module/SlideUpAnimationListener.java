/*
 * Finishes a slide-up: when the animation ends it removes the held transform and gives the layout
 * a negative top margin equal to its height, so it stays hidden by layout.
 */
package com.beldario.appid1400.map_module;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class SlideUpAnimationListener implements Animation.AnimationListener {
	
ListViewScrollListener owner;
	
	SlideUpAnimationListener(ListViewScrollListener  listener)
	{
		owner=listener;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.slidingLayout.clearAnimation();
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)owner.slidingLayout.getLayoutParams();
        // For a layout 120 pixels tall, the top margin becomes -120, which matches the -1 relative
        // translation.
        layoutParams.setMargins(0, 0-owner.slidingLayout.getHeight(), 0, 0);
        owner.slidingLayout.setLayoutParams(layoutParams);
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
}
