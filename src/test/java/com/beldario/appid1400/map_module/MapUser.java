/*
 * Bundles the steps the map tests repeat: one AppHost that drives the app, a GuideServer started
 * on first use, and static readers that pull markers, list rows, dialog text and info-window text
 * out of a screen. Tests that set server keys before startAt keep that server, because every
 * helper reaches it through server(). The dialog helpers always act on Robolectric's latest alert
 * dialog, so each must follow the tap that opened that dialog. stop() belongs in teardown and does
 * nothing when no server was started.
 */
package com.beldario.appid1400.map_module;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.start.MainStart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.util.ArrayList;
import java.util.List;

/** The map screens' tests' user: the app on the host against the server replacement, and what they look at. */
class MapUser {

    /**
     * Final and shared with tests that read user.host, so their taps and this class's helpers
     * drive one app.
     */
    final AppHost host = new AppHost();
    /**
     * Stays null until server() first runs; stop() relies on that null to skip tests that never
     * needed a server.
     */
    GuideServer server;

    /**
     * Starts the server lazily. Later calls return the same instance, so keys a test puts in
     * before startAt survive startAt's own call.
     */
    GuideServer server() throws Exception {
        if (server == null) {
            server = AppHost.startServer();
        }
        return server;
    }

    /**
     * With no server ever started this does nothing, so teardown can always call it.
     */
    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** The first start with the server, from the launcher to the easy map, with the device at a place. */
    EasyMapActivity startAt(double latitude, double longitude) throws Exception {
        // The server must be up before the launch so the first start can reach it.
        server();
        // The fix is set before the launch so the start already has a position.
        host.locationFix(latitude, longitude);
        host.launch(MainStart.class);
        // a slow first start in a busy JVM may need more than one wait
        for (int i = 0; i < 3 && !(host.current() instanceof NotificationSettingsActivity); i++) {
            // At most three settles, ending early once NotificationSettingsActivity is current; if
            // it never appears, the taps below act on whatever screen is current.
            host.settle();
        }
        // The invitation's next button, then the tip screen's third tab button, lead to the easy
        // map that is looked up below.
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        return host.find(EasyMapActivity.class);
    }

    /** A row of the main menu (MainActivity) opened. */
    <T extends AbstractMapActivity> T fromMainMenu(String row, Class<T> screen) {
        // A fresh MainActivity is launched whatever screen is current, and the row is found by its
        // visible text; the class argument only types the result.
        host.launch(MainActivity.class);
        host.tapText(row);
        return host.find(screen);
    }

    /** The easy map's categories button, then the category at that row (Hotels, Restaurants, Sights). */
    void chooseCategory(int row) {
        host.tap(R.id.easy_map_categories_button);
        // The row index is counted in the latest dialog's view tree, so this must follow the
        // categories tap; the tests pass 2 for Sights.
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), row);
    }

    /** The latest dialog's positive button. */
    void confirm() {
        // Settling after the click lets the button's effects run before the test reads any state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    static String dialogMessage() {
        // The latest dialog is read, so the assertion must come before another dialog opens.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static GoogleMap onlineMap(AbstractMapActivity screen) {
        // Reads the fragment's map field directly, so the screen must already have created its
        // online fragment.
        return screen.onlineMapFragment.googleMap;
    }

    static Marker markerAt(AbstractMapActivity screen, double latitude, double longitude) {
        for (Marker marker : onlineMap(screen).getMarkers()) {
            // Exact double equality, so the test must pass the marker's stored values exactly,
            // e.g. 48.203 and 16.369.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        // A missing marker fails the test with the coordinates asked for, instead of returning
        // null.
        throw new AssertionError("no marker at " + latitude + ", " + longitude);
    }

    /** "latitude, longitude" of each marker on the online map. */
    static List<String> positions(AbstractMapActivity screen) {
        List<String> positions = new ArrayList<>();
        for (Marker marker : onlineMap(screen).getMarkers()) {
            // Java's default double formatting is used, so a stored 48.2030 reads as "48.203".
            positions.add(marker.getPosition().latitude + ", " + marker.getPosition().longitude);
        }
        return positions;
    }

    /** The names of the list tab's rows, top to bottom. */
    static List<String> listNames(AbstractMapActivity screen) {
        List<String> names = new ArrayList<>();
        // Each position is built through getView with no recycled view, so rows off screen are
        // counted too, in adapter order.
        for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
            View row = screen.listView.getAdapter().getView(i, null, screen.listView);
            names.add(((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString());
        }
        return names;
    }

    /** Name, place and position shown by the info window; empty while it is closed. */
    static List<String> infoWindowTexts(AbstractMapActivity screen) {
        View window = screen.mapOverlayHelper.infoWindowView;
        List<String> texts = new ArrayList<>();
        // An invisible or gone window gives an empty list; an open one always gives three texts,
        // in title, type, address order.
        if (window.getVisibility() == View.VISIBLE) {
            for (int id : new int[]{R.id.map_list_title, R.id.map_list_type, R.id.map_list_address}) {
                texts.add(((TextView) window.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }
}
