/*
 * Loads address rows for the search screen off the UI thread and hands them back to the
 * AddressFragment it was built with. onPreExecute swaps the hint for the loader. doInBackground
 * delegates to searchAddresses, which loads through the fragment from either the virtual table or
 * all addresses. onPostExecute hides the loader and fills resultsList with an adapter over the
 * rows sorted by distance from the current location. All state lives in that fragment, so its
 * views and activity must exist for the whole run.
 */
package com.beldario.appid1400.map_module;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1400.database.AddressVirtualTable;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.HashMap;

/**
 * Runs an address search in the background. The address virtual table is used when it exists;
 * otherwise all addresses are loaded.
 */
@SuppressLint("NewApi")
class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
	AddressSearchTask(AddressFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * The fragment whose views, activity and loading methods are used at every step; it is set
	 * once by the constructor.
	 */
	AddressFragment fragment;
	@Override
	protected void onPreExecute() {
		// hintView may be absent, while loader is used without a check.
		if (fragment.hintView != null)
			fragment.hintView.setVisibility(View.GONE);
		fragment.loader.setVisibility(View.VISIBLE);
	}

	/**
	 * Called on the background thread by doInBackground; params is passed along but never read.
	 */
	protected SparseArray<HashMap<String, String>> searchAddresses(Void... params) {
		AddressVirtualTable table = new AddressVirtualTable(fragment.activity, fragment.activity.mainDbFileName);
		SparseArray<HashMap<String, String>> result = null;
		// isTableExistsWithoutCreating checks without making the table, so a missing table leads
		// to the full load rather than an empty result.
		if (table.isTableExistsWithoutCreating()) {
			result = fragment.loadAddressesFromTable(table);
		}
		else {
			result = fragment.loadAllAddresses();
		}
		// The table is closed on both branches once loading is done.
		table.closeDatabase();
		return result;
	}

	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
		showAddressResults(result);
	}

	/**
	 * Runs on the UI thread, so the sort by distance happens here, not in the background.
	 */
	protected void showAddressResults(SparseArray<HashMap<String, String>> result) {
		fragment.loader.setVisibility(View.GONE);
		// MapHelper needs the preferences to sort the rows into MarkerItem entries.
		MyPreferencesManager pm = new MyPreferencesManager(fragment.activity);
		MapHelper mHelper = new MapHelper(pm);
		MarkerItem[] markerArr;
		
		// Both null and empty results show the no-results view.
		if (result == null || result.size() <= 0) {
			fragment.showNoResults();
		}
		else {
			SearchOwnTableAdapter adapter;
			SearchByAddressAdapter adapter1;
			// Row 0 decides the adapter for the whole list. A "msa_address" key selects the
			// own-table adapter, so all rows are expected to share row 0's shape.
			if (result.get(0).get("msa_address") != null) {
				Log.d("AddressSearchFragment", "result.size() = " + result.size());
				// Both branches sort the same way from the same location; only the adapter type
				// that renders the rows differs.
				markerArr = mHelper.sortMarkers(fragment.activity.locationHelper.getCurrentLocation(), result);
				adapter = new SearchOwnTableAdapter(fragment.activity, markerArr);
				fragment.resultsList.setAdapter(adapter);
			}
			else {
				markerArr = mHelper.sortMarkers(fragment.activity.locationHelper.getCurrentLocation(), result);
				adapter1 = new SearchByAddressAdapter(fragment.activity, markerArr);
				fragment.resultsList.setAdapter(adapter1);
			}
		}
	}

	/**
	 * The result returned here is passed to onPostExecute on the UI thread.
	 */
	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(
			Void... params) {
		return searchAddresses(params);
	}
}
