// Stand-in for the support library v4 ActionBarDrawerToggle under its ProGuard-shortened name a_2: a
// thin name over ActionBarDrawerToggle with the shortened names called on this type (a() =
// syncState, a(Configuration) = onConfigurationChanged, a(MenuItem) = onOptionsItemSelected).
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

public class a_2 extends ActionBarDrawerToggle {

    public a_2(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /** syncState() */
    public void a() {
        syncState();
    }

    /** onConfigurationChanged(Configuration) */
    public void a(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    /** onOptionsItemSelected(MenuItem) */
    public boolean a(MenuItem item) {
        return onOptionsItemSelected(item);
    }
}
