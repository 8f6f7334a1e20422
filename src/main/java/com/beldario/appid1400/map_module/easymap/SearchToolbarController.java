package com.beldario.appid1400.map_module.easymap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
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
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator animator = ValueAnimator.ofFloat(fromValue, endValue);
                animator.setDuration(300L);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new NavigationIconUpdater(toggle));
                animator.addListener(new AnimationEndListener());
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
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(this.searchView, R.drawable.cursor);
        } catch (Exception e) {
            // On failure the field keeps the platform's default cursor, and setup goes on.
        }

        clearButton.setOnClickListener(new ClearClickListener());
        // The search container starts hidden and is shown only by setSearchMode(true).
        this.searchContainer.setVisibility(View.GONE);
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    public void setSearchMode(boolean searching) {
        // The order matters: the container must be visible before the field can take focus. The
        // delayed task runs 200 ms after that.
        if(searching) {
            this.searchHidden = false;
            // Locked closed while searching. Leaving search mode unlocks it again.
            this.activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            this.activity.menu.findItem(R.id.action_bar_search).setVisible(false);
            this.searchContainer.setVisibility(View.VISIBLE);
            this.animateNavigationIcon(NavigationIcon.ARROW, this.activity.drawerToggle, true);
            this.searchView.requestFocus();
            Handler handler = new Handler();
            handler.postDelayed(new ShowKeyboardTask(), 200L);

        } else {
            this.searchHidden = true;
            // Leaving search mode clears and hides the results before the icon goes back to the
            // burger.
            this.activity.resultsContainer.removeAllViews();
            this.activity.resultsContainer.setVisibility(View.GONE);
            this.activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            this.searchView.postDelayed(new HideSearchTask(), 200L);
            this.animateNavigationIcon(NavigationIcon.BURGER, this.activity.drawerToggle, true);
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The field's window token is needed to close the soft keyboard it opened.
            imm.hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
        }

    }

    /**
     * Clear button of the search field: empties the query. The activity's text watcher then shows the
     * search history in place of the results.
     */
    class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            searchView.setText("");
            searchView.requestFocus();
        }
    }

    /**
     * Navigation icon of the toolbar. In search mode it is the back arrow and leaves search mode;
     * otherwise it is the burger and opens or closes the side menu. Taps during the icon animation
     * are ignored.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (animating) {
                return;
            }
            if (!searchHidden) {
                setSearchMode(false);
            } else if (activity.mDrawer.isDrawerOpen(Gravity.START)) {
                activity.mDrawer.closeDrawer(Gravity.START);
            } else {
                activity.mDrawer.openDrawer(Gravity.START);
            }
        }
    }

    /**
     * Runs 200 ms after search mode starts, once the field is shown and focused, and opens the soft
     * keyboard for it.
     */
    class ShowKeyboardTask implements Runnable {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Runs 200 ms after search mode ends: hides the search field, empties it and shows the search
     * menu item again. Skipped if search mode was entered again in the meantime.
     */
    class HideSearchTask implements Runnable {
        @Override
        public void run() {
            if (!searchHidden) {
                return;
            }
            searchContainer.setVisibility(View.GONE);
            searchView.setText("");
            if (activity.menu != null) {
                MenuItem searchItem = activity.menu.findItem(R.id.action_bar_search);
                if (searchItem != null) {
                    searchItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Moves the drawer toggle's icon along the animated value: 0 is the burger, 1 the arrow, as the
     * drawer slide offset would.
     */
    class NavigationIconUpdater implements ValueAnimator.AnimatorUpdateListener {
        final ActionBarDrawerToggle toggle;

        NavigationIconUpdater(ActionBarDrawerToggle toggle) {
            this.toggle = toggle;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offset = ((Float) animation.getAnimatedValue()).floatValue();
            this.toggle.onDrawerSlide(null, offset);
        }
    }

    /**
     * Clears the animating flag when the navigation icon animation ends or is cancelled, so the
     * navigation icon takes taps again.
     */
    class AnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }
    }
}
