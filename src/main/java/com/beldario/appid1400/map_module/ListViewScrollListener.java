/*
 * Hides and reveals a header layout as a list scrolls: onScroll compares the first visible row
 * with the last one seen and starts a slide-up or slide-down TranslateAnimation. When each
 * animation ends, SlideUpAnimationListener or SlideDownAnimationListener moves the layout's real
 * margins to match where the animation left it. The isHidden flag is the shared state that keeps
 * each direction from replaying while already in that state.
 */
package com.beldario.appid1400.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ListViewScrollListener implements AbsListView.OnScrollListener {

	final String tag="ListViewListener";
	
	/**
	 * The layout that slides; its parent must be a RelativeLayout, because resetMargins and both
	 * animation listeners cast its layout params to RelativeLayout.LayoutParams.
	 */
	LinearLayout slidingLayout;
	
	public ListViewScrollListener(LinearLayout switcherLayout) {
		super();
		Log.d(tag, "ListViewListener");
		slidingLayout=switcherLayout;
	}

	int previousFirstItem = 0;
	boolean isHidden = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void slideUp() {
		Log.d(tag, "slideToUp");

		// The end Y delta of -1 is relative to the layout's own height, so it moves up by exactly
		// its height; fill-after holds it there until the end listener sets the top margin.
		Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		slidingLayout.startAnimation(animation);

		animation.setAnimationListener(new SlideUpAnimationListener(this));
	}

	public void slideDown() {
		Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		slidingLayout.startAnimation(animation);

		animation.setAnimationListener(new SlideDownAnimationListener(this));
	}
	
	/**
	 * Puts the layout back at zero margins, which undoes the negative top margin left by a
	 * slide-up.
	 */
	public void resetMargins()
	{
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)slidingLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        slidingLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A growing first index means the user scrolled down the list (for example 3 to 5), which
		// hides the layout; a shrinking one shows it again, and an equal index changes nothing.
		if (firstVisibleItem > previousFirstItem) {
			if (!isHidden) {
				isHidden = true;
				slideUp();
			}
		} else if (firstVisibleItem < previousFirstItem) {
			if (isHidden){
				isHidden = false;
				slideDown();
			}
		}
		// Saved on every call so the next comparison is made against the latest position.
		previousFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		Log.d(tag, "scrollState= " + scrollState);
	}

}
