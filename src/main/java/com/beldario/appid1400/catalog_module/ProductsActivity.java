/*
 * Lists products fetched as JSON. onCreate sets the layout, and downloadJSON starts a MyTaskGet
 * for the intent's "url" extra. showProducts takes a JSONObject and binds its "items" array to the
 * ListView through ProductsAdapter.
 */
package com.beldario.appid1400.catalog_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity extends MyActivity implements ActivityInterface {
	private final String logTag="ProductsActivity";
	
	/**
	 * закачиваем JSON с заданным URLом, который получаем из intent
	 */
	@Override
	public void downloadJSON(){
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet myTask = new MyTaskGet(this,"ProductsActivity");
        if(url!=null)myTask.execute(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(logTag,"onResume");
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);
		downloadJSON();
	}

	/**
	 * отображаем товары из Json
	 */
	public void showProducts(Object jobj) {
		JSONObject obj=(JSONObject) jobj;
		JSONArray array=null;
        // A null object or a missing items key leaves the ListView without an adapter, so no rows
        // are shown.
        if(obj!=null)array=(JSONArray) obj.get("items");
		ListView lv=(ListView) findViewById(R.id.products_listview);
		if(array!=null){
			
			lv.setAdapter(new ProductsAdapter(this,array));
		}
	}

	
}
