/*
 * Shows the offline route-planning screen inside the drawer layout inherited from SubActivity, and
 * hands the start, end and route buttons to a RoutingHelper that does the planning. Locations
 * picked on other screens come back through onActivityResult and are written into that helper as
 * start or end coordinates with a label. The foot/car radio bar is visible only when a routing
 * graph folder for the saved offline map exists on external storage. The back key and the
 * action-bar home item return to MainActivity when the launching intent asked for it, and the
 * location manager follows the pause, resume and stop callbacks.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

public class RoutingActivity extends SubActivity {
	
	/**
	 * Supplies the current location given to routePlanner at creation, and is paused, resumed and
	 * stopped along with the activity.
	 */
	LocationMapManager locationHelper;
	/**
	 * These act as a two-way choice through their listeners rather than a RadioGroup: checking one
	 * unchecks the other and swaps the Lavender and White highlight.
	 */
	RadioButton footRadio, carRadio;
	/**
	 * Built last in onCreate, after both radios and all three buttons exist, because it receives
	 * them.
	 */
	RoutingHelper routePlanner;
	/**
	 * Read from the launching intent's "backToMainMenu" extra, false when absent; it decides
	 * whether back and home open MainActivity or fall to the default behaviour.
	 */
	boolean backToMainMenu;
	EasyTracker analytics;
	final String tag = "RoutingActivity";
	MyPreferencesManager preferences;
	TextView buyErrorText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag,"onActivityResult("+requestCode+","+resultCode+","+data);
		if(requestCode == 464 && resultCode == Activity.RESULT_OK){
			//taking location
			double lat = data.getDoubleExtra("latitude", 0);
			double lng = data.getDoubleExtra("longitude", 0);
			String stringLocation = data.getStringExtra("name");
			routePlanner.setStartCoordinates(lat, lng);
			routePlanner.setStartText(stringLocation);
		}
		if(requestCode == 741 && resultCode == Activity.RESULT_OK){
			//taking location
			double lat = data.getDoubleExtra("latitude", 0);
			double lng = data.getDoubleExtra("longitude", 0);
			String stringLocation = data.getStringExtra("name");
			routePlanner.setEndCoordinates(lat, lng);
			routePlanner.setEndText(stringLocation);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag,"onCreate");
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
		View routingView = inflater.inflate(R.layout.routing, null, false); 
		mDrawer.addView(routingView, 0);
		backToMainMenu =getIntent().getBooleanExtra("backToMainMenu", false);
		analytics = EasyTracker.getInstance(this);
		// Each creation of the screen is counted as one analytics event.
		analytics.send(MapBuilder.createEvent("routing", "loads counter", "loads", null).build());
		buyErrorText = (TextView) findViewById(R.id.routing_buy_error);
		locationHelper = new LocationMapManager(this,"RoutingActivity") ;
		((TextView) findViewById(R.id.routing_title)).setText(getString(R.string.routing_get_directions) + " (" +
				getString(R.string.default_offline)+ "):");
		int titleColor = new ColorsManager(this).getTitleColor();
		LinearLayout radioBar = (LinearLayout) findViewById(R.id.routing_radioBar);
		preferences = new MyPreferencesManager(this);
		// The stored map name may carry a ".zip" suffix; stripping it gives the base name, e.g.
		// "city.zip" becomes "city", which is used twice in the graph path.
		String mapName =preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
		
		// For map name "city" this checks <external storage>/mobotex/city-gh/city-gh/. When the
		// folder is missing the bar is INVISIBLE, so it still takes up its space in the layout.
		File graphFile = new File(Environment.getExternalStorageDirectory(),"/mobotex/"+ mapName + "-gh/" + mapName + "-gh/");
		if (graphFile.exists()) {
			radioBar.setVisibility(LinearLayout.VISIBLE);
		}
		else radioBar.setVisibility(LinearLayout.INVISIBLE);
		footRadio = (RadioButton) findViewById(R.id.routing_foot_radio);
		footRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(buttonView.isChecked()){
					carRadio.setChecked(false);
					footRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					carRadio.setBackgroundColor(getResources().getColor(R.color.White));
				}
			}
		});
		carRadio = (RadioButton) findViewById(R.id.routing_car_radio);
		carRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(buttonView.isChecked()){
					footRadio.setChecked(false);
					carRadio.setBackgroundColor(getResources().getColor(R.color.Lavender));
					footRadio.setBackgroundColor(getResources().getColor(R.color.White));
				}
			}
		});
		// All three buttons share the title colour from ColorsManager.
		Button startButton, endButton, findRouteButton;
		startButton = (Button) findViewById(R.id.routing_start_point);
		startButton.setBackgroundColor(titleColor);
		startButton.setText(getString(R.string.routing_from));
		endButton = (Button) findViewById(R.id.routing_end_point);
		endButton.setText(getString(R.string.routing_to));
		endButton.setBackgroundColor(titleColor);
		findRouteButton = (Button) findViewById(R.id.routing_generate_route);
		findRouteButton.setText(getString(R.string.routing_get_directions));
		findRouteButton.setBackgroundColor(titleColor);
		
		// carRadio.isChecked() is the mode at creation; the helper reads the radio again when the
		// route is generated.
		routePlanner = new RoutingHelper(this, analytics, preferences, locationHelper.getCurrentLocation(), carRadio.isChecked(), startButton, endButton,
				findRouteButton);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (backToMainMenu) {
				Intent newIntent = new Intent(this, MainActivity.class);
				newIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				result = true;
			} else
				result = super.onKeyDown(keyCode, event);
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (backToMainMenu) {
				Intent newIntent = new Intent(this, MainActivity.class);
				newIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				result = true;
				break;
			}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag,"onPause");
		if (locationHelper != null) {
			locationHelper.pause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (locationHelper != null) {
			locationHelper.resume();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}
	@Override
	public void setActionBarTitle(){
		if(getIntent().getStringExtra("title")==null){
			ActionBar actionBar = this.getSupportActionBar(); 
			if( actionBar != null ){
				actionBar.setTitle(getString(R.string.routing_get_directions));
			}
		}
	}
}
