/*
 * Contact pages for the user's favourites. queryData reads the UserTable rows whose favorite
 * column is "1", with the fifteen base columns, and closes the table before returning them. The
 * title override does nothing.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1400.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends BaseContactPageActivity {

	@Override
	protected SparseArray<HashMap<String, String>> queryData() {
		UserTable table = new UserTable(this);
        SparseArray<HashMap<String, String>> data = table.select(
				new String[] {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description"},
                "favorite=?",
                new String[] {"1"}, null, null, "id", null);
		table.closeDatabase();
		return data;
	}
	
	@Override
	public void setActionBarTitle() {}
}
