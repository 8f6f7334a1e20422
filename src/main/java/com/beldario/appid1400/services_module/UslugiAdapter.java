/*
 * Adapts a JSONArray of service entries to list rows. Each element is an object whose "value"
 * object carries a title, an optional price and a url. getView inflates a fresh row every time and
 * gives it a gray pressed/focused, white normal background. It fills the title and price in the
 * title color from ColorsManager, and a tap passes the entry's url to IntentChooser with the mode
 * "static". The context and array are held as given, so changes to the array show up on the next
 * redraw.
 */
package com.beldario.appid1400.services_module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UslugiAdapter extends BaseAdapter {

	Context ctx;
	JSONArray items;

	final String logTag = "UslugiAdapter";

	public UslugiAdapter(Context _context, JSONArray _items) {
		super();
		ctx = _context;
		items = _items;
	}

	@Override
	public int getCount() {
		// The row count is the array size, so a null array passed to the constructor fails here.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int i, View _view, ViewGroup viewGroup) {

		Log.d(logTag, "getView= " + i);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view in _view is never reused; a new row is inflated on every call.
		View v = inflater.inflate(R.layout.uslugi_listview_item, null);

		// StateListDrawable picks the first state set that matches. The pressed and focused
		// entries therefore come first, and the empty set, which matches everything, must stay
		// last or the row would never turn gray.
		StateListDrawable stateListDrawable = new StateListDrawable();

		ShapeDrawable shapeDrawablePressed = new ShapeDrawable(
				new RectShape());
		shapeDrawablePressed.getPaint().setColor(Color.GRAY);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				shapeDrawablePressed);

		ShapeDrawable shapeDrawableFocused = new ShapeDrawable(
				new RectShape());
		shapeDrawableFocused.getPaint().setColor(Color.GRAY);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, shapeDrawableFocused);

		ShapeDrawable shapeDrawableNormal = new ShapeDrawable(new RectShape());
		shapeDrawableNormal.getPaint().setColor(Color.WHITE);
		stateListDrawable.addState(new int[] {}, shapeDrawableNormal);

		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(stateListDrawable);
		} else {
			v.setBackground(stateListDrawable);
		}

		TextView tvTitle = (TextView) v
				.findViewById(R.id.uslugi_listview_title);
		TextView tvPrice = (TextView) v
				.findViewById(R.id.uslugi_listview_price);

		// Element i is an object whose "value" field holds the fields shown in this row.
		final JSONObject data = ((JSONObject) ((JSONObject) items
				.get(i)).get("value"));

		tvTitle.setText(data.get("title").toString());
		tvTitle.setTextColor(new ColorsManager(ctx).getTitleColor());

		Object price = data.get("price");

		// Without a "price" key, the price view keeps whatever text and color the layout gives it.
		if (price != null) {
			tvPrice.setText(price.toString());
			tvPrice.setTextColor(new ColorsManager(ctx).getTitleColor());
		}

		// data is final so the click listener can capture this row's entry.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IntentChooser(ctx, "static", data.get("url").toString(), "");
			}
		});

		return v;
	}

}
