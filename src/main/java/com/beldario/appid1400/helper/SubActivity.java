/*
 * Base screen for the app's content activities. It installs a side drawer whose entries come from
 * the LeftMenu table, sets the action bar title and colour, and counts launches to show a rating
 * prompt and an interstitial ad. Subclasses supply setActionBarTitle, which onCreate calls when
 * the starting intent carries no "title" extra. onCreate creates myPreferencesManager, the drawer
 * and easyTracker, which the click handlers and later callbacks rely on. The launch counters are
 * stored in preferences, so their cycles carry on across app restarts.
 */
package com.beldario.appid1400.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.LeftMenu;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.menu.LeftMenuSqlAdapter;

import java.util.HashMap;

public abstract class SubActivity extends ActionBarActivity implements SubInterface{
    final String LOG_TAG = "SubActivity";
    public DrawerLayout mDrawer;
    public MyPreferencesManager myPreferencesManager;
    public EasyTracker easyTracker;
    /**
     * Loaded from "sub_activity_counter" and saved back to it in onCreate. It decides when the
     * rating prompt appears.
     */
    private int activityCounter = 0 ;

    private String tempAdmobNumber = "ca-app-pub-0000000000000000/0000000000";
    private String admobNumberForSingleGuide = "ca-app-pub-0000000000000000/1111111111";
    private InterstitialAd interstitial;
    public String mainDbFileName = "";
    /**
     * Cycles from 0 to 4 across launches and is stored under "ads_counter".
     */
    private int adsCounter;
    /**
     * Stays 0 while the user has not accepted the rating prompt and is set to 1 on OK.
     */
    int isNeedAskRateApp;

    //------------------ Сабинтерфейс -------------------------
    // Установка экшин бар нового заголовка, если в интенте не передается
    @Override
    public abstract void setActionBarTitle();
    //---------------------------------------------------------
    //----------------- При создании --------------------------
    @Override
    public  void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set. Only the easy map goes
        // without the window's action bar: it brings its own toolbar; the other screens' titles,
        // bar colour and menus need the action bar.
        if (this instanceof EasyMapActivity)
            this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        myPreferencesManager = new MyPreferencesManager(this);
        // The drawer layout must be set before the drawer and its list can be found by id.
        setContentView(R.layout.drawer_n_activity);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ищем бд файл с которым работать
        mainDbFileName= new Settings().getDbFileName(this);

        // Подгрузка меню сайда
        ListView drawer_list = (ListView) findViewById(R.id.left_drawer);
        //Add Header to LeftMenu
        drawer_list.addHeaderView(getHeader());
        // Reads the side menu from the main database chosen above. It is closed again once the
        // items have been copied, whether or not the table exists.
        LeftMenu leftMenu = new LeftMenu(this, mainDbFileName);
        if (leftMenu.isTableExists()) {
            SparseArray<HashMap<String, String>> sqlMenuItems =
                    leftMenu.select(new String[]{"item_name", "item_type", "item_url", "button_id"}, "button_index ASC");
            final SparseArray<HashMap<String, String>> shownMenuItems = new SparseArray<>();
            // j starts at 0, so kept items get consecutive keys 0..n-1. That keeps
            // shownMenuItems.get(position - 1) in line with the list rows.
            int j = shownMenuItems.size();
            for (int i = 0; i < sqlMenuItems.size(); i++) // skip items that are not shown in the side menu
            {
                HashMap<String, String> hm = sqlMenuItems.get(i);
                // Entries that open maps, flights, search, routing, links or reviews are left out
                // of the side menu. All other entries are kept in button_index order.
                if (!hm.get("item_type").equals("map") &&
                        !hm.get("item_type").equals("flights") &&
                            !hm.get("item_type").equals("map_editable") &&
                                !hm.get("item_type").equals("search") &&
                                    !hm.get("item_type").equals("routing") &&
                                        !hm.get("item_type").equals("link") &&
                                            !hm.get("item_type").equals("review")) {
                    shownMenuItems.append(j, hm);
                    j++;
                }
            }
            // item for disabling advertising
            HashMap<String, String> premiumAccessItem = new HashMap<>();
            premiumAccessItem.put("item_name", getString(R.string.disable_advertising));
            premiumAccessItem.put("item_type", "premium_access");
            premiumAccessItem.put("item_url", "");
            // The advertising option always comes last, keyed one past the last kept item. With
            // three kept items it gets key 3, which is list position 4 below the header.
            shownMenuItems.append(shownMenuItems.size(), premiumAccessItem);
            // if menu exists we need to create it
            if (shownMenuItems.size()!=0) {

                LeftMenuSqlAdapter lmsa = new LeftMenuSqlAdapter(this, shownMenuItems);
                // outputs the menu items for debug
                for (int k = 0; k <shownMenuItems.size() ; k++) {
                    Log.d(LOG_TAG, "shownMenuItems = "+k+" - "+shownMenuItems.get(k));
                }
                drawer_list.setAdapter(lmsa);
                // listening for left menu press
                drawer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Every tap closes the drawer, including a tap on the header.
                        mDrawer.closeDrawers();
                        // header position is 0
                        if (position!=0) {
                            // List position 1 is the first menu entry, key 0, because the header
                            // view takes position 0.
                            HashMap<String,String> hM = shownMenuItems.get(position - 1);
                            Log.d(LOG_TAG, "position = " + position);
                            String url = hM.get("item_url");

                            // easyTracker is set later in onCreate, but clicks only arrive after
                            // onCreate returns, so it is ready by the time this runs.
                            easyTracker.send(MapBuilder.createEvent("left_menu", "item press", "item press", null).build());

                            String type = hM.get("item_type");
                            String mTitle = hM.get("item_name");
                            // Entries of type "map" go through showPointsToMap, which handles them
                            // in place on the easy map. Every other type is opened by
                            // IntentChooser.
                            if (!type.equals("map")) {
                                new IntentChooser(SubActivity.this, type, url, mTitle);
                            } else {
                                showPointsToMap(type, url, mTitle);
                            }
                        }

                    }
                });
            }
        }
        leftMenu.closeDatabase();
        // Obtain the shared Tracker instance for google analytics
        easyTracker = EasyTracker.getInstance(this);
        String isNeedAds = myPreferencesManager.loadStringPreferences("is_show_ads");
        String admob = myPreferencesManager.loadStringPreferences("admob_number");
        int isOfflineMapOpen = myPreferencesManager.loadIntPreferences("offline_map_access");
        // Ads counter
        adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

        // The title is only set on Honeycomb and later, and only when an action bar is present.
        // The intent's "title" extra takes precedence over the subclass title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
            {
                final String title = getIntent().getStringExtra("title");
                // если интент содержал титул
                if(title != null)
                {
                    actionBar.setTitle(title);
                } else
                {// если нет
                    setActionBarTitle();
                }
            }
        }
        activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
        isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
        // product rating
        activityCounter+=1;
        myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);
        // After OK the flag is 1 and the prompt is never shown again. Cancel leaves it at 0, so
        // the prompt returns seven launches later.
        if (isNeedAskRateApp==0)
        {
            // каждые 7 активит
            if (activityCounter%7==0) {
                easyTracker.send(MapBuilder.createEvent("rate it", "show", "loads", null).build());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(getResources().getString(R.string.rate_the_app))
                        .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                easyTracker.send(MapBuilder.createEvent("rate it", "ok click", "loads", null).build());
                                isNeedAskRateApp = 1;
                                // Типа не нужно спрашивать
                                myPreferencesManager.saveIntPreferences("is_need_ask_rate_app", isNeedAskRateApp);

                                final String appPackageName = getApplicationContext().getPackageName();
                                String URL_APP_IN_GP = "market://details?id=" + appPackageName;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(URL_APP_IN_GP));
                                // Without an app that handles market links, startActivity throws
                                // and a toast is shown instead.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                .setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        easyTracker.send(MapBuilder.createEvent("rate it", "cancel click", "loads", null).build());
                    }
                })
                        .show();

            } // each 7 activities
        }

        // Stored counts 0 to 3 are only incremented. At 4 an ad may be requested and the count
        // resets to 0, so at most one ad is shown per five launches.
        if (adsCounter == 4) { // only each 4 times
            // An ad needs the "is_show_ads" preference to be "1" and the stored
            // "offline_map_access" value to be 0.
            if (isNeedAds.equals("1") && isOfflineMapOpen == 0) {
                Log.d(LOG_TAG, "Показ рекламы включен");
                // Создаём межстраничное объявление адмоб
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(admob);
                // Создаем объявление адмоб.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                // loads the ad and shows it as soon as it is loaded
                interstitial.loadAd(adRequest);
                // The listener shows the ad as soon as loading finishes. If the ad never loads,
                // nothing is shown.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }
                });
            }

            // The reset happens whether or not an ad was requested, so a launch with ads turned
            // off still ends the cycle.
            adsCounter = 0;
        } else {
            adsCounter += 1;
        }

        // Saved every launch so that the cycle continues in the next activity.
        myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);
    }
    //---------------------------------------------------------
    //---------------- когда рисуем шапку ---------------------
    private View getHeader() { // builds the left menu header
        // Both values come from preferences. An empty banner URL hides the image frame instead of
        // loading it.
        String url = myPreferencesManager.loadStringPreferences("top_banner_url");
        String mAuthor = myPreferencesManager.loadStringPreferences("banner_author");


        // Setting logo for offline maps
        LayoutInflater inflater = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, because the ListView attaches it itself as the header row.
        View listHeaderView = inflater.inflate(R.layout.drawer_header_for_offlinemaps, null, false);

        // гружение картинки это отдельная часть
        ImageView iv = (ImageView)listHeaderView.findViewById(R.id.drawer_header_for_offlinemaps_image);
        FrameLayout frameLayout = (FrameLayout)listHeaderView.findViewById(R.id.drawer_header_for_image_frame);
        if (!url.equals("")) {
            // Picasso fetches the image asynchronously and sets it on the view when it arrives.
            Picasso.with(this).load(url).into(iv);
        } else {
            frameLayout.setVisibility(View.GONE);

        }
        TextView accessText = (TextView) listHeaderView.findViewById(R.id.drawer_header_for_offlinemaps_author);
        accessText.setText(mAuthor);

        // getting join button
        LinearLayout button = (LinearLayout) listHeaderView.findViewById(R.id.drawer_header_for_offlinemaps_button);
        // click opens the single guide app
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button passes the link_to_single_guide type and a package id to
                // IntentChooser, which decides how to open them.
                new IntentChooser(SubActivity.this, "link_to_single_guide", "com.example.cityguides", "");
            }
        });
        // getting separator
        FrameLayout separator = (FrameLayout) listHeaderView.findViewById(R.id.drawer_header_for_offlinemaps_separator);

        // The button and the separator are made visible here whatever their default in the layout.
        button.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);

        return listHeaderView;
    }
    //---------------------------------------------------------
    //------------------ меню загружает ----------------------
    @Override
    public void loadLeftMenu() {

    }
    //
    @Override
    public void onStart() {
        // Paired with activityStop in onStop, so analytics records when this screen becomes
        // visible and when it is hidden.
        super.onStart();
        // Google Analytics.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar colour from ColorsManager is reapplied on every resume, so a colour change shows
        // up when the user returns to the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar!=null) {
                ColorsManager colorsManager = new ColorsManager(this);
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
                // if not a easy map activity
                if (!(this instanceof EasyMapActivity)) {
                    // Every screen except the easy map shows an up arrow, and
                    // onOptionsItemSelected handles a tap on it.
                    actionBar.setDisplayHomeAsUpEnabled(true);

                }
            }
        }
    }

    //------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()) {
            // The up arrow simply finishes this activity and returns to the screen below it.
            case android.R.id.home:
                Log.d(LOG_TAG, "home click");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // Side menu selection to map
    final void showPointsToMap(String type, String url, String mTitle) {
        // On the easy map the points are loaded into the current map and the drawer is closed. Any
        // other screen hands the entry to IntentChooser.
        if (this instanceof EasyMapActivity) {
            EasyMapActivity emp = (EasyMapActivity)this;
            emp.loadPointsFromUrl(url);
            emp.showPoints();
            emp.mDrawer.closeDrawers();
        } else {
            new IntentChooser(this, type, url, mTitle);
        }
    }


    public void displayInterstitial(){
        // Shows nothing if loading has not finished. interstitial must already exist, as it does
        // when this is called from the ad listener.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
