// Stand-in for the support library v7 ActionBarActivity (AppCompat): only the members this app
// calls. It is a plain android.app.Activity; the support action bar
// is a wrapper over getActionBar() (so the activity needs a theme with an action bar, or a Toolbar
// set with setSupportActionBar), and the support fragment manager a wrapper over getFragmentManager().
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {

    private ActionBar supportActionBar;
    private FragmentManager supportFragmentManager;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar frame = getActionBar();
        if (frame == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.frame != frame) {
            supportActionBar = new ActionBar(frame);
        }
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // Activity.setActionBar exists only from API 21, while the support library's
        // setSupportActionBar also works on older platforms.
        setActionBar(toolbar);
        supportActionBar = null;
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
