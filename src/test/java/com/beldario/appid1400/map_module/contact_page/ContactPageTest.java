/*
 * Tests a point's contact page under Robolectric against a local GuideServer, starting from the
 * easy map that setUp reaches past the invitation and the tip. openPoint picks a category and a
 * list row, and tapRowNamed with backFromTip leaves the contact page on top. The other helpers
 * find the page's shown ContactPageFragment through the pager's current item, read its views,
 * press dialog buttons and build the options menu the way the action bar does. Tests check the
 * server's request log, the reviews the endpoints recorded, the intents sent outside the app and
 * the rows the app writes to its tables. tearDown stops the server and restores the default
 * locale, which the first test changes.
 */
package com.beldario.appid1400.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.images.ImagesGridViewActivity;
import com.beldario.appid1400.images.LicenseImageView;
import com.beldario.appid1400.map_module.AddReviewActivity;
import com.beldario.appid1400.map_module.AddUserPointActivity;
import com.beldario.appid1400.map_module.FavoriteMapActivity;
import com.beldario.appid1400.map_module.MapGalleryActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.start.MainStart;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.ContactEndpoints;
import guide.server.GuideServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** A point's contact page and what it offers, from the map list the user opens it from. */
@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

    /**
     * Zero-based row indexes in the categories dialog, passed to tapRow.
     */
    static final int RESTAURANTS = 1, SIGHTS = 2;
    GuideServer server;
    final AppHost host = new AppHost();
    /**
     * Captured when the test object is built and restored in tearDown, because Locale.setDefault
     * changes the whole JVM for later tests.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // The position from which the page's distance line is measured.
        host.locationFix(48.2082, 16.3738);
        host.launch(MainStart.class);
        // Leaves the easy map on top, where every test starts.
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    /** The easy map's category, its list, the point's row: its contact page (past the first-time tip). */
    BaseContactPageActivity openPoint(int category, String name) {
        // The categories button opens a dialog, its row picks the category, and tapping the list
        // tab returns the screen that shows the matching points.
        host.tap(R.id.easy_map_categories_button);
        host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), category);
        Activity map = host.tap(R.id.map_activity_tab_list);
        return tapRowNamed(map, name);
    }

    BaseContactPageActivity tapRowNamed(Activity screen, String name) {
        // Takes the first ListView found in the screen's views.
        ListView list = AppHost.findView(screen.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so every index is checked, not only the rows
            // that are laid out; the title's text decides the match.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString().equals(name)) {
                // The matching index is tapped. If no row matches, the loop ends and the
                // AssertionError below names the missing row.
                host.tapRow(screen.getWindow().getDecorView(), i);
                return (BaseContactPageActivity) backFromTip();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The user leaves the tip on top, if there is one. */
    Activity backFromTip() {
        host.settle();
        // Any screen whose class name starts with "Tip" is finished; other screens are left alone,
        // and the second settle returns whatever is on top afterwards.
        if (host.current().getClass().getSimpleName().startsWith("Tip")) {
            host.current().finish();
        }
        return host.settle();
    }

    /** The user's tap on a view of the page shown; then the app runs on. */
    Activity tapShown(BaseContactPageActivity page, int viewId) {
        // Looks the view up inside the shown page's fragment, so views on the pager's other pages
        // are never reached.
        shown(page).getView().findViewById(viewId).performClick();
        return host.settle();
    }

    static ContactPageFragment shown(BaseContactPageActivity page) {
        // The pager's current index picks the fragment; the cast assumes every page is a
        // ContactPageFragment.
        return (ContactPageFragment) page.getFragment(page.pager.getCurrentItem());
    }

    static String text(ContactPageFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pressDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
    }

    /** The options menu the activity and its shown page make, as the action bar asks for it. */
    static RoboMenu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Uses the options-panel feature so the activity and its fragments both add their items,
        // as they would for the action bar.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void pageShowsThePointWithItsMoreInfoAndDistanceUnits() {
        // In the UK locale the distance is in miles: 0.22 mi here, and the same distance shows as
        // 0.35 km in the German run below (0.22 × 1.609 ≈ 0.35).
        Locale.setDefault(Locale.UK);
        BaseContactPageActivity page = openPoint(SIGHTS, "Old Town Hall");
        ContactPageFragment fragment = shown(page);
        // The page opened from the row is for server id 5001, and the activity holds three items,
        // with one pager page each.
        assertEquals("5001", fragment.serverId);
        assertTrue(page.items.length == 3 && page.pager.getAdapter().getCount() == 3);
        assertEquals("Old Town Hall", text(fragment, R.id.contact_page_title));
        assertEquals("Sights", text(fragment, R.id.contact_page_type));
        assertEquals("Wipplingerstrasse 8", text(fragment, R.id.contact_page_address));
        assertEquals("48.2105, 16.3705", text(fragment, R.id.contact_page_coordinates));
        assertEquals("0.22 mi", text(fragment, R.id.contact_page_location));
        assertEquals("+43 1 1111111", text(fragment, R.id.contact_page_fragment_telephone_data));
        assertEquals("9:00-18:00", text(fragment, R.id.contact_page_fragment_opening_hours_data));
        assertEquals("Gothic town hall on the main square.", text(fragment, R.id.contact_page_fragment_description));
        assertEquals("City Guide team", text(fragment, R.id.contact_page_fragment_description_author));
        assertEquals("CC BY-SA 4.0", text(fragment, R.id.contact_page_fragment_description_license));
        assertEquals("12", text(fragment, R.id.contact_page_fragment_rating_good));
        // the more-info from the point's more_info_url: its three pictures, the first one's licence
        assertTrue(server.requests().contains("GET api.guideapp.example/map/api/moreInfo/5001"));
        assertEquals("3", text(fragment, R.id.license_imageview_photo_amount));
        // The info button opens a dialog; its visible texts must include the first picture's
        // author, licence and title.
        fragment.getView().findViewById(R.id.license_imageview_info).performClick();
        List<String> licence = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(licence.contains("Anna Berger") && licence.contains("CC BY 4.0") && licence.contains("Old Town Hall, front"));

        // the same page in Germany: kilometres
        page.finish();
        Locale.setDefault(Locale.GERMANY);
        fragment = shown(tapRowNamed(host.find(EasyMapActivity.class), "Old Town Hall"));
        assertEquals("0,35 " + host.app.getString(R.string.default_kilometers), text(fragment, R.id.contact_page_location));
    }

    /** The page swiped to from the one opened gets its more-info, and takes one vote however often it is rated. */
    @Test
    public void swipedToPageLoadsItsMoreInfoAndTakesOneVote() {
        BaseContactPageActivity page = openPoint(SIGHTS, "Old Town Hall");
        // The opened point sits at index 1, so index 0 is a neighbour whose more-info has not been
        // requested yet.
        assertEquals(1, page.pager.getCurrentItem());
        assertFalse(server.requests().contains("GET api.guideapp.example/map/api/moreInfo/5003"));
        // Moving to index 0 and settling loads that page's more-info, which gives a photo count of
        // 1.
        page.pager.setCurrentItem(0);
        host.settle();
        ContactPageFragment fragment = shown(page);
        assertEquals("Cathedral Square", text(fragment, R.id.contact_page_title));
        assertEquals("1", text(fragment, R.id.license_imageview_photo_amount));
        // Two "good" taps and one "bad" tap each show the thank-you dialog, yet the log holds one
        // save request and the good count reads 31.
        for (int button : new int[] {R.id.contact_page_fragment_rating_good_image, R.id.contact_page_fragment_rating_good_image,
                R.id.contact_page_fragment_rating_bad_image}) {
            tapShown(page, button);
            assertEquals(host.app.getString(R.string.default_thank_you), dialogMessage());
        }
        assertEquals(1, java.util.Collections.frequency(server.requests(), "POST api.example/map/api/saveDataFromApp"));
        assertEquals("31", text(fragment, R.id.contact_page_fragment_rating_good));
    }

    /** The photo count opens the grid of the point's pictures; a cell the gallery at its picture. */
    @Test
    public void photoCountOpensTheGridAndACellTheGalleryAtItsPicture() {
        BaseContactPageActivity page = openPoint(SIGHTS, "Old Town Hall");
        // Tapping the photo count opens the grid, with one cell for each of the three pictures.
        Activity grid = tapShown(page, R.id.license_imageview_photo_amount);
        assertTrue(grid instanceof ImagesGridViewActivity);
        GridView cells = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
        assertEquals(3, cells.getChildCount());
        // Cell 1 opens the gallery with all three picture URLs, its pager at index 1.
        cells.getChildAt(1).performClick();

        Activity gallery = host.settle();
        assertTrue(gallery instanceof MapGalleryActivity);
        assertEquals(3, gallery.getIntent().getStringArrayExtra("pics_urls").length);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.map_gallery_pager);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the child with a visible area on screen is the shown page, so the licence
            // dialog below belongs to the second picture.
            if (pager.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) {
                AppHost.findView(pager.getChildAt(i), LicenseImageView.class).findViewById(R.id.license_imageview_info).performClick();
            }
        }
        List<String> licence = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(licence.toString(), licence.contains("City Guide team") && licence.contains("Old Town Hall, courtyard"));
    }

    @Test
    public void reviewIsPostedForThePoint() {
        BaseContactPageActivity page = openPoint(RESTAURANTS, "Cafe Central");
        Activity form = tapShown(page, R.id.contact_page_fragment_add_review);
        assertTrue(form instanceof AddReviewActivity);
        ((EditText) form.findViewById(R.id.add_review_name_edittext)).setText("Eva");
        // With the review text still empty, this send tap is checked not to produce the save
        // request.
        host.tap(R.id.add_review_send_button);
        assertFalse(server.requests().contains("POST mt.example/map/api/saveDataFromApp"));

        ((EditText) form.findViewById(R.id.add_review_text_edittext)).setText("Great cake");
        host.tap(R.id.add_review_send_button);
        // With the text filled in, sending shows the thank-you dialog; its positive button returns
        // to the normal contact page, and the endpoints hold one review for 5101.
        assertEquals(host.app.getString(R.string.default_thank_you), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.settle() instanceof NormalContactPageActivity);
        assertEquals("[{server_id=5101, name=Eva, review=Great cake}]", ContactEndpoints.of(server).reviews().toString());
    }

    @Test
    public void pickedPhotoIsUploadedAndThePicturesReload() throws Exception {
        BaseContactPageActivity page = openPoint(RESTAURANTS, "Cafe Central");
        assertEquals("1", text(shown(page), R.id.license_imageview_photo_amount));
        tapShown(page, R.id.contact_page_fragment_add_photo);
        // The add-photo dialog's positive button sends a chooser; it is recorded in
        // externalIntents instead of being started, and it wraps a GET_CONTENT intent.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.settle();
        Intent chooser = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the host's picture picker: the user picks a photo
        File photo = new File(page.getExternalCacheDir(), "cake.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 7, 7, (byte) 0xFF, (byte) 0xD9});
        // Delivers the file's URI to the page as the chooser's OK result.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        assertTrue(server.requests().contains("POST mt.mapserver.example/map/api/saveDataFromApp"));
        // After the upload, the pictures reload and the count goes from 1 to 2.
        assertEquals("2", text(shown(page), R.id.license_imageview_photo_amount));

        // a picture whose provider has no row for it: the upload fails, the page stays
        Uri unknown = Uri.parse("content://media/external/images/media/77");
        // A cursor with only a _data column and no rows is registered for that content URI, so the
        // page's lookup of the picture's path finds nothing.
        org.robolectric.fakes.RoboCursor noRow = new org.robolectric.fakes.RoboCursor();
        noRow.setColumnNames(java.util.Arrays.asList("_data"));
        shadowOf(page.getContentResolver()).setCursor(unknown, noRow);
        tapShown(page, R.id.contact_page_fragment_add_photo);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.settle();
        chooser = host.externalIntents.get(host.externalIntents.size() - 1);
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(unknown));
        host.settle();
        // The failed upload leaves the page open and the count at 2.
        assertFalse(page.isFinishing());
        assertEquals("2", text(shown(page), R.id.license_imageview_photo_amount));
    }

    @Test
    public void shareAndShowOnMap() {
        BaseContactPageActivity page = openPoint(RESTAURANTS, "Cafe Central");
        tapShown(page, R.id.contact_page_fragment_share);
        Intent share = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the point's name followed by its coordinates in parentheses.
        assertEquals("Cafe Central (48.2104, 16.3654)", share.getStringExtra(Intent.EXTRA_TEXT));

        tapShown(page, R.id.contact_page_fragment_show_on_map);
        // Show on map finishes the page; deliverResults returns the easy map, and last_latitude
        // holds the point's latitude, compared within 1e-4 because it is stored as a float.
        assertTrue(page.isFinishing());
        assertTrue(host.deliverResults() instanceof EasyMapActivity);
        assertEquals(48.2104f, new MyPreferencesManager(host.app).loadFloatPreferences("last_latitude"), 1e-4);
    }

    @Test
    public void favouriteShowsAmongTheFavourites() {
        BaseContactPageActivity page = openPoint(RESTAURANTS, "Cafe Central");
        tapShown(page, R.id.contact_page_fragment_favorite);
        // After the point is made a favourite, its page's options menu offers the favourites item,
        // which opens FavoriteMapActivity.
        assertNotNull(optionsMenu(page).findItem(R.id.favorite));
        Activity favourites = host.tapMenuItem(R.id.favorite);
        assertTrue(favourites instanceof FavoriteMapActivity);

        page = tapRowNamed(favourites, "Cafe Central");
        // Opened from the favourites list, the page is a FavoriteContactPageActivity; tapping
        // favourite again removes the point, so queryData returns no rows.
        assertTrue(page instanceof FavoriteContactPageActivity);
        assertEquals("Cafe Central", text(shown(page), R.id.contact_page_title));
        tapShown(page, R.id.contact_page_fragment_favorite);
        assertEquals(0, page.queryData().size());
    }

    @Test
    public void userPointIsEditedFromItsPage() {
        MapView map = AppHost.findView(host.current().getWindow().getDecorView(), MapView.class);
        // A long click on the map at 48.2, 16.37 creates a user point, which the favourites list
        // shows by its coordinates to four decimals.
        map.getMap().performMapLongClick(new LatLng(48.2, 16.37));
        new IntentChooser(host.current(), "favorites", "", "");
        BaseContactPageActivity page = tapRowNamed(host.settle(), "48.2000, 16.3700");
        // A user point's page offers the edit item.
        assertNotNull(optionsMenu(page).findItem(R.id.map_action_edit_point));

        Activity editor = host.tapMenuItem(R.id.map_action_edit_point);
        assertTrue(editor instanceof AddUserPointActivity);
        ((EditText) editor.findViewById(R.id.map_add_user_point_name_edittext)).setText("My hotel");
        host.tap(R.id.map_add_user_point_add);
        // Saving the edit hands the result back to the same page instance, whose title then shows
        // the new name.
        assertTrue(host.deliverResults() == page);
        assertEquals("My hotel", text(shown(page), R.id.contact_page_title));
    }

    @Test
    public void routePointOpensAmongTheDaysPoints() {
        // a day of a route with two points, as the route screen stores them
        RouteTable days = new RouteTable(host.app);
        android.content.ContentValues day = new android.content.ContentValues();
        day.put("name", "Day 1");
        day.put("type", "user");
        day.put("app_id", "1400");
        // insert returns the new day's row id, which the points below use as map_id.
        long dayId = days.insert(day);
        days.closeDatabase();
        RoutePointsTable points = new RoutePointsTable(host.app);
        // Each entry gives the name, server_id, latitude and my_order; both points share one
        // longitude.
        for (String[] point : new String[][] {{"Opera House", "5003", "48.2030", "0"}, {"Cafe Central", "5101", "48.2104", "1"}}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("name", point[0]);
            values.put("server_id", point[1]);
            values.put("latitude", point[2]);
            values.put("longitude", "16.37");
            values.put("map_id", dayId);
            values.put("my_order", point[3]);
            points.insert(values);
        }
        points.closeDatabase();

        new IntentChooser(host.current(), "route", "", "Routes");
        // The first row of the route list opens the day, whose list holds its points, past any tip
        // shown along the way.
        host.tapRow(backFromTip().getWindow().getDecorView(), 0);
        ListView list = AppHost.findView(backFromTip().getWindow().getDecorView(), ListView.class);
        BaseContactPageActivity page = null;
        // each of the day's points opens among both, on its own page
        for (String name : new String[] {"Opera House", "Cafe Central"}) {
            if (page != null) {
                // The previous page is finished so that the next one opened is the page on top.
                page.finish();
            }
            // Counts from the end of the list: Opera House is the second-to-last row and Cafe
            // Central the last, whatever rows come above them.
            int row = list.getAdapter().getCount() - (name.equals("Opera House") ? 2 : 1);
            // Clicks the row's order view, not the row itself; the row is built through the
            // adapter.
            list.getAdapter().getView(row, null, list).findViewById(R.id.route_day_order_main).performClick();
            page = (BaseContactPageActivity) backFromTip();
            // Each page opened this way holds both of the day's points.
            assertEquals(2, page.items.length);
            assertEquals(name, text(shown(page), R.id.contact_page_title));
        }
        // A route point's page offers no edit item.
        assertNull(optionsMenu(page).findItem(R.id.map_action_edit_point));

        // "contact" rows open the contact list screen
        new IntentChooser(page, "contact", "", "Contacts");
        // The "contact" key opens ContactActivity, which has a loader view; its show-map item
        // leads to MapActivity.
        assertTrue(host.settle() instanceof ContactActivity);
        assertFalse(host.current().findViewById(R.id.contactlist_loader) == null);
        assertTrue(host.tapMenuItem(R.id.map_action_show_map) instanceof com.beldario.appid1400.map_module.MapActivity);
    }
}
