// Stand-in for the support library v4 Fragment: only the members this app calls. The framework's
// android.app.Fragment cannot be its base (its getFragmentManager() is final and typed differently),
// so each instance goes through the activity's android.app.FragmentManager inside a small framework
// fragment, Fragment.Host, which hands every lifecycle call on to it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    static final String KEY_CLASS = "android.support.v4.app.Fragment:class";
    static final String KEY_ARGS = "android.support.v4.app.Fragment:args";

    /** The framework fragment that carries this one; it keeps the class name for a restore. */
    Host host;

    public Fragment() {
        host = new Host();
        host.target = this;
        Bundle holder = new Bundle();
        holder.putString(KEY_CLASS, getClass().getName());
        host.setArguments(holder);
    }

    // ------------------------------------------------------------------ arguments and state

    public void setArguments(Bundle args) {
        // Accepts arguments at any time; the support Fragment throws IllegalStateException when
        // arguments are set on a fragment that is already active.
        host.getArguments().putBundle(KEY_ARGS, args);
    }

    public final Bundle getArguments() {
        return host.getArguments().getBundle(KEY_ARGS);
    }

    /**
     * Typed as a plain Activity; the support Fragment's getActivity() returns a FragmentActivity.
     */
    public final Activity getActivity() {
        return host.getActivity();
    }

    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager frame = host.getFragmentManager();
        return frame == null ? null : new FragmentManager(frame);
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host.getString(resId, formatArgs);
    }

    public View getView() {
        return host.getView();
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public final boolean isVisible() {
        return host.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void setRetainInstance(boolean retain) {
        host.setRetainInstance(retain);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    // ------------------------------------------------------------------ lifecycle (overridden by the app)

    public void onAttach(Activity activity) {
    }

    /**
     * These lifecycle bodies are empty and record nothing, so an override that leaves out its
     * super call passes here, while the support Fragment throws SuperNotCalledException for that.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The framework fragment that stands in the activity's FragmentManager for a support Fragment.
     * Public with a public no-argument constructor, so the framework can re-create it after a
     * restart; it then re-creates its support fragment from the class name in its arguments.
     */
    public static final class Host extends android.app.Fragment {
        Fragment target;

        public Host() {
        }

        Fragment target() {
            if (target == null) {
                String name = getArguments() == null ? null : getArguments().getString(KEY_CLASS);
                if (name == null) {
                    throw new IllegalStateException("support fragment host without a fragment class");
                }
                try {
                    Fragment restored = (Fragment) Class.forName(name).getConstructor().newInstance();
                    restored.host = this;
                    target = restored;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot re-create fragment " + name, e);
                }
            }
            return target;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            target().onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            target().onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return target().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            target().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            target().onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            target().onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            target().onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            target().onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            target().onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            target().onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            target().onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            target().onDetach();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            target().onLowMemory();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            target().onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            target().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return target().onOptionsItemSelected(item);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            target().onActivityResult(requestCode, resultCode, data);
        }
    }
}
