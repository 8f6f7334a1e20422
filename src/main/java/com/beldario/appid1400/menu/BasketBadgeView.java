/*
 * Builds a basket badge from three views: a hidden progress spinner, a 50dp basket icon to its
 * right on a rounded background in the title color, and a white count label. Tapping the badge
 * opens the basket through IntentChooser. The label shows how many rows the orders table returns
 * for product_id. spinner and countView are static, so they point at the views of the most
 * recently built badge, and reloadCount updates only that one; before any badge exists it does
 * nothing.
 */
package com.beldario.appid1400.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.Settings;

import java.util.HashMap;

public class BasketBadgeView extends RelativeLayout {

	static ProgressBar spinner;
	static TextView countView;
	public BasketBadgeView(final Context context) {
		super(context);
		int left_padding =  (int) Helper.dipToPixels(context, 5);
		this.setPadding(left_padding, left_padding, left_padding, left_padding);
		spinner=new ProgressBar(context);
		int defaultButtonSize = (int) Helper.dipToPixels(context, 50);
		RelativeLayout.LayoutParams spinnerParams=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The icon's RIGHT_OF rule below refers to this id.
		int spinnerId=641;
		spinner.setId(spinnerId);
		// INVISIBLE, unlike GONE, keeps the spinner's space, so the icon stays shifted right by
		// the spinner's width whether or not the spinner shows.
		spinner.setVisibility(View.INVISIBLE);
		this.addView(spinner, spinnerParams);
		ImageView buttonIcon=new ImageView(context);
		buttonIcon.setImageResource(R.drawable.busket);
		buttonIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams iconParams=new RelativeLayout.LayoutParams(
				defaultButtonSize, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		iconParams.addRule(RelativeLayout.RIGHT_OF, spinnerId);
		this.addView(buttonIcon, iconParams);
		int icon_left_padding =  (int) Helper.dipToPixels(context, 14);
		int vertical_padding =  (int) Helper.dipToPixels(context, 10);
		buttonIcon.setPadding(icon_left_padding, vertical_padding, icon_left_padding, vertical_padding);
		float radius = Helper.dipToPixels(context, 10);
		// The eight values give an x and y radius for each of the four corners; with no inset and
		// no inner radii the shape is filled.
		RoundRectShape rr = new RoundRectShape(
				new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, 
				null, 
				null);
		ShapeDrawable drawable=new ShapeDrawable(rr);

		ColorsManager colorsManager=new ColorsManager(context);
		drawable.getPaint().setColor(colorsManager.getTitleColor());
		buttonIcon.setBackgroundDrawable(drawable);

		countView=new TextView(context);
		countView.setText("15");
		countView.setTextSize(10);
		int padding =  (int) Helper.dipToPixels(context, 11);
		int bottom_padding =  (int) Helper.dipToPixels(context, 4);
		countView.setPadding(0, 0, padding, bottom_padding);
		countView.setTextColor(Color.WHITE);
		// Bottom-right gravity with 11dp right and 4dp bottom padding sets the number into the
		// lower right of its 100dp-wide box. The box has no position rule and is added last, so it
		// is drawn over the spinner and icon.
		countView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		int maxCounterViewSize = (int) Helper.dipToPixels(context, 100);
		RelativeLayout.LayoutParams countViewParams=new RelativeLayout.LayoutParams(
				maxCounterViewSize, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(countView, countViewParams);

		// Runs after countView is assigned, so the null check in reloadCount passes and the label
		// shows the current count at once.
		reloadCount(context);	
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new IntentChooser(context, "busket", null, "");
			}
		});
	}
	public static void reloadCount(Context context){
		// countView is null only until the first badge is constructed.
		if(countView!=null){
			Log.d("ActionBarView", "reloadButtonValue");
			Orders orders=new Orders(context, new Settings().getDbFileName(context));
			SparseArray<HashMap<String, String>> cartItems=orders.select(new String[]{"product_id"});
			countView.setText(""+cartItems.size());
		}
	}
}
