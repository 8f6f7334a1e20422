/*
 * Base activity for screens built on the support action bar. On create it shows the "title" extra.
 * On resume it paints the bar in ColorsManager's title color and enables the up arrow. onStart and
 * onStop report the screen to EasyTracker. When Settings enables the cart, the options menu gains
 * a cart item that opens the cart through IntentChooser, and a drawer toggle, if a subclass
 * assigns one, receives configuration, menu and post-create events.
 */
package com.beldario.appid1400.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1400.R;
import com.beldario.appid1400.menu.BasketBadgeView;

public class MyActivity extends ActionBarActivity {

    final String LOG_TAG = "MyActivity";
    /**
     * Kept from onCreateOptionsMenu; stays null until the system first builds the menu.
     */
    Menu menu;

    /**
     * These screens have no drawer, so no subclass sets a toggle; it is used only when one is set.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar may return null for a theme without an action bar, which
        // setActionBarTitle checks.
        setActionBarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        final int showCart = new Settings().getShowCart(this);
        // A show-cart value of 0 leaves the menu empty, so R.id.action_menu never reaches
        // onOptionsItemSelected.
        if (showCart != 0) {
            getMenuInflater().inflate(R.menu.main_activity_actions, menu);


            final MenuItem menuItem = menu.findItem(R.id.action_menu);
            // MenuItem.setActionView exists from API 11, so older devices keep the plain item
            // without the badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                menuItem.setActionView(new BasketBadgeView(this));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onLowMemory() {
        Log.d(LOG_TAG, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...

        switch (item.getItemId()) {
            case R.id.action_menu: {
                // Passes null info, so no url extra is added, and an empty name, so the cart
                // receives a title extra of "" rather than none.
                new IntentChooser(this, "busket", null, "");
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after onPostCreate lines the toggle indicator up with the drawer state
        // restored from savedInstanceState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar actionBar = getSupportActionBar();
        // Colors are reapplied on every resume, so a title color changed elsewhere shows when the
        // user returns.
        ColorsManager colorsManager = new ColorsManager(this);

        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop must stay paired for EasyTracker to time
        // the screen visit.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Shows the intent's "title" extra (IntentChooser sends the row's name), else the default title.
     */
    public void setActionBarTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title != null ? title : getString(R.string.default_main));
    }

}
