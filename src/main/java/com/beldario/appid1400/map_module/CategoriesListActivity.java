/*
 * Lists the maps stored in the local database, sorted by name, through MapCategoryAdapter. The
 * list is filled once in onCreate, after the layout has been added to the drawer. The options
 * menu's add item opens AddYourCompanyActivity; other items go to the superclass.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MapList;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;

import java.util.HashMap;

public class CategoriesListActivity extends SubActivity {

	private void loadCategories() {
		ListView categoriesListView = (ListView) findViewById(R.id.categories_list_listview);

		final Settings settings = new Settings();
		// The database file name comes from Settings and tells MapList which file to open.
		String dbFileName = settings.getDbFileName(this);
		MapList maplist = new MapList(this, dbFileName);

		String[] selection = { "map_id", "map_name" };
		
		// Reads only the id and name columns, ordered alphabetically by map name.
		SparseArray<HashMap<String, String>> maps = maplist.select(selection, "map_name ASC");
		MapCategoryAdapter categoryAdapter = new MapCategoryAdapter(this, maps);

		// Closed once the rows are in the SparseArray passed to the adapter.
		maplist.closeDatabase();
		categoriesListView.setAdapter(categoryAdapter);
	}
	
	private void openAddCompany() {		
		Intent intent = new Intent(CategoriesListActivity.this, AddYourCompanyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.categories_list, null, false);
		// Must happen before loadCategories, because the ListView is found only after this layout
		// has been added to the drawer.
		mDrawer.addView(contentView, 0);
		
		loadCategories();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.categories, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Only the add item is handled here and returns true; any other item gets the superclass
		// result.
		switch (item.getItemId()) {
			case R.id.categories_add:
				openAddCompany();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void setActionBarTitle() {
	}
}
