// Stand-in for the support library v7 ActionBarDrawerToggle under its ProGuard-shortened name m: a
// thin name over ActionBarDrawerToggle, with the shortened DrawerListener names that are called on
// this type (a(View) = onDrawerOpened, b(View) = onDrawerClosed, a(View, float) = onDrawerSlide).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class m extends ActionBarDrawerToggle {

    public m(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public m(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /** onDrawerOpened(View) */
    public void a(View drawerView) {
        onDrawerOpened(drawerView);
    }

    /** onDrawerClosed(View) */
    public void b(View drawerView) {
        onDrawerClosed(drawerView);
    }

    /** onDrawerSlide(View, float) */
    public void a(View drawerView, float slideOffset) {
        onDrawerSlide(drawerView, slideOffset);
    }
}
