// Stand-in for the support library v4 FragmentManager under its ProGuard-shortened name z: a thin
// name over FragmentManager, with a() = beginTransaction().
package android.support.v4.app;

public class z extends FragmentManager {

    /** Wraps an activity's framework fragment manager (e_2.getSupportFragmentManager() uses it). */
    public z(android.app.FragmentManager frame) {
        super(frame);
    }

    /** beginTransaction() */
    public FragmentTransaction a() {
        return beginTransaction();
    }
}
