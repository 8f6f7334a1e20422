/*
 * Hosts three search tabs (points of interest, address and coordinates) that swap fragments in one
 * container. The string field searchType names the active tab. Each tab's click handler changes it
 * only when a different tab is chosen, then calls showSelectedFragment, which restyles the tabs
 * and replaces the fragment. On creation it records an analytics load event and opens a tip screen
 * when the stored count for its key is zero. Back and home go to MainActivity when the launching
 * intent asked for it, and onFragmentPaused hides the soft keyboard.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.helper.TipTabActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.logging.Logger;

public class SearchActivity extends SubActivity  {

	/**
	 * The three fragments are created once per activity instance and reused, so switching tabs
	 * swaps the same instances instead of building new ones.
	 */
	SearchPoiFragment poiFragment;
	public AddressFragment addressFragment;
	SearchCoordinatesFragment coordinatesFragment;

	FragmentManager fragmentManager;
	FrameLayout fragmentContainer;
	/**
	 * Holds "POI", "address" or "coordinates". It starts at "POI", so the first
	 * showSelectedFragment call opens that tab. Any other value makes showSelectedFragment only
	 * clear the container.
	 */
	String searchType="POI";
	LocationMapManager locationHelper;
	EasyTracker analytics;
	final String tag = "SearchActivity";
	int titleColor;
	TextView poiTab, addressTab,coordinatesTab;
	LinearLayout poiContainer, addressContainer,coordinatesContainer;
	MyPreferencesManager preferences;
    /**
     * Read from the "master_type" extra in onCreate; null when that extra is absent.
     */
    String masterType="";
    boolean backToMainMenu;
    Logger logger = Helper.getMyLog(SearchActivity.class.getName());
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger.info("SearchActivity start");
		setContentView(R.layout.search);
		super.loadLeftMenu();
		
		analytics = EasyTracker.getInstance(this);
		analytics.send(MapBuilder.createEvent("search", "loads counter", "loads", null).build());
		locationHelper = new LocationMapManager(this,"SearchActivity") ;
		
		fragmentContainer  = (FrameLayout) findViewById(R.id.search_fragment_container);
		fragmentManager = getSupportFragmentManager();
		preferences = new MyPreferencesManager(this);
		// The tip opens as a separate activity on top, before any fragment is shown.
		showTipIfFirstVisit();
		//switching fragments
		poiFragment = (poiFragment == null)? new SearchPoiFragment():poiFragment;
		addressFragment = (addressFragment == null)? new AddressFragment():addressFragment;
		coordinatesFragment = (coordinatesFragment == null)? new SearchCoordinatesFragment():coordinatesFragment;

		titleColor = new ColorsManager(this).getTitleColor();
		
		poiContainer = (LinearLayout) findViewById(R.id.search_switch_to_POI_container);
		addressContainer = (LinearLayout) findViewById(R.id.search_switch_to_address_container);
		coordinatesContainer = (LinearLayout) findViewById(R.id.search_switch_to_coordinates_container);

		poiTab = (TextView) findViewById(R.id.search_switch_to_POI);
		poiTab.setBackgroundColor(titleColor);
		// Tab labels are upper-cased at runtime from their layout text.
		poiTab.setText(poiTab.getText().toString().toUpperCase());

        poiTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(tag,"showList= "+ searchType);
                // Clicking the tab that is already active does nothing, so its fragment is not
                // replaced a second time.
                if(!searchType.equals("POI")){
                    searchType = "POI";
                    showSelectedFragment();
                }
            }
		});

		addressTab = (TextView) findViewById(R.id.search_switch_to_address);
		addressTab.setBackgroundColor(titleColor);
		addressTab.setText(addressTab.getText().toString().toUpperCase());

        addressTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if(!searchType.equals("address")){
                    searchType = "address";
                    showSelectedFragment();
                }
            }
		});

		coordinatesTab = (TextView) findViewById(R.id.search_switch_to_coordinates);
		coordinatesTab.setBackgroundColor(titleColor);
		coordinatesTab.setText(coordinatesTab.getText().toString().toUpperCase());

		coordinatesTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if(!searchType.equals("coordinates")){
                    searchType = "coordinates";
                    showSelectedFragment();
                }
            }
		});

		// The first fragment is shown last, once the tabs and titleColor are ready, because
		// showSelectedFragment restyles them.
		masterType =  getIntent().getStringExtra("master_type");
        backToMainMenu = getIntent().getBooleanExtra("backToMainMenu", false);
        showSelectedFragment();
	}
	
	/**
	 * The active tab's container turns white and its label fully opaque white. The other two keep
	 * the title colour, with labels at alpha 153 of 255, about 60 percent.
	 */
	private void highlightPoiTab(){
		poiContainer.setBackgroundColor(Color.WHITE);
		addressContainer.setBackgroundColor(titleColor);
		coordinatesContainer.setBackgroundColor(titleColor);
		poiTab.setTextColor(Color.argb(255, 255, 255, 255));
		addressTab.setTextColor(Color.argb(153, 255, 255, 255));
		coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
	}
	
	private void highlightCoordinatesTab(){
		poiContainer.setBackgroundColor(titleColor);
		addressContainer.setBackgroundColor(titleColor);
		coordinatesContainer.setBackgroundColor(Color.WHITE);
		poiTab.setTextColor(Color.argb(153, 255, 255, 255));
		addressTab.setTextColor(Color.argb(153, 255, 255, 255));
		coordinatesTab.setTextColor(Color.argb(255, 255, 255, 255));
	}
	
	private void highlightAddressTab(){
		poiContainer.setBackgroundColor(titleColor);
		addressContainer.setBackgroundColor(Color.WHITE);
		coordinatesContainer.setBackgroundColor(titleColor);
		poiTab.setTextColor(Color.argb(153, 255, 255, 255));
		addressTab.setTextColor(Color.argb(255, 255, 255, 255));
		coordinatesTab.setTextColor(Color.argb(153, 255, 255, 255));
	}

    private void showTipIfFirstVisit(){
        // A stored count of zero is treated as the first visit. This class only reads the
        // "tip_tab_key_search" count and never writes it.
        int visitCount = preferences.loadIntPreferences("tip_tab_key_search");
        if(visitCount==0){
            Intent intent = new Intent(this, TipTabActivity.class);
            intent.putExtra("tip_key",TipTabActivity.SEARCH);
            startActivity(intent);
        }
    }
    /**
     * Clears any views left in the container, restyles the tabs for searchType, and commits a
     * replace transaction that puts the chosen fragment into search_fragment_container. The commit
     * runs asynchronously, so the new fragment appears once the transaction executes.
     */
    public void showSelectedFragment(){
		Log.d(tag,"replaceFragment");
		fragmentContainer.removeAllViewsInLayout();
        if(searchType.equals("POI")){
			highlightPoiTab();
            fragmentManager.beginTransaction().replace(R.id.search_fragment_container,poiFragment).commit();
        }
        else if(searchType.equals("address")){
			highlightAddressTab();
            fragmentManager.beginTransaction().replace(R.id.search_fragment_container,addressFragment).commit();
        }else if(searchType.equals("coordinates")){
			highlightCoordinatesTab();
            fragmentManager.beginTransaction().replace(R.id.search_fragment_container,coordinatesFragment).commit();
        }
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
				actionBar.setTitle(getString(R.string.default_search));
			}
		}
	}

	/**
	 * A search tab leaving the screen takes its keyboard along.
	 */
	public void onFragmentPaused(){
		hideKeyboard();
	}

	/**
	 * The service, the focused view and its window token may each be null, and the method does
	 * nothing in that case. Flag 0 hides the keyboard with no extra conditions.
	 */
	protected void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			View v = getCurrentFocus();
			if(v!=null) {
				IBinder token = v.getWindowToken();
				if(token!=null){
					imm.hideSoftInputFromWindow(token, 0);
				}
			}
		}
	}
}
