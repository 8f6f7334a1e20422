/*
 * Builds a rounded colored label with a centered white title in the given text size. It uses the
 * same state backgrounds as EasyButton but sets no click action.
 */
package com.beldario.appid1400.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.RoundedDrawble;

public class EasyLabel  extends RelativeLayout {
	final String logTag="EasyButton";
	@SuppressWarnings("deprecation")
	public EasyLabel(Context context, String title, int color, int size) {
		super(context);
		StateListDrawable draw;
		draw = new StateListDrawable();
		// Gray with a 10dp radius when pressed or focused, otherwise the given color at 7dp; the
		// empty state set goes last since it matches any state.
		draw.addState(new int[]{android.R.attr.state_pressed},
				new RoundedDrawble(Helper.dipToPixels(context, 10),	Color.GRAY));
		draw.addState(new int[]{android.R.attr.state_focused},
				new RoundedDrawble(Helper.dipToPixels(context, 10),	Color.GRAY));
		draw.addState(new int[] {},
				new RoundedDrawble(Helper.dipToPixels(context, 7),	color));
		this.setBackgroundDrawable(draw);
		final RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView buttonView=new TextView(context);
		titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonView.setText(title);
		// size is in scaled pixels, the unit setTextSize uses by default.
		buttonView.setTextSize(size);
		buttonView.setTextColor(Color.WHITE);
		this.addView(buttonView, titleLayout);
	}
}
