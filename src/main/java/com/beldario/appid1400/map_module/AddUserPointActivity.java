/*
 * Edits the name and description of a user point stored in UserTable, identified by the "id"
 * extra. onCreate reads that row and fills the two fields. The Add button writes the edited values
 * back to the row with the same id and returns RESULT_OK; Cancel returns RESULT_CANCELED without
 * writing. Each database use opens its own UserTable and closes it straight after, and analytics
 * events are sent on load, save and cancel.
 */
package com.beldario.appid1400.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity {
	EasyTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_add_user_point);
		super.loadLeftMenu();
		
		
		// google analytics 
		tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent("favorites", "edit point", "load", null).build());


		
		// Used as the sole argument of every "id=?" selection; if the extra is missing the value
		// is null.
		final String pointId = getIntent().getStringExtra("id");
		
		final EditText nameEditext = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
		// Pressing Done hides the keyboard and returns true so the IME action counts as consumed;
		// any other action returns false and keeps its default handling.
		nameEditext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		final EditText descriptionEditext = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
		// Same Done handling as the name field, so the keyboard closes from either field.
		descriptionEditext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		
		Button addButton = (Button) findViewById(R.id.map_add_user_point_add);
		Button cancelButton = (Button) findViewById(R.id.map_add_user_point_cancel);
		
		
		
		UserTable usersTable = new UserTable(AddUserPointActivity.this);
		// Asks only for the name and description columns of the row whose id equals pointId.
		SparseArray<HashMap<String, String>> response = usersTable.select(new String[] { "name", "description" }, "id=?",
				new String[] { pointId });
		
		// Closed right after the select, since the values already sit in the returned SparseArray.
		usersTable.closeDatabase();
		
		if (response.size() > 0) {
			// SparseArray.get looks up key 0, not the first position; when no row matched, size is
			// 0 and the fields stay empty.
			HashMap<String, String> map = response.get(0);
			nameEditext.setText(map.get("name"));
			descriptionEditext.setText(map.get("description"));
		}
		
		
		

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				tracker.send(MapBuilder.createEvent("contact page", "edit point button", "press", null).build());

				// A fresh table helper is opened for each save and closed after the update.
				UserTable dbManager = new UserTable(AddUserPointActivity.this);
				ContentValues values = new ContentValues();
				values.put("name", nameEditext.getText().toString());
				values.put("description", descriptionEditext.getText().toString());
				// Updates every row whose id equals pointId; empty fields are stored as empty
				// strings.
				dbManager.update(values, "id=?", new String[] { pointId });
				
				dbManager.closeDatabase();


				setResult(RESULT_OK);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller sees the cancel.
				setResult(RESULT_CANCELED);
				
				tracker.send(MapBuilder.createEvent("contact page", "cancel point button", "press", null).build());

				finish();
			}
		});
	}

	@Override
	public void setActionBarTitle() {
	}
}
