/*
 * Shows a form for adding an object at a map position and posts it to a fixed server endpoint.
 * onCreate may start a GET task for the optional "url" extra, reads the coordinates from the
 * intent and fills the employee spinner with two fixed names. The send button gathers the two text
 * fields, the chosen employee, a constant app id and the stored coordinates, and hands them to
 * MyTaskPost. The coordinate fields are set once in onCreate and read later by the click listener.
 */
package com.beldario.appid1400.map_module;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AddObjectToMapActivity extends MyActivity implements ActivityInterface {
	private final String TAG = "AddObjectToMapActivity";
	EditText factNameEditText;
	EditText yurNameEditText;
	Spinner employeeSpinner;
	
	/**
	 * Boxed values assigned in onCreate before any click can happen, so the toString calls in
	 * onClick see non-null values.
	 */
	Double latitude;
	Double longitude;

	@Override
	public void downloadJSON() {
		// The task is built in every case but only executed when the caller supplied a "url"
		// extra; without it no download happens.
		String url = getIntent().getStringExtra("url");
		MyTaskGet task = new MyTaskGet(AddObjectToMapActivity.this, TAG);
		if (url != null) {
			task.execute(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_object_data);
		
		// getActionBar is only called on API 14 and later, so older devices keep whatever the
		// layout shows.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getActionBar().hide();
		}
		downloadJSON();
		
		// A missing extra becomes 0.0, so the post then sends "0.0" for that coordinate rather
		// than failing.
		latitude = getIntent().getDoubleExtra("latitude", 0.0);		
		longitude = getIntent().getDoubleExtra("longitude", 0.0);		
		
		factNameEditText =(EditText) findViewById(R.id.map_object_data_fact_name);
		yurNameEditText =(EditText) findViewById(R.id.map_object_data_yur_name);
		employeeSpinner = (Spinner) findViewById(R.id.map_object_data_employee);

		// Only these two entries exist, so getSelectedItem in onClick always returns one of them.
		String[] items = new String[] {"Иванов И.И.", "Петров П.П."};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		employeeSpinner.setAdapter(adapter);

		Button sendButton = (Button) findViewById(R.id.map_object_data_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String factName = factNameEditText.getText().toString();
				String yurName = yurNameEditText.getText().toString();
				String employeeName = employeeSpinner.getSelectedItem().toString();
				
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("factName", factName));
				nameValuePairs.add(new BasicNameValuePair("yurName", yurName));
				nameValuePairs.add(new BasicNameValuePair("employeeName", employeeName));
				// The app id is hard-coded here, not read from Settings as other screens do.
				nameValuePairs.add(new BasicNameValuePair("app_id", "1400"));
				nameValuePairs.add(new BasicNameValuePair("latitude", latitude.toString()));
				nameValuePairs.add(new BasicNameValuePair("longitude", longitude.toString()));
				
				// Field values go out as typed, including empty strings; the request runs
				// asynchronously and the screen stays open.
				new MyTaskPost(AddObjectToMapActivity.this, TAG, nameValuePairs, null).execute("http://mt.example/map/api/saveDataFromApp");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
}
