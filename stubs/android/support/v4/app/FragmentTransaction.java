// Stand-in for the support library v4 FragmentTransaction: only the members this app calls (replace,
// remove, commit). It hands on
// to a framework android.app.FragmentTransaction, with each support fragment's Fragment.Host.
package android.support.v4.app;

/**
 * Concrete here, whereas the support library's FragmentTransaction is abstract, with its work done
 * in a subclass.
 */
public class FragmentTransaction {

    final android.app.FragmentTransaction frame;

    FragmentTransaction(android.app.FragmentTransaction frame) {
        this.frame = frame;
        // As in the support library: a replaced fragment is paused and removed before the new one
        // is created (the framework reorders that for apps targeting API 26 and later).
        frame.setReorderingAllowed(false);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        frame.replace(containerViewId, fragment.host);
        return this;
    }

    public int commit() {
        return frame.commit();
    }

    public FragmentTransaction remove(Fragment fragment) {
        frame.remove(fragment.host);
        return this;
    }
}
