/*
 * Builds a rounded, colored button with a centered white 12sp title. When tapped, it passes
 * chooserType, chooserArg and the title to IntentChooser. For the send type no click listener is
 * set, so the button only shows its title.
 */
package com.beldario.appid1400.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.RoundedDrawble;

public class EasyButton  extends RelativeLayout {
	final String logTag="EasyButton";
	@SuppressWarnings("deprecation")
	public EasyButton(final Context context, final String title, int color, final String chooserType, final String chooserArg) {
		super(context);
		StateListDrawable draw;
		// Drawn gray with a 10dp radius when pressed or focused, otherwise in the given color with
		// a 7dp radius. The empty state set is added last because it matches any state and the
		// first matching entry wins.
		draw = new StateListDrawable();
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
		buttonView.setTextSize(12);
		buttonView.setTextColor(Color.WHITE);
		this.addView(buttonView, titleLayout);
		// chooserType must be non-null, since equals is called on it.
		if(!chooserType.equals("send")){
			this.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Log.d(logTag, "EasyButton");
					new IntentChooser(context, chooserType, chooserArg, title);
				}
			});
		}
	}
}
