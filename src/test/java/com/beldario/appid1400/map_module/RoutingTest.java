/*
 * Starts the app against a new GuideServer with the offline map free. When asked, it copies the
 * server's vector-map zip to external storage and runs UnZipService on it. The tests then drive
 * the routing screen, its point choices and the easy map's routing drawer. Results are read from
 * VectorMapFragment: the GraphHopper encoding manager shows which graph, car or foot, was loaded,
 * routeResponses counts the routes computed, and the shown length is compared with the
 * straight-line distance. setUp must run before start, because start fetches the zip from the
 * server's base URL.
 */
package com.beldario.appid1400.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.TipTabActivity;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.start.MainStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import guide.server.GuideServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Routes between points of the sample city on the offline vector map's graphs. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Started in setUp and stopped in tearDown for every test, unlike MapUser's server, which
     * starts on first use.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // the offline map is free here (the billing stand-in would answer "not paid")
        server.put("is_offline_map_paid", "0");
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so each test's server is stopped.
        server.stop();
    }

    /** Installs the guide's data, with the vector map (its zip unzipped by the app) when asked. */
    void start(double latitude, double longitude, boolean offlineMap) throws Exception {
        // The fix is set before the launch, so "my location" later reads these coordinates.
        host.locationFix(latitude, longitude);
        host.launch(MainStart.class);
        // Up to five settles here, ending early once NotificationSettingsActivity is current.
        for (int i = 0; i < 5 && !(host.current() instanceof NotificationSettingsActivity); i++) {
            host.settle(); // a busy machine may take longer than one settle to start
        }
        if (offlineMap) {
            // The folder and the file name "vienna.zip" pair with the "mapFileName" extra "vienna"
            // passed to the service below.
            File folder = new File(Environment.getExternalStorageDirectory(), "mobotex");
            // mkdirs gives Files.copy its parent folder; without REPLACE_EXISTING, Files.copy
            // throws if vienna.zip is already there, so this runs once per test.
            folder.mkdirs();
            // Try-with-resources closes the server stream even when the copy fails.
            try (InputStream zip = new URL(server.baseUrl() + "/maps/vienna-v2.zip").openStream()) {
                Files.copy(zip, new File(folder, "vienna.zip").toPath());
            }
            // The service is started directly, skipping the app's download and its dialogs;
            // settling lets it unzip before the test goes on.
            host.app.startService(new Intent(host.app, UnZipService.class).putExtra("mapFileName", "vienna"));
            host.settle();
        }
    }

    EasyMapActivity openEasyMap() {
        // The same two taps that end MapUser.startAt, from the invitation to the easy map.
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        return host.find(EasyMapActivity.class);
    }

    /** "From" or "To", then the choice: 0 my location, 1 search, 2 favourites. */
    void choose(int button, int choice) {
        // The choice row is counted in the view tree of the dialog this tap opens.
        host.tap(button);
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), choice);
        // If a TipTabActivity is in front after the choice, its third tab button is tapped to pass
        // it.
        if (host.current() instanceof TipTabActivity) {
            host.tap(R.id.tip_three_tab_button);
        }
    }

    /** The search screen's POI tab: the first point found by the text goes back. */
    void searchPoint(String text) {
        ((EditText) host.current().findViewById(R.id.search_poi_edit_text)).setText(text);
        // Settling lets the search answer the text before the first result row is tapped.
        host.settle();
        host.tapRow(host.current().findViewById(R.id.search_poi_listview), 0);
        // Hands the chosen point back to the screen that started the search.
        host.deliverResults();
    }

    /** From my location to the Opera found by the search, then "generate". */
    void routeFromHereToTheOpera() {
        // Choice 0 is my location for "From" and choice 1 is the search for "To"; both must be set
        // before generate.
        choose(R.id.routing_start_point, 0);
        choose(R.id.routing_end_point, 1);
        searchPoint("Opera");
        host.tap(R.id.routing_generate_route);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    @Test
    public void generateWithAnEmptyFieldIsAnsweredByItsDialog() throws Exception {
        start(48.2090, 16.3720, false);
        // The IntentChooser is built only for its effect: with "routing" the routing screen opens,
        // and settle returns it.
        new IntentChooser(host.current(), "routing", "", "Routing");
        RoutingActivity routing = (RoutingActivity) host.settle();
        // Generate with both fields empty must name "From" first.
        host.tap(R.id.routing_generate_route);
        assertEquals("\"From\" - this field is required",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(R.id.routing_start_point, 0);
        // The fix 48.2090, 16.3720 appears in default double format as "48.209, 16.372".
        assertEquals("48.209, 16.372", ((Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
        host.tap(R.id.routing_generate_route);
        assertEquals("\"To\" - this field is required",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The required-field dialogs leave the routing screen open.
        assertTrue(!routing.isFinishing());
    }

    /**
     * The routing screen opened from the easy map: from my location to a favourite; the route comes
     * back to the easy map, which computes it on the vector map's graph and shows its length.
     */
    @Test
    public void routeFromMyLocationToAFavouriteIsDrawnWithItsLength() throws Exception {
        start(48.2105, 16.3705, true);
        MarkersTable markers = new MarkersTable(host.app, "main1400.sqlite");
        // Marker 5201 from main1400.sqlite is toggled into the favourites before the easy map
        // opens, so it is row 0 of the favourites list picked below.
        new FavoriteManager(host.app).toggleFavorite(markers.select(com.beldario.appid1400.database.UserTable.allUserColumns, "server_id=?", new String[]{"5201"}).get(0));
        markers.closeDatabase();
        EasyMapActivity easyMap = openEasyMap();
        // "routing_from_easy_map" opens the routing screen so that its result goes back to this
        // easy map.
        new IntentChooser(easyMap, "routing_from_easy_map", "", "");
        host.settle();
        choose(R.id.routing_start_point, 0);
        choose(R.id.routing_end_point, 2);
        // Row 0 of the favourites screen's view tree, the marker added above.
        host.tapRow(host.current().getWindow().getDecorView(), 0);
        host.deliverResults();
        assertEquals("Hotel Ring", ((Button) host.current().findViewById(R.id.routing_end_point)).getText().toString());
        host.tap(R.id.routing_generate_route);
        // Delivering the result returns the route request to the easy map, which computes the
        // route.
        host.deliverResults();

        VectorMapFragment map = easyMap.vectorMapFragment;
        assertEquals(1, map.routeResponses.size());
        assertTrue(map.mapView.getLayerManager().getLayers().contains(map.routeLines.get(0)));
        // The straight line from 48.2105, 16.3705 to 48.2010, 16.3745 is about 1.1 km. The route
        // on the graph may not be shorter and must stay under 1.6 times that, so below about 1.75
        // km.
        double straight = metres(48.2105, 16.3705, 48.2010, 16.3745) / 1000;
        String shown = ((TextView) map.rootView.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText().toString();
        double km = Double.parseDouble(shown.replace(" km", ""));
        // The shown text is the failure message, so a failing run shows the length.
        assertTrue(shown, km >= straight && km < straight * 1.6);
    }

    /** The easy map's routing drawer: by car on the car graph, on foot on the foot graph. */
    @Test
    public void drawerRoutesByCarAndOnFootOnTheirGraphs() throws Exception {
        start(48.2090, 16.3720, true);
        EasyMapActivity easyMap = openEasyMap();
        host.tapMenuItem(R.id.easy_map_action_routing);
        routeFromHereToTheOpera();
        VectorMapFragment map = easyMap.vectorMapFragment;
        // The default mode loaded the car graph.
        assertTrue(map.graphHopper.getEncodingManager().supports("car"));
        assertEquals(1, map.routeResponses.size());

        host.tapMenuItem(R.id.easy_map_action_routing);
        // Foot is chosen in the drawer and generate runs again with the same points;
        // routeResponses staying at 1 means the new route was not added to the old one.
        host.tap(R.id.routing_foot_radio);
        host.tap(R.id.routing_generate_route);
        assertTrue(map.graphHopper.getEncodingManager().supports("foot"));
        assertEquals(1, map.routeResponses.size());
    }

    /**
     * The map downloaded from the drawer's offer; in the same easy map the panel then offers
     * foot or car, and a foot route is drawn with its length.
     */
    @Test
    public void mapDownloadedFromTheDrawerGivesTheFootRoute() throws Exception {
        start(48.2090, 16.3720, false);
        EasyMapActivity easyMap = openEasyMap();
        host.tapMenuItem(R.id.easy_map_action_routing);
        // Without the offline map the mode bar is invisible and the buy-error button offers the
        // download.
        assertEquals(View.INVISIBLE, easyMap.findViewById(R.id.routing_radioBar).getVisibility());
        host.tap(R.id.routing_buy_error);
        // "download", then the mobile network instead of Wi-Fi
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Settling after each click lets the next dialog open, and after the second click lets
            // the download run.
            host.settle();
        }

        // The same easy map now shows the mode bar, without being opened again.
        assertEquals(View.VISIBLE, easyMap.findViewById(R.id.routing_radioBar).getVisibility());
        host.tap(R.id.routing_foot_radio);
        routeFromHereToTheOpera();
        VectorMapFragment map = easyMap.vectorMapFragment;
        assertTrue(map.graphHopper.getEncodingManager().supports("foot"));
        assertEquals(1, map.routeResponses.size());
        String shown = ((TextView) map.rootView.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText().toString();
        // Only the unit is checked; the length itself is not compared.
        assertTrue(shown, shown.endsWith(" km"));
    }

    /**
     * Points outside the map's borders are replaced by the city centre, with a word to the user: my
     * location on the routing screen, and a route's end on the vector map.
     */
    @Test
    public void pointsOutsideTheMapAreReplacedByTheCentre() throws Exception {
        // The fix lies outside the map's borders.
        start(47.8095, 13.0550, true);
        EasyMapActivity easyMap = openEasyMap();
        host.tapMenuItem(R.id.easy_map_action_routing);
        choose(R.id.routing_start_point, 0);
        // The start is replaced by the centre 48.2082, 16.3738 and a toast says so.
        assertEquals(host.app.getString(R.string.location_outside_the_map), ShadowToast.getTextOfLatestToast());
        assertEquals("48.2082, 16.3738", ((Button) easyMap.findViewById(R.id.routing_start_point)).getText().toString());

        choose(R.id.routing_end_point, 1);
        host.tap(R.id.search_switch_to_coordinates);
        // i / 2 picks latitude or longitude and i % 2 picks the start or end field; e.g. i = 3
        // puts "3700" into longitude_end1.
        String[][] fields = {{"48", "3"}, {"16", "3700"}};
        int[] ids = {R.id.search_coordinates_latitude_start1, R.id.search_coordinates_latitude_end1,
                R.id.search_coordinates_longitude_start1, R.id.search_coordinates_longitude_end1};
        for (int i = 0; i < 4; i++) {
            ((EditText) host.current().findViewById(ids[i])).setText(fields[i / 2][i % 2]);
        }
        host.tap(R.id.search_coordinates_search);
        host.deliverResults();
        // Cleared so the next assertion sees only a toast raised by generate, not the one from
        // choosing my location.
        ShadowToast.reset();
        host.tap(R.id.routing_generate_route);
        VectorMapFragment map = easyMap.vectorMapFragment;
        assertEquals(host.app.getString(R.string.location_outside_the_map), ShadowToast.getTextOfLatestToast());
        // The route's end outside the map is moved to the same centre, within 1e-9.
        assertEquals(48.2082, map.endLatitude, 1e-9);
        assertEquals(16.3738, map.endLongitude, 1e-9);
    }

    /** The info window's routing asks foot or car; after "car" was cancelled, the preselected foot is built. */
    @Test
    public void infoWindowRoutingBuildsTheModeItsDialogShows() throws Exception {
        start(48.2090, 16.3720, true);
        // Opening the easy map first passes the invitation and tip screens before the main menu is
        // launched.
        openEasyMap();
        host.launch(MainActivity.class);
        MapActivity map = (MapActivity) host.tapText("Sights");
        // The online tab is needed because the marker is clicked on the Google map.
        host.tap(R.id.map_activity_tab_online);
        MapUser.onlineMap(map).performMarkerClick(MapUser.markerAt(map, 48.203, 16.369));
        View routing = map.mapOverlayHelper.infoWindowView.findViewById(R.id.map_list_routing);
        routing.performClick();
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is car; the negative button then cancels that dialog.
        shadowOf(modes).clickOnItem(1); // by car
        modes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Reopened and confirmed without a choice, the dialog builds foot, so the cancelled car
        // pick was not kept.
        routing.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(map.vectorMapFragment.graphHopper.getEncodingManager().supports("foot"));
    }
}
