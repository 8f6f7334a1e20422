/*
 * Contact pages for one route: queryData reads every user column of the RoutePointsTable rows with
 * the intent's map_id, then closes the table.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1400.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends BaseContactPageActivity {

	@Override
	protected SparseArray<HashMap<String, String>> queryData() {
		RoutePointsTable table = new RoutePointsTable(this);
		SparseArray<HashMap<String, String>> data = table.select(
				RoutePointsTable.allUserColumns, 
				"map_id=?", 
				new String[] {mapId});
        table.closeDatabase();
		return data;
	}

	@Override
	public void setActionBarTitle() {}
}
