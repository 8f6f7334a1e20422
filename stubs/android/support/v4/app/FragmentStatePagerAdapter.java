// Stand-in for the support library v4 FragmentStatePagerAdapter: the members this app overrides and
// calls (getItem, getCount, instantiateItem, destroyItem, getPageTitle), plus the members ViewPager
// calls. Pages are support fragments added to the pager's id in the activity's
// FragmentManager; a destroyed page's state is kept and given back when the page comes again.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Has no PagerAdapter base here; the support class extends PagerAdapter, whose
 * notifyDataSetChanged, getItemPosition and observers are absent.
 */
public abstract class FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<android.app.Fragment.SavedState> savedStates = new ArrayList<>();
    private Fragment primary;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** The fragment for a page. */
    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position) {
            Fragment existing = fragments.get(position);
            if (existing != null) {
                return existing;
            }
        }
        if (transaction == null) {
            transaction = fragmentManager.frame.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (savedStates.size() > position) {
            android.app.Fragment.SavedState state = savedStates.get(position);
            if (state != null) {
                fragment.host.setInitialSavedState(state);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Only menu visibility is switched off; the support adapter also sets the page's
        // user-visible hint to false.
        fragment.host.setMenuVisibility(false);
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment.host);
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.frame.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        savedStates.set(position, fragment.host.isAdded()
                ? fragmentManager.frame.saveFragmentInstanceState(fragment.host) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        if (primary == fragment) {
            primary = null;
        }
        transaction.remove(fragment.host);
    }

    public void startUpdate(ViewGroup container) {
    }

    /** Marks the page shown: only its fragment's options menu is on. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.host.setMenuVisibility(false);
            }
            if (fragment != null) {
                // The support adapter also sets user-visible hints on the old and new primary
                // fragments; here only menu visibility changes.
                fragment.host.setMenuVisibility(true);
            }
            primary = fragment;
        }
    }

    /** Commits the pages added and removed since startUpdate, at once where the manager allows it. */
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            try {
                // The support adapter lets this IllegalStateException propagate; here it is
                // swallowed and the committed transaction left pending.
                fragmentManager.frame.executePendingTransactions();
            } catch (IllegalStateException busy) {
                // The manager is in the middle of its own transactions; ours runs right after them.
            }
        }
    }

    /** The pages' state, for the pager's saved state: kept page states and the live fragments. */
    public Parcelable saveState() {
        Bundle state = null;
        if (!savedStates.isEmpty()) {
            state = new Bundle();
            state.putParcelableArray("states", savedStates.toArray(new android.app.Fragment.SavedState[0]));
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.host.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                fragmentManager.frame.putFragment(state, "f" + i, fragment.host);
            }
        }
        return state;
    }

    /** Takes back the state from saveState: the fragments the manager restored become the pages again. */
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable saved : states) {
                savedStates.add((android.app.Fragment.SavedState) saved);
            }
        }
        for (String key : bundle.keySet()) {
            if (!key.startsWith("f")) {
                continue;
            }
            int position = Integer.parseInt(key.substring(1));
            android.app.Fragment restored = fragmentManager.frame.getFragment(bundle, key);
            if (restored instanceof Fragment.Host) {
                while (fragments.size() <= position) {
                    fragments.add(null);
                }
                Fragment fragment = ((Fragment.Host) restored).target();
                fragment.host.setMenuVisibility(false);
                fragments.set(position, fragment);
            }
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return object instanceof Fragment && ((Fragment) object).getView() == view;
    }
}
