/*
 * Adapts menu rows, each a map holding item_name and item_type, to drawer list rows. getView
 * reuses or inflates a row layout, writes the name into its title and picks the icon from the item
 * type. List positions are used directly as SparseArray keys.
 */
package com.beldario.appid1400.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;

import java.util.HashMap;

public class LeftMenuSqlAdapter
	extends BaseAdapter {

	SparseArray<HashMap<String,String>> items;
	Context context;
	ImageView iconView;
	TextView titleView;
	final String tag = "LeftMenuSqlAdapter";

	public LeftMenuSqlAdapter(Context context, SparseArray<HashMap<String,String>> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Maps each known item_type to a drawable, so route gives the explore icon. Any other value,
	 * such as an empty string, falls back to the info icon. itemType must be non-null, since
	 * equals is called on it.
	 */
	private int iconResForType(String itemType) {
		return itemType.equals("main") ? R.drawable.ic_home_grey600_24dp :
			itemType.equals("favorites") ? R.drawable.ic_favorite_grey600_24dp : 
				itemType.equals("invitation") ? R.drawable.ic_event_grey600_24dp :
					itemType.equals("route") ? R.drawable.ic_explore_grey600_24dp :
						itemType.equals("link_to_single_guide") ? R.drawable.ic_file_download_black_24dp :
							itemType.equals("apps_relations") ? R.drawable.ic_map_grey600_24dp : 
								itemType.equals("add_company") ? R.drawable.ic_add_grey600_24dp :
									itemType.equals("contact_us") ? R.drawable.ic_mail_grey600_24dp :
										itemType.equals("settings") ? R.drawable.ic_settings_grey600_24dp :
											itemType.equals("premium_access") ? R.drawable.ic_cake_grey600_24dp :
												itemType.equals("picture") ? R.drawable.ic_directions_subway_grey600_24dp : 
													R.drawable.ic_info_grey600_24dp;
	}

	@Override
	public int getCount() {
		// The row count is the number of entries, so keys must run from 0 to size()-1 for getView
		// to find each row.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or distinct id is exposed; row data is reached only through getView.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0L;
	}

	public View getView(int i, View convertView, ViewGroup viewgroup) {
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is; only a missing one is inflated, with attachToRoot
		// false so the list attaches it itself.
		if (convertView == null)
			convertView = layoutinflater.inflate(R.layout.left_menu_item, viewgroup, false);
		HashMap<String,String> item = items.get(i);
		String itemType = item.get("item_type");
		// titleView and iconView are fields but are set afresh for each row, so they point at the
		// views of the last row bound.
		titleView = (TextView)convertView.findViewById(R.id.left_menu_item_title);
		Object title = item.get("item_name");
		if (title != null)
			titleView.setText(title.toString());
		iconView = (ImageView)convertView.findViewById(R.id.left_menu_item_icon);
		int icon = iconResForType(itemType);
		if (icon == 0) {
			// GONE and VISIBLE are both set explicitly because recycled
			// rows keep their earlier visibility.
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(icon);
			iconView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
