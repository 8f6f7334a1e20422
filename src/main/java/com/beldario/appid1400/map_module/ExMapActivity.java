/*
 * A base action bar activity for map screens that reports start and stop to Google Analytics
 * through EasyTracker. On API 11 and later it forwards lifecycle and menu events to an optional
 * drawer toggle, and it offers an action that opens ContactActivity. The public drawer toggle may
 * stay null, so each use checks it first.
 */
package com.beldario.appid1400.map_module;

import android.util.Log;
import android.view.Menu;

import com.beldario.appid1400.R;
import com.google.analytics.tracking.android.EasyTracker;

public class ExMapActivity extends android.support.v7.app.ActionBarActivity {

    final String tag = "ExMapActivity";

    public android.support.v4.app.ActionBarDrawerToggle drawerToggle;

    Menu menu;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state once the restored state has been
        // applied.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            if (drawerToggle != null)
                drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (android.os.Build.VERSION.SDK_INT >= 11 && drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        Log.d(tag, "press!");
        // The drawer toggle gets the item first; otherwise the menu handles it
        if (android.os.Build.VERSION.SDK_INT < 11 || drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)) {

            // Reached when the toggle is absent, the API is below 11 or the toggle did not use the
            // item; the list action and a used toggle both end with true, anything else goes to
            // the superclass.
            switch (item.getItemId()) {
                case R.id.map_action_show_list: {
                    android.content.Intent intent = new android.content.Intent(this, com.beldario.appid1400.map_module.contact_page.ContactActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        Log.d(tag, "onLowMemory");
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu_action_bar_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a menu has been stored in the menu field, it is cleared before being filled again
        // from map_menu_action_bar_list, so items are not added twice.
        if (menu != null) {
            menu.clear();
            onCreateOptionsMenu(menu);
        }
    }
}
