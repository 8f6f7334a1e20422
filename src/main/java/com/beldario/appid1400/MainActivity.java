/*
 * Builds the app's home screen inside the navigation drawer that comes from SubActivity. onCreate
 * first creates the location manager and analytics tracker, may offer an update dialog, then adds
 * the main layout to mDrawer and wires the drawer toggle. After that it calls populateMainScreen,
 * which sizes and loads the banner and builds the menu from the MainMenu table. When that table
 * exists, populateMainScreen starts an async weather request, and parseWeatherResponse later fills
 * the temperature widget and the forecast arrays passed to WeatherActivity. The tracker and
 * drawerToggle must be set before the steps that use them, since several of those steps skip null
 * checks.
 */
package com.beldario.appid1400;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.map_module.LocationMapManager;
import com.beldario.appid1400.start.StartActivity;
import com.beldario.appid1400.weather.WeatherActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainActivity extends SubActivity {	

	/**
	 * Created in initDrawerToggle during onCreate; onPostCreate and onConfigurationChanged use it
	 * unchecked on Honeycomb and later, so it must exist before they run.
	 */
	protected ActionBarDrawerToggle drawerToggle;
	/**
	 * Gets each clickable row that populateMainScreen adds from the database; separators and the
	 * fixed social row are left out, and the shown code only appends to it.
	 */
	public ArrayList<View> menuItemViews = new ArrayList<View>();
	Logger log = Helper.getMyLog(MainActivity.class.getName());
	// Analytics
	EasyTracker tracker;
	/**
	 * Set by populateMainScreen to the app name over the banner image.
	 */
	TextView bannerText;		
	/**
	 * locationMapManager holds the manager strongly, so get() returns it while this screen lives; every
	 * lifecycle callback below still checks for null before use.
	 */
	WeakReference<LocationMapManager> locationMapManagerRef;
	LocationMapManager locationMapManager;
	
	/**
	 * Registers the toggle as mDrawer's listener so the action bar icon follows drawer open and
	 * close; both accessibility strings use the same resource.
	 */
	private void initDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.action_settings, R.string.action_settings);
		mDrawer.setDrawerListener(drawerToggle);
	}

	/**
	 * Lint is suppressed because display.getSize is newer API, and the SDK check below guards it.
	 */
	@SuppressLint("NewApi")
	public void populateMainScreen() {		
		
		TextView tv = (TextView)findViewById(R.id.main_banner_author);
		tv.setText(myPreferencesManager.loadStringPreferences("banner_author"));
		
		// Dynamic image height	 
		
		int deviceWidth;		
		
		Display display = getWindowManager().getDefaultDisplay();
        
		// Older devices take the width from the deprecated getWidth instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        Point size = new Point();
	        display.getSize(size);
	        deviceWidth = size.x;
	    } else {
	        deviceWidth = display.getWidth();
	    }		
		
		ImageView iv = (ImageView)findViewById(R.id.main_banner);
		// Banner height is half the screen width, so a 1080 px wide device gets a 1080 x 540 px
		// banner at a 2:1 ratio on any screen.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, deviceWidth/2);		        
		iv.setLayoutParams(lp);
		
		ImageLoader imageLoader = ImageLoader.getInstance();		
		// ImageLoader is a process-wide singleton, so it is initialised only on first use and
		// reused afterwards.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));		
		
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT scales the image down
		// by whole factors, which keeps the in-memory cache small.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.build();
		
		String s = myPreferencesManager.loadStringPreferences("top_banner_url");	
		
		// Any failure showing the banner is logged, and the rest of the screen is still built.
		try {			
			imageLoader.displayImage(s, iv, options);						
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Display Image Exception", ex);
		}
		
		bannerText = (TextView)findViewById(R.id.main_banner_text);
		String name = getString(R.string.app_name);		
		bannerText.setText(name);				
				
		LinearLayout centralMenu = (LinearLayout)findViewById(R.id.main_center_menu);
		
		MainMenu menuDB = new MainMenu(MainActivity.this, mainDbFileName);		
		
		// With no menu table, the update flag is set and the stored hash for this app id is
		// blanked so the start screen rebuilds the database; this activity is not finished, and no
		// menu or weather is built.
		if (!menuDB.isTableExists()) {
			// restart
			Log.d("MainActivity", "Db isn't exist!");
			tracker.send(MapBuilder.createEvent("main", "error", "Table MainMenu isn't exist - restart", null).build());
			myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
			myPreferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), "");
			menuDB.closeDatabase();
			Intent intent = new Intent(MainActivity.this, StartActivity.class);
			startActivity(intent);
		} else {
		
			String [] fields = new String[] {	
					"icon_url",
					"title",
					"type",
					"url"};
			
			// Rows come back sorted by buttons_order, which sets the on-screen order of the menu.
			String orderBy = "buttons_order ASC";
			
			SparseArray<HashMap<String, String>> preparedSa = menuDB.select(fields, orderBy);
			
			// get(i) looks up key i, not position, so rows are expected under consecutive keys
			// starting at 0.
			for (int i=0; i<preparedSa.size(); i++) {
								
				// One dip in pixels, for example 3 on a density 3.0 screen, used as each row's top
				// margin so a thin line of background shows between rows.
				float d = Helper.dipToPixels(MainActivity.this, 1f);
			
				View v = null;
				
				HashMap<String, String> aMap = preparedSa.get(i);
				
				LayoutParams menuItemLayoutParams = null;
				
				// A "separator" row becomes a black header showing its title, with no click
				// handler and default layout params.
				if (aMap.get("type").equals("separator")) {
					// Add separator
					TextView tvSeparator = new TextView(MainActivity.this);
					v = tvSeparator;
					tvSeparator.setBackgroundColor(Color.BLACK);										
					tvSeparator.setTextSize(13f);					
					tvSeparator.setTextColor(Color.WHITE); 
					tvSeparator.setGravity(Gravity.CENTER);													
	                tvSeparator.setText(aMap.get("title"));                     	
				} else {								
					
					v = getLayoutInflater()
							.inflate(R.layout.main_menu_item_type1, null);
					
					ImageView iv2 = (ImageView)v.findViewById(R.id.main_menu_item_type1_icon);
					
					String iconUrl = aMap.get("icon_url");
					
					// The icon is loaded only for a non-null, non-empty URL; otherwise the
					// layout's own image stays.
					if (iconUrl != null)				
						if (!iconUrl.equals(""))			
							Picasso.with(this).load(iconUrl).into(iv2);
					
					TextView tv2 = (TextView)v.findViewById(R.id.main_menu_item_type1_title);
	                tv2.setText(aMap.get("title"));    
	                
	                // A tap logs the title, then passes the trimmed type, the URL and the title to
	                // IntentChooser, which picks what to open.
	                v.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {							
							
							tracker.send(MapBuilder.createEvent("main", "button_press", aMap.get("title"), null).build());
							
							new IntentChooser(MainActivity.this, aMap.get("type").trim(), aMap.get("url"), aMap.get("title"));														
						}
					});  					
					
					// StateListDrawable uses the first state that matches, so the pressed state
					// goes in before the empty catch-all state; the reverse order would never show
					// lavender.
					StateListDrawable states_list = new StateListDrawable();
					
					ShapeDrawable sd1 = new ShapeDrawable(new RectShape());
					sd1.getPaint().setColor(getResources().getColor(R.color.Lavender));
					
					states_list.addState(new int [] {android.R.attr.state_pressed}, sd1);
					
					ShapeDrawable sd2 = new ShapeDrawable(new RectShape());
					sd2.getPaint().setColor(Color.WHITE);
					
					states_list.addState(new int [] {}, sd2);
								
					v.setBackgroundDrawable(states_list);			
			
					menuItemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					menuItemLayoutParams.setMargins(0, (int)d, 0, 0);
					
					menuItemViews.add(v);			
				}
				
				if (menuItemLayoutParams != null)
					centralMenu.addView(v, menuItemLayoutParams);
				else
					centralMenu.addView(v);
				
			}
			
			// hardcoded facebook / vk icon
			
			View v = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
			
			ImageView iv2 = (ImageView)v.findViewById(R.id.main_menu_item_type1_icon);
			
			TextView tv2 = (TextView)v.findViewById(R.id.main_menu_item_type1_title);
			
			// The label and icon depend on the device language when the screen is built, and the
			// click handler checks the language again when tapped.
			String currentLang = Locale.getDefault().getLanguage();	
			
			if (currentLang.equals("ru")) {
				tv2.setText("Группа Вконтакте");
				iv2.setImageResource(R.drawable.ic_vk);
			} else {
				tv2.setText("Facebook");
				iv2.setImageResource(R.drawable.icon_fb);
			}
			
			v.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					
					String currentLang = Locale.getDefault().getLanguage();	
					
					if (currentLang.equals("ru"))
						new IntentChooser(MainActivity.this, "site", "https://vk.example/group", "");						
					else
						new IntentChooser(MainActivity.this, "site", "https://facebook.example/page", "");
				}
			});
			
			// Added after the loop, so this row always sits last in the menu.
			centralMenu.addView(v);
				
			// The database is closed only after every row has been read.
			menuDB.closeDatabase();
			
			// Weather is requested only on this path, after the menu is built.
			fetchWeatherSafely();
		}
				
	}
	
	/**
	 * An exception while starting the request is reported to analytics instead of crashing, and
	 * the weather widget stays hidden.
	 */
	private void fetchWeatherSafely() {
		try {
			fetchWeather();
		} catch (Exception e) {
			tracker.send(MapBuilder.createEvent("weather", "error", "set widgets", null).build());
		}
	}
	
	/**
	 * Sends a request only when both stored centre coordinates are non-null and non-empty, passing
	 * them as "lat,lon" to MyTaskGet tagged "WeatherWidget".
	 */
	private void fetchWeather() {
		
		String custCenterLat = myPreferencesManager.loadStringPreferences("latitude_center");
		
		if (custCenterLat != null) {
			if (!custCenterLat.equals("")) {				
				
				String custCenterLon = myPreferencesManager.loadStringPreferences("longitude_center");
				
				if (custCenterLon != null) {
					if (!custCenterLon.equals("")) {					
						
						String url = "http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_API_KEY&q="+custCenterLat+","+custCenterLon+"&num_of_days=7&tp=12&format=json";
						
						MyTaskGet task = new MyTaskGet(MainActivity.this, "WeatherWidget");
						task.execute(new String [] {url});
					}
				}	
			}
		}				
	}
	
	/**
	 * Expects a parsed JSON root and reads data.current_condition[0] for the current temperature,
	 * for example "21°C | 70°F". It then copies up to five entries of data.weather into the
	 * arrays. The click listener holds the same array objects, so it sees values written after it
	 * is set. Slots with no data stay null: three days of weather leave indices 3 and 4 null.
	 */
	public void parseWeatherResponse(Object result) {
		String [] maxTemps = new String [5];
		String [] minTemps = new String [5];
		if (result != null) {
			JSONObject rootObject = (JSONObject)result;
			if (rootObject != null) {
				JSONObject dataObject = (JSONObject)rootObject.get("data");
				if (dataObject != null) {
					JSONArray curConditionArray = (JSONArray)dataObject.get("current_condition");
					if (curConditionArray != null) {
						JSONObject curConditionObject = (JSONObject)curConditionArray.get(0);
						if (curConditionObject != null) {
							String temperature = curConditionObject.get("temp_C").toString();
							String temperatureF = curConditionObject.get("temp_F").toString();
							TextView tv = (TextView)findViewById(R.id.main_current_temperature);
							LinearLayout ll = (LinearLayout)findViewById(R.id.main_weather_forecast);
							// The widget appears only once current conditions are parsed, so it
							// stays hidden if the request fails.
							ll.setVisibility(LinearLayout.VISIBLE);						
							tv.setText(temperature + "°C | " + temperatureF + "°F");
							
							ll.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									tracker.send(MapBuilder.createEvent("weather", "widget click", "count", null).build());
									Intent intent = new Intent(MainActivity.this, WeatherActivity.class);
									intent.putExtra("maxTemps", maxTemps);
									intent.putExtra("minTemps", minTemps);
									startActivity(intent);
								}
							});
						}						
					}
					JSONArray weatherArray = (JSONArray)dataObject.get("weather");
					if (weatherArray != null) {
						for (int n=0; n<weatherArray.size(); n++) {
							// Extra forecast days past the first five are skipped, matching the
							// fixed array length of 5.
							if (n<5) {						
								JSONObject dayWeatherObject = (JSONObject)weatherArray.get(n);
								if (dayWeatherObject != null) {								
									maxTemps[n] = dayWeatherObject.get("maxtempC").toString();
									minTemps[n] = dayWeatherObject.get("mintempC").toString();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// As in onPostCreate and onOptionsItemSelected, the toggle gets this callback only on
		// Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		log.info("onCreate MainActivity");
		
		// Created first so the pause, resume and stop callbacks can reach it through
		// locationMapManagerRef.
		locationMapManager = new LocationMapManager(this, "");
		locationMapManagerRef = new WeakReference<LocationMapManager>(locationMapManager);
		
		// Must be set before populateMainScreen, which sends events through it on both paths.
		tracker = EasyTracker.getInstance(this);        
    	tracker.send(MapBuilder.createEvent("main", "loads counter", "loads", null).build());
		
		// The dialog shows only when the launching intent has a non-empty update_url;
		// account_version defaults to 0 when missing.
		String customActUrl = getIntent().getStringExtra("update_url");
		final int customActVer = getIntent().getIntExtra("account_version", 0);
		if (customActUrl != null && !customActUrl.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(getString(R.string.start_have_update))
			.setPositiveButton(getString(R.string.default_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// The version is saved before the launch, so it is recorded even if no app can
					// open the URL.
					myPreferencesManager.saveIntPreferences("account_version", customActVer);
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(customActUrl));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
					}
					
				}
			 })
			.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
				// Cancel only dismisses the dialog, so nothing is saved.
				public void onClick(DialogInterface dialog, int id) {
				 
				}
			 });
			builder.show();
		}			
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and put at index 0 so the content lies under the drawer panel,
		// which a DrawerLayout needs as a later child.
		View root = inflater.inflate(R.layout.activity_main, null, false);				
		mDrawer.addView(root, 0);		
		
		initDrawerToggle();
		
		// The screen is built before the title is set, and both run after the drawer exists.
		populateMainScreen();	
		
		setActionBarTitle();				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.map_actions, menu);		
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The drawer toggle handles the home button first; other items fall through to the switch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.map_action_search:
			tracker.send(MapBuilder.createEvent("main", "action bar", "search", null).build());
			// Search goes through IntentChooser with type "search" and empty URL and title.
			new IntentChooser(this, "search", "", "");
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// pause, resume and stop are forwarded only while the weak reference still returns the
		// manager.
		if (locationMapManagerRef.get() != null)
			locationMapManagerRef.get().pause();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			drawerToggle.syncState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (locationMapManagerRef.get() != null) {
			locationMapManagerRef.get().resume();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (locationMapManagerRef.get() != null)
			locationMapManagerRef.get().stop();
	}
	
	@Override
	public void setActionBarTitle() {
		// The title comes from a preference keyed by app id, "region_bind_activity_name_" plus the
		// id, and is applied only when an action bar exists.
		String region_bind_activity_name = myPreferencesManager.loadStringPreferences("region_bind_activity_name_"+new Settings().getAppId(MainActivity.this));		
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null)					
			ab.setTitle(region_bind_activity_name);
	}	
	
}
