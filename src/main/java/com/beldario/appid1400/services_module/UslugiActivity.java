/*
 * Shows a list of services fetched from the address passed in the launching intent's "url" extra.
 * onCreate sets the layout first and then calls downloadJSON, which hands the address to a
 * MyTaskGet built with this activity and its log tag. showItems takes the result as a JSONArray
 * and binds it to the list through UslugiAdapter. If the extra is missing, no request is made and
 * the list stays empty.
 */
package com.beldario.appid1400.services_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;

import org.json.simple.JSONArray;

public class UslugiActivity extends MyActivity implements ActivityInterface {

	final String logTag = "UslugiActivity";

	/**
	 * A null result leaves the list without an adapter rather than clearing it.
	 */
	public void showItems(Object items) {

		UslugiAdapter adapter;

		JSONArray itemsJsonArray = (JSONArray) items;

		ListView lv = (ListView) findViewById(R.id.uslugi_listview);

		if (itemsJsonArray != null) {
			adapter = new UslugiAdapter(UslugiActivity.this, itemsJsonArray);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void downloadJSON() {

		String url = getIntent().getStringExtra("url");

		MyTaskGet myTask = new MyTaskGet(UslugiActivity.this, logTag);

		// The array starts with one empty entry and is only filled and executed when a URL exists.
		String[] params = { "" };

		if (url != null) {
			params[0] = url;
			myTask.execute(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.uslugi);

		downloadJSON();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
	}
}
