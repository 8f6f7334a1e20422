// Stand-in for the support library v4 ActionBarDrawerToggle (the older toggle with an image of the
// app's own): only the members this app calls (syncState, onConfigurationChanged,
// onOptionsItemSelected) and the constructor. It puts the image on the framework action bar's
// home button, slides it a third of its width as the start drawer opens, and opens or closes that
// drawer when the home button is pressed.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDescription;
    private final int closeDescription;
    private SlideImage image;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
    }

    private SlideImage image() {
        if (image == null) {
            image = new SlideImage(activity.getDrawable(drawerImageRes));
        }
        return image;
    }

    /** Shows the image in the state of the start drawer. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(Gravity.START);
        image().setOffset(open ? 1f : 0f);
        showIndicator(open ? closeDescription : openDescription);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Handles the home button: opens or closes the start drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button always toggles the drawer here; the support toggle does so only while
        // its drawer indicator is enabled, a switch this class does not have.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return false;
    }

    private void showIndicator(int description) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(image());
            if (description != 0) {
                bar.setHomeActionContentDescription(description);
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        image().setOffset(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        image().setOffset(1f);
        showIndicator(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        image().setOffset(0f);
        showIndicator(openDescription);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /** The toggle's image, drawn moved left by up to a third of its width. */
    private static final class SlideImage extends Drawable {
        private final Drawable wrapped;
        private float offset;

        SlideImage(Drawable wrapped) {
            this.wrapped = wrapped;
        }

        void setOffset(float value) {
            offset = Math.max(0f, Math.min(1f, value));
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            wrapped.setBounds(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            int save = canvas.save();
            // Always shifted left; the support toggle reverses the shift and mirrors the image in
            // right-to-left layouts.
            canvas.translate(-offset * getBounds().width() / 3f, 0);
            wrapped.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public int getIntrinsicWidth() {
            return wrapped.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return wrapped.getIntrinsicHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            wrapped.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            wrapped.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
