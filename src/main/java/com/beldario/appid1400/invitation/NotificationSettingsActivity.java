/*
 * Lets the user pick invitation categories and turn invitations on or off, then routes to the map.
 * onCreate skips the screen and opens EasyMapActivity once settings have been saved, unless it was
 * opened with from_settings. Otherwise it builds the views and restores saved choices through
 * restoreCheckboxes, and the next button calls saveSettings, then scheduleNotifications, then
 * either returns to the caller or opens the map. The preference keys written here are the ones
 * InvitationService reads.
 */
package com.beldario.appid1400.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.notifications.AlarmHelper;

public class NotificationSettingsActivity extends ActionBarActivity {
	final String TAG = "NotificationSettingsActivity";
	Switch invitationSwitch;
	CheckBox checkboxCars, checkboxEvents, checkboxMedicine, checkboxTravels,
		checkboxFinance, checkboxAnimals, checkboxCinema, checkboxTourism,
		checkboxClothes, checkboxFood, checkboxBeauty;
	MyPreferencesManager preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		preferences = new MyPreferencesManager(NotificationSettingsActivity.this);
		// Forces this screen to show even after settings were saved.
		boolean isComesFromSettings = getIntent().getBooleanExtra("from_settings", false);
		
		// Until saveSettings has stored is_invitation_set as true, the form is shown.
		if (preferences.loadBooleanPreferences("is_invitation_set") && !isComesFromSettings) {
			// openEasyMap finishes this activity, so no content view is set in this branch.
			openEasyMap();
		}
		else {
			setContentView(R.layout.invitation_notification);
			
			Button nextButton = (Button) findViewById(R.id.invitation_next_button);
			nextButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Settings are saved before scheduling and navigation, so anything started
					// next reads the new values.
					saveSettings();
					scheduleNotifications();
					// Opened from Settings, the screen returns there.
					if (isComesFromSettings) {
						finish();
					} else {
						openEasyMap();
					}
				}
			});
			
			final LinearLayout checkboxesLayout = (LinearLayout) findViewById(R.id.invitation_notification_checkboxes);
			
			// The switch is created in code only on Honeycomb and later; below that
			// invitationSwitch stays null and invitation_switch is neither restored nor saved by
			// this screen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				LinearLayout forSwitch = (LinearLayout) findViewById(R.id.invitation_for_switch);
				invitationSwitch = new Switch(NotificationSettingsActivity.this);
				// The listener is attached after this call, so it fires only on a later change,
				// for example when restoreCheckboxes sets a saved false, which hides the
				// checkboxes and shows the no text.
				invitationSwitch.setChecked(true);
				forSwitch.addView(invitationSwitch);
				
				invitationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton container, boolean isChecked) {
						if (isChecked) {
							invitationSwitch.setText(getString(R.string.default_yes));
							checkboxesLayout.setVisibility(View.VISIBLE);
						}
						else {
							invitationSwitch.setText(getString(R.string.default_no));
							// Hiding the checkboxes does not clear them; saveSettings stores their
							// states whatever the switch shows.
							checkboxesLayout.setVisibility(View.GONE);
						}
					}
				});
			}
			
			checkboxCars = (CheckBox) findViewById(R.id.invitation_cars);
			checkboxEvents = (CheckBox) findViewById(R.id.invitation_events);
			checkboxMedicine = (CheckBox) findViewById(R.id.invitation_medicine);
			checkboxTravels = (CheckBox) findViewById(R.id.invitation_travels);
			checkboxFinance = (CheckBox) findViewById(R.id.invitation_finance);
			checkboxAnimals = (CheckBox) findViewById(R.id.invitation_animals);
			checkboxCinema = (CheckBox) findViewById(R.id.invitation_cinema);
			checkboxTourism = (CheckBox) findViewById(R.id.invitation_tourism);
			checkboxClothes = (CheckBox) findViewById(R.id.invitation_clothes);
			checkboxFood = (CheckBox) findViewById(R.id.invitation_food);
			checkboxBeauty = (CheckBox) findViewById(R.id.invitation_beauty);
			
			restoreCheckboxes();
		}
	}

	/**
	 * Without a prior save the checkboxes keep their layout defaults and the switch stays on.
	 */
	private void restoreCheckboxes() {
		if (preferences.loadBooleanPreferences("is_invitation_set")) {
			checkboxCars.setChecked(preferences.loadBooleanPreferences("invitation_cars"));
			checkboxEvents.setChecked(preferences.loadBooleanPreferences("invitation_events"));
			checkboxMedicine.setChecked(preferences.loadBooleanPreferences("invitation_medicine"));
			checkboxTravels.setChecked(preferences.loadBooleanPreferences("invitation_travels"));
			checkboxFinance.setChecked(preferences.loadBooleanPreferences("invitation_finance"));
			checkboxAnimals.setChecked(preferences.loadBooleanPreferences("invitation_animals"));
			checkboxCinema.setChecked(preferences.loadBooleanPreferences("invitation_cinema"));
			checkboxTourism.setChecked(preferences.loadBooleanPreferences("invitation_tourism"));
			checkboxClothes.setChecked(preferences.loadBooleanPreferences("invitation_clothes"));
			checkboxFood.setChecked(preferences.loadBooleanPreferences("invitation_food"));
			checkboxBeauty.setChecked(preferences.loadBooleanPreferences("invitation_beauty"));
			
			if (invitationSwitch != null) {
				invitationSwitch.setChecked(preferences.loadBooleanPreferences("invitation_switch"));
			}
		}
	}
	
	/**
	 * Calls AlarmHelper.scheduleNextDay each time the next button is pressed.
	 */
	final void scheduleNotifications() {
		AlarmHelper alarmHelper = new AlarmHelper(this);
		alarmHelper.scheduleNextDay();
	}

	final void saveSettings() {
		preferences.saveBooleanPreferences("invitation_cars", checkboxCars.isChecked());
		preferences.saveBooleanPreferences("invitation_events", checkboxEvents.isChecked());
		preferences.saveBooleanPreferences("invitation_medicine", checkboxMedicine.isChecked());
		preferences.saveBooleanPreferences("invitation_travels", checkboxTravels.isChecked());
		preferences.saveBooleanPreferences("invitation_finance", checkboxFinance.isChecked());
		preferences.saveBooleanPreferences("invitation_animals", checkboxAnimals.isChecked());
		preferences.saveBooleanPreferences("invitation_cinema", checkboxCinema.isChecked());
		preferences.saveBooleanPreferences("invitation_tourism", checkboxTourism.isChecked());
		preferences.saveBooleanPreferences("invitation_clothes", checkboxClothes.isChecked());
		preferences.saveBooleanPreferences("invitation_food", checkboxFood.isChecked());
		preferences.saveBooleanPreferences("invitation_beauty", checkboxBeauty.isChecked());
		
		if (invitationSwitch != null) {
			preferences.saveBooleanPreferences("invitation_switch", invitationSwitch.isChecked());
		}

		// Written last, marking that a choice exists so later starts skip to the map and
		// restoreCheckboxes loads the saved values.
		preferences.saveBooleanPreferences("is_invitation_set", true);
	}
	
	final void openEasyMap() {
		Intent intent = new Intent(NotificationSettingsActivity.this, EasyMapActivity.class);
		intent.putExtra("map_trigger", "online_map");
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving the map does not return
		// here.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		ColorsManager colorsManager = new ColorsManager(this);
		// The action bar is tinted with the same title color as the next button, only on Honeycomb
		// and later.
		if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
		}
	}
}
