/*
 * Fills the left drawer list in the given activity from the left menu table, ordered by
 * button_index, and sets the list's background and dividers. Rows are read only on the first call
 * that finds the table, then kept in leftMenuItems for later calls on the same instance.
 */
package com.beldario.appid1400.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.LeftMenu;
import com.beldario.appid1400.helper.Settings;

import java.util.HashMap;

public class LeftMenuLoader {
	SparseArray<HashMap<String, String>> leftMenuItems;
	public void populateMenu(Context context){
		// context must be an Activity, or the cast throws; if there is no left_drawer view nothing
		// happens.
		ListView leftMenuList=(ListView)((Activity)context).findViewById(R.id.left_drawer);
		if(leftMenuList!=null){
			Settings settings=new Settings();
			LeftMenu leftMenu=new LeftMenu(context, settings.getDbFileName(context));
			boolean tableExists=leftMenu.isTableExists();
			if(tableExists){
				if(leftMenuItems==null){
					String columns[]={"item_name", "item_type", "item_url", "button_id"};
					leftMenuItems=leftMenu.select(columns, "button_index ASC");
				}
				// With no rows no adapter is set, but the background and divider below are still
				// applied.
				if(leftMenuItems!=null && leftMenuItems.size()!=0){
					LeftMenuSqlAdapter sqlAdapter=new LeftMenuSqlAdapter(context, leftMenuItems);
					leftMenuList.setAdapter(sqlAdapter);
				}
			}
			// Closed whether or not the table existed, since the selected rows are already held in
			// leftMenuItems.
			leftMenu.closeDatabase();
			leftMenuList.setBackgroundColor(Color.argb(255, 48, 58, 65));
			leftMenuList.setDivider(new ColorDrawable(Color.GRAY));
			leftMenuList.setDividerHeight(1);
		}
	}
}
