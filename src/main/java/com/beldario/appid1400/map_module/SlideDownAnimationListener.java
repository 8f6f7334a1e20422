/*
 * Finishes a slide-down: once the animation ends it removes the held animation and sets all
 * margins of the owner's sliding layout back to zero, so the layout really sits in its shown
 * position.
 */
package com.beldario.appid1400.map_module;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class SlideDownAnimationListener implements Animation.AnimationListener {
	ListViewScrollListener owner;

	SlideDownAnimationListener(ListViewScrollListener listener) {
		owner = listener;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The fill-after transform is cleared first so it cannot stack on top of the new margins.
		owner.slidingLayout.clearAnimation();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) owner.slidingLayout
				.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		owner.slidingLayout.setLayoutParams(layoutParams);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
