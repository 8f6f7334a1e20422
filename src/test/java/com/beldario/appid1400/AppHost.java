/*
 * Drives the app under Robolectric as the device and the user would. Each public action (launch,
 * tap, tapText, tapRow, tapMenuItem, deliverResults, resumeTop) does one step and then calls
 * settle. settle advances the main looper's clock, turns the activities and services the app asked
 * for into real instances, completes queued downloads and waits on AsyncTask work until nothing
 * new happens. The activities list, in start order, serves as the back stack that current, find
 * and result delivery read, and controllers keeps each started activity's controller for later
 * lifecycle steps. Build one per test inside the Robolectric runner, because the fields read the
 * running application at construction.
 */
package com.beldario.appid1400;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import guide.server.GuideServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android host for the app under Robolectric, and no more: starts the activities and
 * services the app starts, lets DownloadManager fetch each enqueued request to its destination and
 * report completion, gives a location fix, and runs the clock and the app's background tasks until
 * the app rests.
 */
public class AppHost {

    /**
     * The Robolectric application that every lookup here goes through, captured once when the host
     * is built.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity this host started, oldest first, including finished ones. This class only
     * appends to it, so the end of the list is the top of the stack and lookups walk it backwards.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Activity intents with no component or another package's component, and service intents with
     * no component: recorded for tests to inspect, never run.
     */
    public final List<Intent> externalIntents = new ArrayList<>();
    /**
     * Id of the last DownloadManager request already handled. Requests are looked up by
     * consecutive ids from one above it, so the first id tried is 0.
     */
    long lastDownloadId = -1;
    /**
     * Running count that numbers the PNG files written by show, so they sort in the order taken.
     */
    int screenshots = 0;

    public AppHost() {
        // the device has free space on its external storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // and the system's download provider
        PackageInfo downloads = new PackageInfo();
        // Only the package is registered, with an ApplicationInfo carrying the same name. No
        // activities or services are added for it.
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /** The replacement server on port 80, serving the bundled sample database. */
    public static GuideServer startServer() throws Exception {
        // Binds port 80; the database file comes from the guide.server.db system property, and
        // falls back to the sample under target/assets.
        return GuideServer.start(80, new File(System.getProperty("guide.server.db", "target/assets/en/main.sqlite")));
    }

    /** Starts the activity as the launcher would, then lets the app run until it rests. */
    public Activity launch(Class<? extends Activity> activityClass) {
        // An explicit intent for this app with no flags or extras, so start always builds it and
        // never files it as external.
        return launch(new Intent(app, activityClass));
    }

    /**
     * For an intent the test has built, for example with extras. It goes through the same start
     * path as the app's own intents, so a foreign component only lands in externalIntents, and the
     * result is whatever is on top after settling.
     */
    public Activity launch(Intent intent) {
        start(intent);
        return settle();
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity current() {
        // Walks from the newest entry. Finished or destroyed entries stay in the list and are
        // skipped; returns null when none was started or all have finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> activityClass) {
        // Newest instance of the class or a subclass, whether or not it has finished; null when
        // none was started.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activityClass.isInstance(activities.get(i))) {
                return (T) activities.get(i);
            }
        }
        return null;
    }

    /**
     * Starts one intent as the system would. An intent not naming this app's package is recorded
     * as external. Otherwise the named class is driven through Robolectric's setup (create, start,
     * post-create, resume, visible), then registered in controllers and pushed on activities.
     */
    void start(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            externalIntents.add(intent);
            return;
        }
        // CLEAR_TASK finishes every earlier activity before the new one is created, so the new
        // activity becomes the only unfinished entry.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity, and that
            // exception is not caught here.
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass, intent).setup();
            // Kept so resumeTop can later pause and resume this same instance through its own
            // controller.
            controllers.put(controller.get(), controller);
            activities.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs one service start to completion on the calling thread. There is no package check,
     * unlike start. An IntentService is created and gets onHandleIntent directly, then onDestroy,
     * as a one-shot; any other Service is created, given one onStartCommand with flags 0 and start
     * id 1, and left running.
     */
    void runService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            externalIntents.add(intent);
            return;
        }
        Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
        if (IntentService.class.isAssignableFrom(serviceClass)) {
            IntentService service = Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), intent).create().get();
            // onHandleIntent is protected, hence reflection with setAccessible. Looking it up on
            // IntentService itself works for any subclass, because invoke dispatches to the
            // override.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // An exception from the handler arrives wrapped in InvocationTargetException and
            // propagates to settle, which rethrows it unchecked.
            handle.invoke(service, intent);
            service.onDestroy();
        } else {
            Robolectric.buildService(serviceClass.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** DownloadManager's part: fetch each new request to its destination and report it complete. */
    boolean completeDownloads() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        boolean any = false;
        DownloadManager.Request request;
        // Requests are taken by consecutive ids, so each is handled exactly once and the loop
        // stops at the first id with no request. For example, with lastDownloadId 2 and requests 3
        // and 4 queued, both are fetched and lastDownloadId ends at 4.
        while ((request = downloads.getRequest(lastDownloadId + 1)) != null) {
            lastDownloadId++;
            any = true;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // The destination is the file path the request was given (LegacyDownloadRequest sets
            // it for public folders). Its folders are created first so the FileOutputStream can
            // open.
            File destination = new File(shadow.getDestination().getPath());
            destination.getParentFile().mkdirs();
            // Fetched synchronously with plain java.net.URL, so the request's URI must be
            // reachable from the test machine, normally the replacement server.
            try (InputStream in = new URL(shadow.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(destination)) {
                in.transferTo(out);
                // Total size and bytes so far are both set to the written file's length, so a
                // query reports a finished download.
                shadow.setTotalSize(destination.length());
                shadow.setBytesSoFar(destination.length());
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (java.io.IOException e) {
                // Any I/O failure, including one part-way through, marks the request failed; the
                // completion broadcast below is still sent, so the app hears of either outcome.
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            // One broadcast per request, carrying its id. Delivery is left to the main looper that
            // settle keeps running.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lastDownloadId));
        }
        // True when at least one request was handled, which keeps settle from counting this round
        // as quiet.
        return any;
    }

    /**
     * Every start-for-result Robolectric has recorded. They are collected across calls, because
     * reading them from the shadow application consumes them.
     */
    final List<org.robolectric.shadows.ShadowActivity.IntentForResult> startedForResult = new ArrayList<>();
    /**
     * Activities whose result has already been handed back, so a finished activity returns its
     * result only once across repeated calls.
     */
    final java.util.Set<Activity> resultsDelivered = new java.util.HashSet<>();

    /**
     * The system's part for activities started for a result that have finished: the result (code
     * and data) goes back to the activity that started it, the last one still running below it;
     * then the app runs on.
     */
    public Activity deliverResults() {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            startedForResult.add(started);
        }
        // Scans the whole stack on every call; only finishing activities not yet handled qualify.
        for (int i = 0; i < activities.size(); i++) {
            Activity done = activities.get(i);
            if (!done.isFinishing() || resultsDelivered.contains(done)) {
                continue;
            }
            boolean forResult = false;
            for (org.robolectric.shadows.ShadowActivity.IntentForResult request : startedForResult) {
                // An activity counts as started for a result when some recorded request has a
                // non-negative request code and an intent equal to its own by filterEquals. Extras
                // are ignored there, so two starts of the same screen that differ only in extras
                // are not told apart.
                forResult |= request.requestCode >= 0 && request.intent.filterEquals(done.getIntent());
            }
            // The result goes to the nearest activity below it that is still running. If there is
            // none, nothing is delivered and the activity stays unmarked, so a later call tries
            // again.
            for (int j = i - 1; forResult && j >= 0; j--) {
                Activity caller = activities.get(j);
                if (!caller.isFinishing() && !caller.isDestroyed()) {
                    resultsDelivered.add(done);
                    // Result code and data are what the finishing activity set through setResult,
                    // read from its shadow. Robolectric matches the intent against the caller's
                    // own starts to find the request code.
                    shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    break;
                }
            }
        }
        return settle();
    }

    /** The user's tap on the view with that id of the activity on top; then the app runs on. */
    public Activity tap(int viewId) {
        // The id is looked up in the whole view tree of the newest unfinished activity.
        View view = current().findViewById(viewId);
        if (view == null) {
            throw new IllegalStateException("no view " + viewId + " on " + current());
        }
        // performClick runs the listener synchronously; whatever it starts or posts is then
        // handled by settle.
        view.performClick();
        return settle();
    }

    /**
     * The system's part when the activities started over the one now on top have finished: it comes
     * back to the front (its onPause, missed when they started over it, then onResume); then the app
     * runs on.
     */
    public Activity resumeTop() {
        // Only activities started through this host have a controller, so this relies on current()
        // being one of them.
        controllers.get(current()).pause().resume();
        return settle();
    }

    /**
     * Filled by start and read only by resumeTop. The map is keyed by instance identity, because
     * Activity does not override equals.
     */
    final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers =
            new java.util.HashMap<>();

    /** The user's tap on the action bar's menu item with that id on the activity on top; then the app runs on. */
    public Activity tapMenuItem(int itemId) {
        // Robolectric dispatches this as a selected options item; the tests pass android.R.id.home
        // for the action bar's home button.
        shadowOf(current()).clickMenuItem(itemId);
        return settle();
    }

    /** The user's tap on a row of the first list under root (a screen or a dialog). */
    public Activity tapRow(View root, int position) {
        // Takes the first visible ListView in a depth-first walk of root. The row view is built
        // fresh from the adapter with no recycled view, so this works even when the list has not
        // laid out any rows.
        ListView list = findView(root, ListView.class);
        View row = list.getAdapter().getView(position, null, list);
        // A row with its own click listener takes the tap. Otherwise the list's item-click
        // listener gets the position and the adapter's id for it, for example row 0 with its id.
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        return settle();
    }

    /** The user's tap on what shows this text on the activity on top (a menu row, a button); then the app runs on. */
    public Activity tapText(String text) {
        // Finds, depth first over the top activity's whole window, the first visible TextView
        // whose text equals the string exactly.
        View view = findText(current().getWindow().getDecorView(), text);
        // Climbs to the nearest ancestor with a click listener, so tapping a label inside a
        // clickable row taps the row.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Fails both when no text matches and when nothing at or above the match is clickable.
        if (view == null) {
            throw new IllegalStateException("nothing to tap shows \"" + text + "\" on " + current());
        }
        view.performClick();
        return settle();
    }

    /**
     * Depth first in child order; an invisible or gone view hides its whole subtree. The
     * comparison is exact and case-sensitive, so partial text never matches.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The loop condition doubles as the ViewGroup check, so leaf views never enter it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> T findView(View view, Class<T> type) {
        // Unlike findText, the walk still descends into hidden containers; only the match itself
        // must be visible, so a visible list inside a hidden parent can be returned.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Android's part for one of the app's services that the app binds (RoboSpice's SpiceManager
     * binds its SpiceService): the service is created, and a binding to it gets its binder.
     * Robolectric connects a binding only to a binder set beforehand (else it hands over null), so a
     * test calls this before the screen that binds starts.
     */
    public Service bindable(Class<? extends Service> serviceClass) {
        // The service is created but never started, so it gets no onStartCommand. onBind is called
        // once here, and the same binder is handed to every binding of this intent.
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    /**
     * The device has an app that views links of these schemes (a browser, the store): the app's
     * ACTION_VIEW intents for them then resolve, and land in externalIntents.
     */
    public void installViewer(String... schemes) {
        // The component exists only in the shadow package manager, with no class behind it. The
        // app's view intent has no component of this package, so start files it under
        // externalIntents.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.View");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // One filter carries all schemes, so any of them resolves. With none given, only intents
        // without data match it.
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // addActivityIfNotPresent keeps repeated calls from registering the activity twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** The device has a phone app: the app's ACTION_CALL "tel:" intents resolve, and land in externalIntents. */
    public void installDialer() {
        // Same registration as installViewer, for ACTION_CALL with the tel scheme only.
        android.content.ComponentName dialer = new android.content.ComponentName("com.example.phone", "com.example.phone.Call");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    /** A location fix from the device's GPS. */
    public void locationFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // Stamped with wall-clock time, not the shadow clock that settle advances.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idled at once so the callbacks posted to the main looper run before this returns. This
        // does not advance the clock or do settle's other work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the clock, the app's background tasks and what the host must do for it, until nothing
     * new has happened for a while; returns the activity on top.
     */
    public Activity settle() {
        try {
            // Counts consecutive rounds with nothing new. Twenty quiet rounds of 200 ms shadow
            // time each end the loop: 4 s of app time, and at least 1 s of real time from the 50
            // ms sleeps.
            int quiet = 0;
            // A one-minute real-time cap also ends the loop, so an app that keeps starting work
            // cannot hang the test. The cap does not fail the test; whatever is on top is
            // returned.
            long deadline = System.currentTimeMillis() + 60000;
            while (quiet < 20 && System.currentTimeMillis() < deadline) {
                boolean busy = false;
                // Advances the main looper's clock by 200 ms and runs the messages due in that
                // window before collecting what they started.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Intent intent;
                // Drained fully each round, so an activity that starts another while being set up
                // is picked up by this same loop.
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    start(intent);
                    busy = true;
                }
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    runService(intent);
                    busy = true;
                }
                busy |= completeDownloads();
                // the app's background tasks still running
                busy |= ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
                quiet = busy ? 0 : quiet + 1;
                Thread.sleep(50);
            }
            // One last idle without advancing the clock runs whatever was posted in the final
            // round.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // May be null once every activity has finished.
        return current();
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a user sees under a view (a dialog's window, a page). */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /**
     * Depth first in child order, so texts come out in view-tree order, which tests rely on when
     * they compare slices such as menu rows. Hidden or gone views drop their whole subtree, and
     * empty TextViews are skipped.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts and saves it as a PNG under target/screens (native graphics mode). */
    public File show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        File dir = new File(System.getProperty("guide.screens", "target/screens"));
        dir.mkdirs();
        // The name is a two-digit running number plus the activity's class name; the third shot,
        // if it is of MainActivity, becomes 03-MainActivity.png. The count is per host.
        File png = new File(dir, String.format("%02d-%s.png", ++screenshots, activity.getClass().getSimpleName()));
        // A view that was never laid out measures 0, so a 480 by 800 canvas is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        // The printed texts are read from the live view tree, not from the bitmap.
        for (String text : visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        return png;
    }
}
