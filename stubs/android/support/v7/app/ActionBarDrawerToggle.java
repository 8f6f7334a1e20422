// Stand-in for the support library v7 ActionBarDrawerToggle: only the members this app calls
// (syncState, onConfigurationChanged, onOptionsItemSelected, the DrawerListener calls). It puts a
// bars-to-arrow icon on the framework action bar's home button (or on a Toolbar's navigation button),
// follows the start drawer with it, and opens or closes that drawer when the button is pressed.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private DrawerArrow arrow;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this(activity, drawerLayout, null, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    private DrawerArrow arrow() {
        if (arrow == null) {
            android.app.ActionBar bar = toolbar == null ? activity.getActionBar() : null;
            arrow = new DrawerArrow(toolbar != null ? toolbar.getContext()
                    : bar != null ? bar.getThemedContext() : activity);
        }
        return arrow;
    }

    /** Shows the icon in the state of the start drawer. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(Gravity.START);
        arrow().setProgress(open ? 1f : 0f);
        showIndicator(open ? closeDescription : openDescription);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Handles the home button: opens or closes the start drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        // This stub decides by isDrawerOpen. The library's toggle checks isDrawerVisible, so the
        // two differ while the drawer is only partly open. There, a press here opens the drawer,
        // where the library closes it.
        int lockMode = drawerLayout.getDrawerLockMode(Gravity.START);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void showIndicator(int description) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(arrow());
            if (description != 0) {
                toolbar.setNavigationContentDescription(description);
            }
            return;
        }
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(arrow());
            if (description != 0) {
                bar.setHomeActionContentDescription(description);
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        arrow().setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        arrow().setProgress(1f);
        showIndicator(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        arrow().setProgress(0f);
        showIndicator(openDescription);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
