/*
 * Contact pages backed by the main database. queryData first reads the schema number from
 * VersionTable into dbVersion, which chooses the column list and later lets markCurrentPoint write
 * ratings. It then selects rows by map id, else by user-table id, else by server id, in that order
 * of priority.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends BaseContactPageActivity {

	final String TAG2 = "NormalContactPageAct";
	
	@Override
	protected SparseArray<HashMap<String, String>> queryData() {
		Log.d(TAG2, "map_id= " + mapId);
		
		MarkersTable table = new MarkersTable(this, mainDbFileName);
		UserTable tableU = new UserTable(this);
		SparseArray<HashMap<String, String>> data = null;
		//Get version
		VersionTable versionTable = new VersionTable(this, mainDbFileName);
		// get db version
		if (versionTable.isTableExists()) {
			// Only the first row's "sqlite" value counts. With no version table or no rows,
			// dbVersion keeps its value, which is 0 on first load.
			SparseArray<HashMap<String, String>> versionData = versionTable.select(new String[]{"sqlite"});
			if (versionData != null && versionData.size() != 0)
				dbVersion = Integer.valueOf(versionData.get(0).get("sqlite"));
		}
		versionTable.closeDatabase();
        String[] columns = null;
        if(dbVersion > 1) {
            columns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};
        } else {
            columns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description"};
        }
        // The fifteen base columns, used for the user-table and server-id lookups whatever the
        // version.
        String[] columnsOne = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description"};

		if (mapId != null && !mapId.equals("")) {
			data = table.select(
					columns,
					"map_id=?", 
					new String[] {mapId}, null, null, "id", null);
		} else if(itemId != -1) {
			data = tableU.select(
					columnsOne,
					"id=?", 
					new String[] {String.valueOf(itemId)}, null, null, "id", null);
		} else {
			Log.d(TAG2, "server id = " + serverId);
			data = table.select(
					columnsOne,
					"server_id=?", 
					new String[] {serverId}, null, null, "id", null);
		}
		table.closeDatabase();
		tableU.closeDatabase();
		Log.d(TAG2, "data.size= " + data.size());
		return data;
	}
	
	@Override
	public void setActionBarTitle() {}

}
