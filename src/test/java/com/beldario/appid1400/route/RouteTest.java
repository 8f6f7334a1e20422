/*
 * Robolectric tests drive the route feature of the app against a local GuideServer. openRoutes
 * starts the server with a location fix and reaches the route list through the side menu; the
 * helpers then pick a number of days, download a ready route, open a day and tap map markers. The
 * tests check what the screens wrote by reading the route and route-point tables directly through
 * days and points. Dialogs are always taken as the latest one Robolectric recorded. Every test
 * must call openRoutes first, because that is where the server that tearDown stops is started.
 */
package com.beldario.appid1400.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteActivity;
import com.beldario.appid1400.start.MainStart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import guide.server.GuideServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The route's days, a day's points on its map, ready routes downloaded and a route uploaded. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Set in openRoutes and stopped after each test.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app started against the server, past its first screens; then the side menu's "Routes" row. */
    Activity openRoutes() throws Exception {
        server = AppHost.startServer();
        // The fix is set before launch, so the app has a position from its first screen on.
        host.locationFix(48.2082, 16.3738);
        host.launch(MainStart.class);
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        ((ListView) host.find(EasyMapActivity.class).findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
        host.settle();
        return host.tap(R.id.tip_right_coner_button);
    }

    /** The number of days from the menu: the picker turned to n, then OK. */
    Activity chooseDays(int n) {
        host.tapMenuItem(R.id.route_list_days);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.route_dialog_picker);
        // setValue does not call the change listener, so the listener is called by hand; the old
        // value passed is always 1, whatever the picker showed before.
        picker.setValue(n);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, n);
        dialog.findViewById(R.id.route_dialog_ok).performClick();
        return host.settle();
    }

    /** The ready route at this row of the download screen, after the confirm dialog if one shows. */
    Activity downloadRoute(int row) {
        Activity screen = host.tapMenuItem(R.id.route_list_download);
        ListView list = screen.findViewById(R.id.route_download_list);
        // The row view is built straight from the adapter, not taken from the screen, and its open
        // button is clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.route_download_item_open).performClick();
        // A confirm dialog shows only when there is a route to replace, so it is pressed only if
        // the latest dialog is still showing; an older, dismissed one fails the isShowing check.
        if (latestDialog() != null && latestDialog().isShowing()) {
            confirm();
        }
        return host.resumeTop();
    }

    /** A day of the list opened: its map screen, on its list, past its tip. */
    Activity openDay(int row) {
        ((ListView) host.current().findViewById(R.id.route_list_listview)).performItemClick(null, row, 0);
        host.settle();
        return host.tap(R.id.tip_right_coner_button);
    }

    static List<String> days(Activity activity) {
        RouteTable table = new RouteTable(activity);
        // Only days of type "user" are taken, in id order; get(i) looks rows up by key, so the
        // loop relies on select keying them 0, 1, 2 and so on.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"id"}, "type=?", new String[]{"user"}, "id ASC");
        table.closeDatabase();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ids.add(rows.get(i).get("id"));
        }
        return ids;
    }

    /** A column of a day's points, in their order. */
    static List<String> points(Activity activity, String day, String column) {
        RoutePointsTable table = new RoutePointsTable(activity);
        // A day's points share its id in map_id; my_order gives their place in the day.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{column}, "map_id=?", new String[]{day}, "my_order ASC");
        table.closeDatabase();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            values.add(rows.get(i).get(column));
        }
        return values;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static AlertDialog latestDialog() {
        // Null when no alert dialog has been shown yet, which downloadRoute checks for.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest dialog's OK. */
    Activity confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.settle();
    }

    /** The user's tap on the online map's marker at this point. */
    Activity tapMarker(Activity activity, String name, double latitude, double longitude) {
        // The online tab is chosen first, then markers are searched on that tab's map view.
        host.tap(R.id.map_activity_tab_online);
        GoogleMap map = ((MapView) activity.findViewById(R.id.map_fragment_mymap)).getMap();
        for (Marker marker : map.getMarkers()) {
            // Coordinates are compared exactly, so callers must pass the same literals the points
            // were stored with: 48.2030 matches only a marker built from 48.2030. Every marker at
            // that point is clicked.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                map.performMarkerClick(marker);
            }
        }
        // The marker's window must now show the point's name.
        assertTrue(AppHost.visibleTexts(activity).contains(name));
        return host.settle();
    }

    /** RouteActivity and RouteDaysDialog: days made from none, more added, fewer removed with their points. */
    @Test
    public void daysAreAddedAndFewerRemovedWithTheirPoints() throws Exception {
        Activity routes = openRoutes();
        assertTrue(routes instanceof RouteActivity);
        // With no days yet, OK on the dialog at its starting value makes exactly one day.
        host.tap(R.id.route_list_empty);
        ShadowDialog.getLatestDialog().findViewById(R.id.route_dialog_ok).performClick();
        host.settle();
        assertEquals(1, days(routes).size());

        chooseDays(3);
        List<String> days = days(routes);
        assertTrue(AppHost.visibleTexts(routes).containsAll(Arrays.asList("Day 1", "Day 2", "Day 3")));
        // A point is written straight into the third day, so removing that day can be checked to
        // remove its points.
        ContentValues point = new ContentValues();
        point.put("name", "Opera House");
        point.put("latitude", 48.2030);
        point.put("longitude", 16.3690);
        point.put("map_id", days.get(2));
        RoutePointsTable table = new RoutePointsTable(routes);
        table.insert(point);
        table.closeDatabase();

        chooseDays(1);
        // Going from 3 days to 1 asks to remove 3 - 1 = 2 days.
        assertEquals("The new number of days is less than the current one. Remove 2 days?", message(latestDialog()));
        confirm();
        // The kept day is the first one, with the lowest id.
        assertEquals(days.subList(0, 1), days(routes));
        assertTrue(points(routes, days.get(2), "name").isEmpty());
        assertFalse(AppHost.visibleTexts(routes).contains("Day 2"));

        // Growing again adds a new day in place of a removed one.
        chooseDays(2);
        assertEquals(2, days(routes).size());
        assertTrue(AppHost.visibleTexts(routes).contains("Day 2"));
    }

    /**
     * RouteMapActivity: a favourite (a user point) from the favourites' list, an attraction from its
     * map's window, the same attraction again refused; a point opens its contact page.
     */
    @Test
    public void pointsComeFromFavouritesAndAttractionsOnce() throws Exception {
        openRoutes();
        chooseDays(1);
        ContentValues favourite = new ContentValues();
        favourite.put("name", "My hotel");
        favourite.put("latitude", 48.2000);
        favourite.put("longitude", 16.3700);
        favourite.put("server_id", -42);
        // Two favourites are stored; the second reuses the same values, with only its name,
        // latitude and server_id replaced.
        favourite.put("user_point", 1);
        favourite.put("favorite", 1);
        UserTable users = new UserTable(host.app);
        users.insert(favourite);
        // another favourite, on a day of the route the user made for another region (app id)
        favourite.put("name", "My cafe");
        favourite.put("latitude", 48.2200);
        favourite.put("server_id", -43);
        users.insert(favourite);
        users.closeDatabase();
        ContentValues otherDay = new ContentValues();
        otherDay.put("name", "Day 1");
        otherDay.put("type", "user");
        otherDay.put("app_id", "1401");
        RouteTable routeTable = new RouteTable(host.app);
        // A copy of "My cafe"'s values put on a day that belongs to app id 1401.
        ContentValues onOtherDay = new ContentValues(favourite);
        // The inserted day's row id becomes the point's map_id.
        onOtherDay.put("map_id", routeTable.insert(otherDay));
        routeTable.closeDatabase();
        RoutePointsTable routePoints = new RoutePointsTable(host.app);
        routePoints.insert(onOtherDay);
        routePoints.closeDatabase();
        Activity day = openDay(0);
        // The day's id comes from the "url" extra of the intent that opened the day.
        String dayId = day.getIntent().getStringExtra("url");

        host.tapMenuItem(R.id.route_add);
        assertEquals("[Favorites, Sights, Restaurants]", Arrays.toString(shadowOf(latestDialog()).getItems()));
        shadowOf(latestDialog()).clickOnItem(0);
        host.settle();
        Activity favourites = host.tap(R.id.map_activity_tab_list);
        // "My cafe" is still offered, even though a route of another app id holds it.
        assertTrue(AppHost.visibleTexts(favourites).contains("My cafe"));
        // Row 0 is "My hotel", the point the assertion below expects first on the day.
        host.tapRow(favourites.findViewById(R.id.map_activity_container), 0);
        // Hands the picked favourite back to the day's screen.
        host.deliverResults();

        // the town hall's marker id (1) is the route point id the favourite got: it is not copied
        for (int time = 0; time < 2; time++) {
            host.tapMenuItem(R.id.route_add);
            shadowOf(latestDialog()).clickOnItem(1);
            Activity sights = host.settle();
            assertTrue(sights instanceof AttractionsRouteMapActivity);
            tapMarker(sights, "Old Town Hall", 48.2105, 16.3705);
            host.tap(R.id.favorite_route_infowindow_add);
            host.deliverResults();
        }
        // The second add is refused with a dialog, and the sights map stays on top.
        assertEquals(host.app.getString(R.string.point_already_added_to_route), message(latestDialog()));
        assertTrue(host.current() instanceof AttractionsRouteMapActivity);
        // The attraction is stored only once, after the favourite.
        assertEquals(Arrays.asList("My hotel", "Old Town Hall"), points(day, dayId, "name"));
        host.current().finish();
        // Finishing the sights map and resuming brings the day back, so its list shows the new
        // points.
        host.resumeTop();
        assertTrue(AppHost.visibleTexts(day).containsAll(Arrays.asList("My hotel", "Old Town Hall")));

        ListView list = ((AbstractMapActivity) day).listView;
        // List rows run one ahead of the points: row 2 is the second point, "Old Town Hall", whose
        // id is the one at index 1 below.
        list.getAdapter().getView(2, null, list).findViewById(R.id.route_day_order_main).performClick();
        host.settle();
        Activity contact = host.find(RouteContactActivity.class);
        assertEquals(points(day, dayId, "id").get(1), String.valueOf(contact.getIntent().getIntExtra("id", 0)));
        assertTrue(AppHost.visibleTexts(contact).contains("Old Town Hall"));
    }

    /** The offline map the user downloaded before (Settings): the server's vector map, unzipped where the app keeps it. */
    static void installOfflineMap() throws Exception {
        // Files are placed in the same folder the settings tests check for the vector map.
        File folder = new File(Environment.getExternalStorageDirectory(), "mobotex");
        try (ZipInputStream zip = new ZipInputStream(new URL("http://api.guideapp.example/maps/vienna-v2.zip").openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                file.getParentFile().mkdirs();
                // Directory entries only create folders; Files.copy reads the stream to the end of
                // the current entry, and it throws if the file already exists.
                if (!entry.isDirectory()) {
                    Files.copy(zip, file.toPath());
                }
            }
        }
    }

    /** Metres between two points on the earth's surface (the shortest any way between them can be). */
    static double straightLine(double[] from, double[] to) {
        // Haversine distance on a sphere of radius 6,371,000 m; for example, 0.001 degrees of
        // latitude gives dLat of about 1.745e-5 rad and about 111 m.
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * RouteMapActivity and CalcRouteService: the day's foot distances on the offline graph, their total
     * with the car (40 km/h) and foot (5 km/h) times, on the day and in the days list; moves and a
     * delete in the list reorder the points and the distances follow.
     */
    @Test
    public void distancesFollowTheOrderOfTheDay() throws Exception {
        Activity routes = openRoutes();
        installOfflineMap();
        // The second ready route, whose first day holds the three points below.
        downloadRoute(1);
        Activity day = openDay(0);
        String dayId = day.getIntent().getStringExtra("url");
        assertEquals(Arrays.asList("Market Kitchen", "Opera House", "Hotel Ring"), points(day, dayId, "name"));
        // Coordinates of the three points in that order, used for the straight-line bounds.
        double[][] at = {{48.1985, 16.3630}, {48.2030, 16.3690}, {48.2010, 16.3745}};
        List<String> legs = points(day, dayId, "distance");
        // Each point stores the distance to the next one, so the last has "0".
        assertEquals("0", legs.get(2));
        for (int i = 0; i < 2; i++) {
            double leg = Double.parseDouble(legs.get(i));
            // A foot leg on the graph cannot be shorter than the straight line, and must stay
            // under twice it.
            assertTrue(legs.toString(), leg >= straightLine(at[i], at[i + 1]) && leg < 2 * straightLine(at[i], at[i + 1]));
        }
        // Legs are in metres; their sum is turned into km.
        double km = (Double.parseDouble(legs.get(0)) + Double.parseDouble(legs.get(1))) / 1000;
        // "#.##" keeps at most two decimals: 1.2 gives "1.2", 1.234 gives "1.23".
        String total = new DecimalFormat("#.##").format(km);
        // At 40 km/h a km takes 1.5 minutes, and on foot at 5 km/h it takes 12. For 2.5 km, car
        // gives 3.75, cut to 3, so "0:03"; foot gives 30, so "0:30". The cast comes before the
        // division by 60.
        String car = String.format("%d:%02d", (int) (km * 1.5) / 60, (int) (km * 1.5) % 60);
        String foot = String.format("%d:%02d", (int) (km * 12) / 60, (int) (km * 12) % 60);
        assertTrue(AppHost.visibleTexts(day).containsAll(Arrays.asList(total + " km.", car, foot)));

        ListView list = ((AbstractMapActivity) day).listView;
        // Row 1 is the first point, Market Kitchen; moving it down gives Opera House, Market
        // Kitchen, Hotel Ring.
        list.getAdapter().getView(1, null, list).findViewById(R.id.route_day_order_down).performClick();
        host.settle();
        // Row 3 is now Hotel Ring; moving it up gives Opera House, Hotel Ring, Market Kitchen.
        list.getAdapter().getView(3, null, list).findViewById(R.id.route_day_order_up).performClick();
        host.settle();
        assertEquals(Arrays.asList("Opera House", "Hotel Ring", "Market Kitchen"), points(day, dayId, "name"));
        // A long press on row 1, now Opera House, asks to delete it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.route_day_order_main).performLongClick();
        confirm();
        assertEquals(Arrays.asList("Hotel Ring", "Market Kitchen"), points(day, dayId, "name"));
        // Orders are renumbered from 0 after the delete, leaving no gap.
        assertEquals(Arrays.asList("0", "1"), points(day, dayId, "my_order"));
        legs = points(day, dayId, "distance");
        // The only leg left runs from Hotel Ring (at[2]) to Market Kitchen (at[0]).
        assertTrue(legs.toString(), Double.parseDouble(legs.get(0)) >= straightLine(at[2], at[0]));
        total = new DecimalFormat("#.##").format(Double.parseDouble(legs.get(0)) / 1000);
        assertTrue(AppHost.visibleTexts(day).contains(total + " km."));

        day.finish();
        host.resumeTop();
        // The days list shows the same total, but as " km" without the dot.
        assertTrue(AppHost.visibleTexts(routes).contains(total + " km"));
    }

    /** The day's map: a point's window moves it up, a long press on it deletes it after the confirm dialog. */
    @Test
    public void mapWindowMovesAndDeletesPoints() throws Exception {
        openRoutes();
        downloadRoute(1);
        Activity day = openDay(0);
        String dayId = day.getIntent().getStringExtra("url");
        // The day starts as Market Kitchen, Opera House, Hotel Ring; moving Opera House up puts it
        // first.
        tapMarker(day, "Opera House", 48.2030, 16.3690);
        host.tap(R.id.route_day_order_up);
        assertEquals(Arrays.asList("Opera House", "Market Kitchen", "Hotel Ring"), points(day, dayId, "name"));
        tapMarker(day, "Market Kitchen", 48.1985, 16.3630);
        host.tap(R.id.route_day_order_down);
        assertEquals(Arrays.asList("Opera House", "Hotel Ring", "Market Kitchen"), points(day, dayId, "name"));
        tapMarker(day, "Opera House", 48.2030, 16.3690);
        // The long press is on the open window's view, not on a list row.
        day.findViewById(R.id.route_day_order_main).performLongClick();
        confirm();
        assertEquals(Arrays.asList("Hotel Ring", "Market Kitchen"), points(day, dayId, "name"));
        assertEquals(Arrays.asList("0", "1"), points(day, dayId, "my_order"));
    }

    /** DownloadRouteActivity: the server's ready routes listed; one replaces this app's route after the confirm dialog. */
    @Test
    public void readyRouteReplacesTheRouteAfterConfirm() throws Exception {
        Activity routes = openRoutes();
        chooseDays(1);
        String oldDay = days(routes).get(0);
        Activity download = host.tapMenuItem(R.id.route_list_download);
        // The download screen lists the server's ready routes with their day counts.
        assertTrue(AppHost.visibleTexts(download).containsAll(Arrays.asList("Old town in two days", "An evening out", "Total days: 2")));
        ListView list = download.findViewById(R.id.route_download_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.route_download_item_open).performClick();
        assertEquals(host.app.getString(R.string.your_route_will_deleted), message(latestDialog()));
        confirm();
        // The same RouteActivity instance comes back to the top once the route is replaced.
        assertTrue(host.resumeTop() == routes);
        List<String> days = days(routes);
        assertFalse(days.contains(oldDay));
        // The new days carry the ready route's points, known by their server ids.
        assertEquals(Arrays.asList("5001", "5002"), points(routes, days.get(0), "server_id"));
        assertEquals(Arrays.asList("5003", "5101"), points(routes, days.get(1), "server_id"));
        assertTrue(AppHost.visibleTexts(routes).containsAll(Arrays.asList("Day 1", "Day 2", "2")));
    }

    /**
     * UploadRouteActivity: a day without points and empty fields are refused, the form staying open;
     * a good route is posted and then listed by the download screen, from which it comes back the same.
     */
    @Test
    public void routeIsUploadedOnlyWhenCompleteThenListed() throws Exception {
        Activity routes = openRoutes();
        // Downloading into a route with no days raises no confirm dialog; three days then leaves
        // the third one empty.
        downloadRoute(0);
        chooseDays(3);
        Activity upload = host.tapMenuItem(R.id.route_list_upload);
        host.tap(R.id.route_upload);
        assertEquals(host.app.getString(R.string.route_has_empty_days), message(latestDialog()));
        confirm();
        assertFalse(upload.isFinishing());
        upload.finish();
        host.resumeTop();
        // Going back to 2 days removes the empty one after its confirm dialog.
        chooseDays(2);
        confirm();
        upload = host.tapMenuItem(R.id.route_list_upload);
        host.tap(R.id.route_upload);
        // With no empty day left, the form is refused next for its blank title and description.
        assertEquals(host.app.getString(R.string.all_fields_required), message(latestDialog()));
        confirm();
        assertFalse(upload.isFinishing());

        ((EditText) upload.findViewById(R.id.route_upload_title)).setText("My Vienna");
        ((EditText) upload.findViewById(R.id.route_upload_description)).setText("Two days downtown");
        host.tap(R.id.route_upload);
        assertEquals(host.app.getString(R.string.default_thank_you), message(latestDialog()));
        // The server must have recorded the post for this app id and language.
        assertTrue(server.requests().contains("POST api.maps.example/gid/api/saveNewRouter/lang/en/appId/1400"));
        confirm();
        assertTrue(upload.isFinishing());

        host.resumeTop();
        // The uploaded route is listed third, and it brings back the same points as the route it
        // was made from.
        downloadRoute(2);
        List<String> days = days(routes);
        assertEquals(Arrays.asList("5001", "5002"), points(routes, days.get(0), "server_id"));
        assertEquals(Arrays.asList("5003", "5101"), points(routes, days.get(1), "server_id"));
    }
}
