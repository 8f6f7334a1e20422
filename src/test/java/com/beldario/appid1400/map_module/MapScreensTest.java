/*
 * Robolectric tests cover the map screens of the sample city. Each test uses a MapUser, which owns
 * the AppHost and the server that tearDown stops. startAt sets the device location, runs the app
 * up to EasyMapActivity and returns it, and fromMainMenu opens a main menu entry and returns its
 * screen. The static MapUser helpers read marker positions, list names, info window texts and
 * dialog messages, which the assertions compare.
 */
package com.beldario.appid1400.map_module;

import static com.beldario.appid1400.map_module.MapUser.dialogMessage;
import static com.beldario.appid1400.map_module.MapUser.infoWindowTexts;
import static com.beldario.appid1400.map_module.MapUser.listNames;
import static com.beldario.appid1400.map_module.MapUser.markerAt;
import static com.beldario.appid1400.map_module.MapUser.onlineMap;
import static com.beldario.appid1400.map_module.MapUser.positions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import guide.server.AddCompanyEndpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The map screens of the sample city, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    final MapUser user = new MapUser();
    /**
     * The host is taken from the user, so both drive the same app.
     */
    final AppHost host = user.host;

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * "Sights" shows its three points on the map (with traffic when that is on); the list is
     * sorted by distance, or by name; the round buttons take the title colour.
     */
    @Test
    public void categoryMapShowsItsPointsOnTheMapAndSortedInTheList() throws Exception {
        user.startAt(48.2105f, 16.3705f); // at the Old Town Hall, as exactly as the list reads it
        // The traffic preference is stored before the map opens, which is when it is read.
        new MyPreferencesManager(host.app).saveIntPreferences("map_is_traffic_on", 1);
        MapActivity map = user.fromMainMenu("Sights", MapActivity.class);

        // Marker positions are read as "lat, lng", one for each point of the category.
        assertEquals(Arrays.asList("48.2105, 16.3705", "48.2085, 16.3731", "48.203, 16.369"), positions(map));
        assertTrue(onlineMap(map).isTrafficEnabled());
        int titleColor = new ColorsManager(host.app).getTitleColor();
        // Both round buttons' backgrounds are checked; getCurrent takes the drawable for the
        // current state.
        for (View circle : new View[]{map.routeButton.circleLayout, map.routeHint.circleLayout}) {
            assertEquals(titleColor, ((GradientDrawable) circle.getBackground().getCurrent()).getColor().getDefaultColor());
        }
        host.tap(R.id.map_activity_tab_list);
        // recommended points first, each kind by distance from the device
        assertEquals(Arrays.asList("Old Town Hall", "Cathedral Square", "Opera House"), listNames(map));
        // The sort button switches to name order, and a second press brings distance order back.
        host.tap(R.id.map_activity_sort_button);
        assertEquals(Arrays.asList("Cathedral Square", "Old Town Hall", "Opera House"), listNames(map));
        // a row view used again for the Old Town Hall, where the device is, shows no distance
        View row = map.listView.getAdapter().getView(0, null, map.listView);
        map.listView.getAdapter().getView(1, row, map.listView);
        assertEquals("", ((TextView) row.findViewById(R.id.contacts_listview_cite)).getText().toString());
        host.tap(R.id.map_activity_sort_button);
        assertEquals(Arrays.asList("Old Town Hall", "Cathedral Square", "Opera House"), listNames(map));
    }

    /** A marker tap opens its info window: place, favourite, share, contact page; a map tap closes it. */
    @Test
    public void markerTapShowsTheInfoWindowWithItsActions() throws Exception {
        // The device starts between the points.
        user.startAt(48.2082, 16.3738);
        MapActivity map = user.fromMainMenu("Sights", MapActivity.class);
        // Before any tap no info window is shown, so its texts are empty.
        assertEquals(new ArrayList<String>(), infoWindowTexts(map));

        // markerAt finds the marker placed at these coordinates, here the Opera House.
        onlineMap(map).performMarkerClick(markerAt(map, 48.203, 16.369));
        host.settle();
        assertEquals(Arrays.asList("Opera House", "Sights", "48.203, 16.369"), infoWindowTexts(map));
        View window = map.mapOverlayHelper.infoWindowView;

        window.findViewById(R.id.map_list_favorite).performClick();
        // The favourite button marks server id 5003, the Opera House, as favourite state 1.
        assertEquals(1, new FavoriteManager(host.app).getFavoriteState("5003"));

        window.findViewById(R.id.map_list_share).performClick();
        host.settle();
        // The share goes out as an external intent, and the last recorded one is this tap's.
        Intent share = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the name, then the position in parentheses.
        assertEquals("Opera House (48.203, 16.369)", share.getStringExtra(Intent.EXTRA_TEXT));

        window.findViewById(R.id.map_list_item_layout).performClick();
        host.settle();
        NormalContactPageActivity page = host.find(NormalContactPageActivity.class);
        assertNotNull(page);
        assertEquals("5003", page.getIntent().getStringExtra("server_id"));
        // The contact page is finished so the map is on top again for the map tap.
        page.finish();
        host.settle();

        // A tap away from every marker closes the info window.
        onlineMap(map).performMapClick(new LatLng(48.21, 16.38));
        assertEquals(new ArrayList<String>(), infoWindowTexts(map));
    }

    /** A long press writes a user point (UserTable), which the map then shows, selected. */
    @Test
    public void longPressAddsAUserPointThatShows() throws Exception {
        user.startAt(48.2082, 16.3738);
        MapActivity map = user.fromMainMenu("Sights", MapActivity.class);

        onlineMap(map).performMapLongClick(new LatLng(48.2, 16.36));
        host.settle();

        UserTable users = new UserTable(host.app);
        // user_point = 1 selects only points the user added.
        SparseArray<HashMap<String, String>> points = users.select(
                new String[]{"name", "latitude", "longitude", "favorite", "server_id"}, "user_point=?", new String[]{"1"});
        users.closeDatabase();
        assertEquals(1, points.size());
        // The stored name is the position with four decimals, while the marker reads "48.2,
        // 16.36".
        assertEquals("48.2000, 16.3600", points.get(0).get("name"));
        assertEquals("0", points.get(0).get("favorite"));
        assertEquals(Arrays.asList("48.2, 16.36"), positions(map));
        // The map's serverId is the new point's id, which shows the point is selected.
        assertEquals(points.get(0).get("server_id"), map.serverId);
        // The new point's info window shows its name, an empty category and its position.
        assertEquals(Arrays.asList("48.2000, 16.3600", "", "48.2, 16.36"), infoWindowTexts(map));
    }

    /** A point made a favourite and a user point show in "my places", on the map and in the list. */
    @Test
    public void favouritesAndUserPointsShowInMyPlaces() throws Exception {
        user.startAt(48.2082, 16.3738);
        MapActivity map = user.fromMainMenu("Sights", MapActivity.class);
        // Old Town Hall is made a favourite through its info window, then a user point is added by
        // a long press.
        onlineMap(map).performMarkerClick(markerAt(map, 48.2105, 16.3705));
        map.mapOverlayHelper.infoWindowView.findViewById(R.id.map_list_favorite).performClick();
        onlineMap(map).performMapLongClick(new LatLng(48.2, 16.36));
        host.settle();
        map.finish();

        FavoriteMapActivity myMap = user.fromMainMenu("My map", FavoriteMapActivity.class);
        // "My map" shows the favourite first, then the user point.
        assertEquals(Arrays.asList("48.2105, 16.3705", "48.2, 16.36"), positions(myMap));
        myMap.finish();

        FavoriteMapActivity favourites = user.fromMainMenu("Favourites", FavoriteMapActivity.class);
        // "Favourites" opens the same activity with mapTrigger "list", so it starts on the list.
        assertEquals("list", favourites.mapTrigger);
        assertEquals(Arrays.asList("Old Town Hall", "48.2000, 16.3600"), listNames(favourites));
    }

    /** The easy map shows the chosen category's points on the map and in the list. */
    @Test
    public void easyMapShowsTheChosenCategory() throws Exception {
        EasyMapActivity easyMap = user.startAt(48.2082, 16.3738);
        // No category is chosen yet, so there are no markers.
        assertEquals(0, onlineMap(easyMap).getMarkers().size());

        user.chooseCategory(1); // Hotels, Restaurants, Sights
        assertEquals("Restaurants", AppHost.visibleTexts(easyMap).get(0)); // the toolbar's title
        // Only the two restaurants are placed.
        assertEquals(Arrays.asList("48.2104, 16.3654", "48.1985, 16.363"), positions(easyMap));
        host.tap(R.id.map_activity_tab_list);
        assertEquals(Arrays.asList("Cafe Central", "Market Kitchen"), listNames(easyMap));
    }

    /**
     * With free offline maps, the settings button of the offline map switches the map type;
     * the routing drawer's points go to showRoute, which asks the vector map for the route.
     */
    @Test
    public void easyMapSettingsSwitchTheMapTypeAndTheDrawerAsksForARoute() throws Exception {
        // The server reports offline maps as free before the app starts.
        user.server().put("is_offline_map_paid", "0");
        EasyMapActivity easyMap = user.startAt(48.2082, 16.3738);
        host.tap(R.id.map_activity_tab_offline);
        // Opening the offline tab creates the vector map.
        assertNotNull(easyMap.vectorMapFragment);

        host.tap(R.id.easy_map_settings_button);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Row 0 of the settings dialog opens the map type dialog. Item 0 is chosen, then the inner
        // dialog is confirmed before the outer one.
        host.tapRow(settings.getWindow().getDecorView(), 0);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(0); // raster
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNotNull(easyMap.rasterMapFragment);
        // The raster map replaces the vector map.
        assertNull(easyMap.vectorMapFragment);

        shadowOf(easyMap).clickMenuItem(R.id.easy_map_action_routing);
        // The routing menu item opens the drawer on the end side.
        assertTrue(easyMap.mDrawer.isDrawerOpen(Gravity.END));
        host.tap(R.id.routing_start_point);
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 0); // my location
        host.tap(R.id.routing_end_point);
        // The end point is the first row of its list as well.
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 0);
        host.tap(R.id.routing_generate_route);

        // Generating the route closes the drawer and switches back to the vector map, which is
        // asked for the route.
        assertFalse(easyMap.mDrawer.isDrawerOpen(Gravity.END));
        assertEquals(BaseMapActivity.MAP_TYPE_VECTOR, easyMap.getMapType());
        assertNotNull(easyMap.vectorMapFragment);
        // no vector map downloaded: the vector map says why no route came
        assertEquals(host.app.getString(R.string.routing_map_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** The categories list opens the chosen category's map. */
    @Test
    public void categoriesListOpensTheCategorysMap() throws Exception {
        user.startAt(48.2082, 16.3738);
        host.launch(MainActivity.class);
        host.tapText("Categories");
        assertTrue(host.current() instanceof CategoriesListActivity);
        assertTrue(AppHost.visibleTexts(host.current()).containsAll(Arrays.asList("Hotels", "Restaurants", "Sights")));

        // Row 2 is Sights, which opens map id "3" with its three markers.
        host.tapRow(host.current().getWindow().getDecorView(), 2);
        MapActivity map = host.find(MapActivity.class);
        assertEquals("3", map.mapId);
        assertEquals(3, onlineMap(map).getMarkers().size());
    }

    /** "add your company": empty fields and a bad e-mail get their dialogs; a good form is sent. */
    @Test
    public void addYourCompanyChecksTheFormAndSendsIt() throws Exception {
        user.startAt(48.2082, 16.3738);
        host.launch(MainActivity.class);
        AddYourCompanyActivity form = (AddYourCompanyActivity) host.tapText("Add your company");
        EditText name = form.findViewById(R.id.addyourcompany_name_et);
        EditText email = form.findViewById(R.id.addyourcompany_edittext);
        // The endpoint's log is counted first, so this form's request is found at that index and
        // not assumed to be the first.
        int sentBefore = AddCompanyEndpoints.received().size();

        // Sending with both fields empty is refused with the all-fields dialog.
        host.tap(R.id.addyourcompany_send);
        assertEquals(host.app.getString(R.string.all_fields_required), dialogMessage());
        name.setText("Cafe Sacher");
        email.setText("office.sacher.example");
        host.tap(R.id.addyourcompany_send);
        assertEquals("Invalid email", dialogMessage());
        // Neither refused form reached the endpoint.
        assertEquals(sentBefore, AddCompanyEndpoints.received().size());

        email.setText("office@sacher.example");
        host.tap(R.id.addyourcompany_send);
        assertEquals(host.app.getString(R.string.you_are_registered_check_your_email), dialogMessage());
        // The first request after the count is this form's, carrying the name, the e-mail and app
        // id 1400.
        Map<String, String> sent = AddCompanyEndpoints.received().get(sentBefore);
        assertEquals("Cafe Sacher", sent.get("name"));
        assertEquals("office@sacher.example", sent.get("email"));
        assertEquals("1400", sent.get("app_id"));
        // Confirming the success dialog finishes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(form.isFinishing());
    }
}
