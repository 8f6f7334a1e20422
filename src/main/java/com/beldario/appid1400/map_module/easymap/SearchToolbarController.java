package com.beldario.appid1400.map_module.easymap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;

import java.lang.reflect.Field;

/**
 * Switches the toolbar between normal and search mode, and handles the search field, the drawer
 * and the navigation icon animation.
 */
public class SearchToolbarController {
    EasyMapActivity activity;
    Toolbar toolbar;
    EditText searchView;
    protected boolean searchHidden = true;
    boolean animating;
    LinearLayout searchContainer;
    final String tag = "EasyMapToolbarSearch";

    public SearchToolbarController(EasyMapActivity context, Toolbar toolbar) {
        this.activity = context;
        this.toolbar = toolbar;
        this.initViews();
    }

    /**
     * With animation, BURGER runs 1 to 0 and ARROW runs 0 to 1 over 300 ms. endValue = |from - 1|
     * gives the opposite end.
     */
    private void animateNavigationIcon(NavigationIcon icon, ActionBarDrawerToggle toggle, boolean animate) {
        if(animate) {
            float fromValue;
            if(icon == NavigationIcon.BURGER) {
                fromValue = 1.0f;
            } else {
                fromValue = 0.0f;
            }
            float endValue = Math.abs(fromValue - 1.0f);
            // Below SDK 11 an animated request does nothing, and the icon keeps its current state.
            if(Build.VERSION.SDK_INT >= 11) {
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{fromValue, endValue});
                animator.setDuration(300L);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new SearchToolbarController$5(this, toggle));
                animator.addListener(new SearchToolbarController$6(this));
                // Set before start so other code can see an animation is running.
                this.animating = true;
                animator.start();
            }
        } else if(icon == NavigationIcon.BURGER) {
            toggle.onDrawerClosed(null);
        } else {
            toggle.onDrawerOpened(null);
        }

    }


    protected void initViews() {
        this.searchView = (EditText)this.activity.findViewById(R.id.search_view);
        this.searchContainer = (LinearLayout)this.activity.findViewById(R.id.search_container);
        ImageView clearButton = (ImageView)this.activity.findViewById(R.id.search_clear);

        // Sets the cursor drawable through the hidden TextView field
        try {
            Field ignored = TextView.class.getDeclaredField("mCursorDrawableRes");
            ignored.setAccessible(true);
            ignored.set(this.searchView, Integer.valueOf(R.drawable.cursor));
        } catch (Exception e) {
            // On failure the field keeps the platform's default cursor, and setup goes on.
            ;
        }

        clearButton.setOnClickListener(new SearchToolbarController$1(this));
        // The search container starts hidden and is shown only by setSearchMode(true).
        this.searchContainer.setVisibility(View.GONE);
        this.toolbar.setNavigationOnClickListener(new SearchToolbarController$2(this));
    }

    public void setSearchMode(boolean searching) {
        // The order matters: the container must be visible before the field can take focus. The
        // delayed task runs 200 ms after that.
        if(searching) {
            this.searchHidden = false;
            // Lock mode 1 while searching. Leaving search mode restores 0.
            this.activity.mDrawer.setDrawerLockMode(1);
            this.activity.menu.findItem(R.id.action_bar_search).setVisible(false);
            this.searchContainer.setVisibility(View.VISIBLE);
            this.animateNavigationIcon(NavigationIcon.ARROW, this.activity.drawerToggle, true);
            this.searchView.requestFocus();
            Handler handler = new Handler();
            handler.postDelayed(new SearchToolbarController$3(this), 200L);

        } else {
            this.searchHidden = true;
            // Leaving search mode clears and hides the results before the icon goes back to the
            // burger.
            this.activity.resultsContainer.removeAllViews();
            this.activity.resultsContainer.setVisibility(View.GONE);
            this.activity.mDrawer.setDrawerLockMode(0);
            this.searchView.postDelayed(new SearchToolbarController$4(this), 200L);
            this.animateNavigationIcon(NavigationIcon.BURGER, this.activity.drawerToggle, true);
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The field's window token is needed to close the soft keyboard it opened.
            imm.hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
        }

    }
}
