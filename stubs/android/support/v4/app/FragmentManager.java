// Stand-in for the support library v4 FragmentManager: only the members this app calls. It hands on
// to the activity's android.app.FragmentManager; support fragments travel in it as Fragment.Host.
package android.support.v4.app;

/**
 * Concrete and publicly constructible here, whereas the support library's FragmentManager is
 * abstract.
 */
public class FragmentManager {

    final android.app.FragmentManager frame;

    /** Wraps an activity's framework fragment manager (ActionBarActivity.getSupportFragmentManager() uses it). */
    public FragmentManager(android.app.FragmentManager frame) {
        this.frame = frame;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(frame.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return frame.executePendingTransactions();
    }
}
