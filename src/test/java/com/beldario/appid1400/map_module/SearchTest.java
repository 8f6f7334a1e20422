/*
 * Drives the app's search screens end to end under Robolectric against a local GuideServer,
 * through the AppHost helpers that tap views, settle the app and report the screen on top. Every
 * test starts the server, fixes a location and launches the start screen; tearDown stops the
 * server after each test. openSearch enters the search screen through the routing screen's
 * start-point dialog, so a picked result comes back to routing, and the tests read it from the
 * start button's text and routePlanner's fields. Address tests also check the server's request log
 * to tell the offline database, the guide's own search and the outside geocoders apart.
 */
package com.beldario.appid1400.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.AddressVirtualTable;
import com.beldario.appid1400.database.UserTable;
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

import java.util.HashMap;
import java.util.List;

/** The search screen's three tabs (reached from routing) and the easy map's toolbar search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Created in setUp and stopped in tearDown; tests read its request log and replace its routes.
     */
    GuideServer server;
    final AppHost host = new AppHost();
    /**
     * Set by openSearch so tests can still read the start point after the search screen has
     * finished.
     */
    RoutingActivity routing;

    @Before
    public void setUp() throws Exception {
        // Started before the app is launched, so the server is already running when the start
        // screen comes up.
        server = AppHost.startServer();
        // The position from which the POI results' distance order is measured.
        host.locationFix(48.2090, 16.3720);
        host.launch(MainStart.class);
        // Settles at most five times and stops early once the notification settings screen is on
        // top; after five tries the test goes on with whatever screen is current.
        for (int i = 0; i < 5 && !(host.current() instanceof NotificationSettingsActivity); i++) {
            host.settle(); // a busy machine may take longer than one settle to start
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The routing screen from its menu row, then "From" -> "search": the search screen on the tab. */
    SearchActivity openSearch(int tab) {
        // Constructing an IntentChooser with the "routing" key opens that menu row, and the settle
        // that follows returns the routing screen.
        new IntentChooser(host.current(), "routing", "", "Routing");
        routing = (RoutingActivity) host.settle();
        host.tap(R.id.routing_start_point);
        // Index 1 counts from zero, so this taps the dialog's second row.
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 1);
        // A first-time tip may cover the search screen and is left through its tab button; without
        // a tip this is skipped.
        if (host.current() instanceof TipTabActivity) {
            host.tap(R.id.tip_three_tab_button);
        }
        // The tab id is one of the three switch buttons, and the cast below fails unless a
        // SearchActivity ends up on top.
        host.tap(tab);
        return (SearchActivity) host.current();
    }

    void type(int fieldId, String text) {
        ((EditText) host.current().findViewById(fieldId)).setText(text);
        // Settling lets the work the new text starts finish before the caller asserts.
        host.settle();
    }

    List<String> texts(int viewId) {
        // Lists are compared by the texts their views show, not by their data.
        return AppHost.visibleTexts(host.current().findViewById(viewId));
    }

    /** A picked row: the search screen hands the point back to routing's "From". */
    void pick(int listId, int row) {
        // The row is tapped, then deliverResults hands the finished screen's result to the screen
        // below it, which is how routing gets the picked point.
        host.tapRow(host.current().findViewById(listId), row);
        host.deliverResults();
    }

    @Test
    public void poiSearchListsMatchesByDistanceAndReturnsThePoint() {
        openSearch(R.id.search_switch_to_POI);
        type(R.id.search_poi_edit_text, "o");
        // Reads the adapter's backing rows so that each row's "name" field can be checked in
        // order.
        SparseArray<HashMap<String, String>> rows = ((SearchPoiAdapter) ((android.widget.ListView) host.current()
                .findViewById(R.id.search_poi_listview)).getAdapter()).items;
        // The query "o" matches three points, and they are listed nearest first from the fix set
        // in setUp.
        assertEquals(3, rows.size());
        assertEquals(List.of("Old Town Hall", "Opera House", "Hotel Ring"),
                List.of(rows.get(0).get("name"), rows.get(1).get("name"), rows.get(2).get("name")));

        // Row 1 is the second row, "Opera House"; its 48.2030, 16.3690 must arrive in routePlanner
        // within 1e-9.
        pick(R.id.search_poi_listview, 1);
        assertEquals("Opera House", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
        assertEquals(48.2030, routing.routePlanner.startLat, 1e-9);
        assertEquals(16.3690, routing.routePlanner.startLng, 1e-9);
    }

    /** The menu's "search" row: categories while the field is empty; a found point shows on the map. */
    @Test
    public void searchRowListsCategoriesAndShowsTheFoundPointOnTheMap() {
        new IntentChooser(host.current(), "search", "", "");
        // Repeats while tips keep appearing, since several may follow one another.
        while (host.settle() instanceof TipTabActivity) {
            host.tap(R.id.tip_three_tab_button);
        }
        assertEquals(List.of("Hotels", "Restaurants", "Sights"), texts(R.id.search_poi_listview));
        // the search for "o", overtaken by the cleared field, leaves the categories
        ((EditText) host.current().findViewById(R.id.search_poi_edit_text)).setText("o");
        type(R.id.search_poi_edit_text, "");
        assertEquals(List.of("Hotels", "Restaurants", "Sights"), texts(R.id.search_poi_listview));
        // "cafe" leaves one match; picking row 0 opens a MapActivity whose mapItems hold only that
        // point.
        type(R.id.search_poi_edit_text, "cafe");
        pick(R.id.search_poi_listview, 0);
        MapActivity map = (MapActivity) host.current();
        assertEquals(1, map.mapItems.size());
        assertEquals("Cafe Central", map.mapItems.get(0).get("name"));
    }

    @Test
    public void addressFoundOfflineIsStoredAsUserPointAndReturned() {
        openSearch(R.id.search_switch_to_address);
        // A prefix is enough for the offline address table to match.
        type(R.id.search_address_edit_text, "Opernr");
        pick(R.id.search_address_listview, 0);

        assertEquals("Opernring 2, Vienna", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
        assertEquals(48.2030, routing.routePlanner.startLat, 1e-9);
        // The pick also stored the address as a user point; the query selects rows with user_point
        // 1 and the exact address text.
        UserTable users = new UserTable(host.app);
        SparseArray<HashMap<String, String>> stored = users.select(new String[]{"latitude", "longitude"}, "user_point=? AND address=?",
                new String[]{"1", "Opernring 2, Vienna"});
        // Closed before the asserts so the database is released even though the values are already
        // read.
        users.closeDatabase();
        assertEquals(1, stored.size());
        assertEquals(16.3690, Double.parseDouble(stored.get(0).get("longitude")), 1e-9);
    }

    /** An address of the list without its full text is found by its name and goes back as its position. */
    @Test
    public void addressWithoutItsFullTextIsReturnedByItsPosition() {
        // Writes a row with only a name and coordinates straight into the address table in
        // main1400.sqlite, and closes it before the search screen opens the same database.
        AddressVirtualTable addresses = new AddressVirtualTable(host.app, "main1400.sqlite");
        ContentValues row = new ContentValues();
        row.put("name", "Karlsplatz 1");
        row.put("latitude", "48.1995");
        row.put("longitude", "16.3702");
        addresses.insert(row);
        addresses.closeDatabase();
        openSearch(R.id.search_switch_to_address);
        type(R.id.search_address_edit_text, "Karlspl");
        pick(R.id.search_address_listview, 0);
        // With no full address text, the start point is shown as "latitude, longitude" built from
        // the row's coordinates.
        assertEquals("48.1995, 16.3702", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
    }

    @Test
    public void addressNotFoundOfflineIsOfferedOnlineAndTheGeocoderFindsIt() {
        openSearch(R.id.search_switch_to_address);
        // No offline match for this name, so the screen shows a dialog offering an online search.
        type(R.id.search_address_edit_text, "Stephansplatz");
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.search_address_not_found_offline), shadowOf(offer).getMessage().toString());

        // The positive button starts the geocoder request, and the settle lets the request and the
        // list update finish.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The request log serves as the failure message, so a miss shows what was sent instead.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET geocode-maps.yandex.ru/1.x/")));
        pick(R.id.search_address_listview, 0);
        assertEquals("Austria, Vienna, Stephansplatz 3", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
        assertEquals(48.2084, routing.routePlanner.startLat, 1e-9);
        assertEquals(16.3725, routing.routePlanner.startLng, 1e-9);
    }

    /** Online, the guide's own address search answers first; its pick goes back as a position. */
    @Test
    public void onlineTheGuidesAddressSearchAnswersFirst() {
        openSearch(R.id.search_switch_to_address);
        // With online mode switched on before typing, the query goes to the guide server's
        // searchAddress action, and the outside geocoder is never asked.
        host.tap(R.id.search_address_online);
        type(R.id.search_address_edit_text, "Herreng");
        pick(R.id.search_address_listview, 0);
        assertEquals("Herrengasse 14, Vienna", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
        assertEquals(48.2104, routing.routePlanner.startLat, 1e-9);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("action=searchAddress")));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("yandex")));
    }

    /** A failed Yandex request (no JSON) hands the query on to Bing, whose answer is listed. */
    @Test
    public void failedYandexRequestFallsBackToBing() {
        // The geocoder route now answers 503 with an HTML body, so the app gets no JSON and has to
        // try the next provider.
        server.route("geocode-maps.yandex.ru/1.x/", exchange ->
                GuideServer.send(exchange, 503, "text/html", "<html>unavailable</html>".getBytes()));
        openSearch(R.id.search_switch_to_address);
        host.tap(R.id.search_address_online);
        type(R.id.search_address_edit_text, "Graben");
        // Bing's answer is listed, and its request is in the log.
        assertTrue(texts(R.id.search_address_listview).contains("Graben 21, Vienna, Austria"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET dev.virtualearth.net/REST/v1/Locations")));
    }

    @Test
    public void coordinatesAreReturnedAndAnEmptyFieldIsAnswered() {
        SearchActivity search = openSearch(R.id.search_switch_to_coordinates);
        // Tapping search with all four fields empty shows the "all fields required" toast and
        // keeps the screen open.
        host.tap(R.id.search_coordinates_search);
        assertEquals(host.app.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        // Each value is typed as a whole part and a fraction: 48 and 2051 give 48.2051; 16 and
        // 3689 give 16.3689.
        type(R.id.search_coordinates_latitude_start1, "48");
        type(R.id.search_coordinates_latitude_end1, "2051");
        type(R.id.search_coordinates_longitude_start1, "16");
        type(R.id.search_coordinates_longitude_end1, "3689");
        host.tap(R.id.search_coordinates_search);
        // Hands the built coordinates back to routing.
        host.deliverResults();
        assertEquals(48.2051, routing.routePlanner.startLat, 1e-9);
        assertEquals(16.3689, routing.routePlanner.startLng, 1e-9);
        assertEquals("48.2051, 16.3689", ((android.widget.Button) routing.findViewById(R.id.routing_start_point)).getText().toString());
    }

    /**
     * The easy map's toolbar search: categories, points and addresses of the database and the
     * geocoder's (the far one dropped); a tapped result is shown on the map and heads the history.
     */
    @Test
    public void toolbarSearchFindsResultsShowsThePickedOneAndKeepsHistory() {
        // The next button and the tip's tab lead from notification settings to the easy map, which
        // find then returns for direct checks.
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        EasyMapActivity easyMap = host.find(EasyMapActivity.class);
        host.tapMenuItem(R.id.action_bar_search);
        type(R.id.search_view, "oper");
        assertEquals(List.of("Opera House", "Opernring 2", "Opernring 2, Vienna", "Austria, Vienna, Opernring 2"),
                texts(R.id.easy_map_results));
        // the keyboard's search key shows all places found on the map
        ((EditText) easyMap.findViewById(R.id.search_view)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search key puts three of the four listed results on the map as items.
        host.settle();
        assertEquals(3, easyMap.mapItems.size());

        // The toolbar search is opened again with the same query before a result is tapped.
        host.tapMenuItem(R.id.action_bar_search);
        type(R.id.search_view, "oper");

        ((ViewGroup) easyMap.findViewById(R.id.easy_map_results)).getChildAt(0).performClick();
        host.settle();
        // Only the tapped result stays on the map: the point with server_id 5003.
        assertEquals(1, easyMap.mapItems.size());
        assertEquals("5003", easyMap.mapItems.get(0).get("server_id"));

        // Reopened with an empty field, the toolbar search lists the history, with the last pick
        // first.
        host.tapMenuItem(R.id.action_bar_search);
        assertEquals("Opera House", texts(R.id.easy_map_results).get(0));
    }
}
