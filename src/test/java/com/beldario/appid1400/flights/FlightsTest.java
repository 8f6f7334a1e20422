/*
 * Robolectric tests drive the flight search screens against a GuideServer started for each test.
 * setUp starts the server and registers JsonSpiceService with the host. It then copies the
 * server's database into the app's database path before any screen opens, and tearDown stops the
 * server. pickDate sets a date relative to today through the calendar dialog, and search taps the
 * generate button and returns the message of the alert it raised, or null. The tests read offers
 * from FlightsResultActivity's adapter, count the IP lookups the server recorded, and call
 * NumericMapComparator directly to check its order.
 */
package com.beldario.appid1400.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Spinner;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.network.JsonSpiceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The flight search form, the signed search request and the results list. */
@RunWith(RobolectricTestRunner.class)
public class FlightsTest {

    /**
     * A new server is started for every test and stopped after it, so its request log and routes
     * never carry over between tests.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        host.bindable(JsonSpiceService.class);
        // the guide's database is installed
        File installed = host.app.getDatabasePath("main1400.sqlite");
        // The parent directory must exist first, because Files.copy does not create missing
        // directories. Without REPLACE_EXISTING the copy also throws if the file is already there,
        // so this relies on each test starting without it.
        installed.getParentFile().mkdirs();
        Files.copy(server.databaseFile().toPath(), installed.toPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A Calendar at the current moment, moved by whole days. add rolls over month and year, so 4
     * days after the 30th of a 31-day month is the 3rd of the next month, and negative values go
     * back in time.
     */
    Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /**
     * Opens the date dialog for the given button, sets the calendar to the chosen day and confirms
     * it. The latest alert dialog must be the one this tap opened, so nothing else may show a
     * dialog between the tap and the lookup.
     */
    void pickDate(int buttonId, int fromToday) {
        host.tap(buttonId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CalendarView) dialog.findViewById(R.id.calendar)).setDate(day(fromToday).getTimeInMillis());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Clears the record of earlier dialogs so that an alert left from a previous search cannot be
     * read as this one's answer. A null result means the tap raised no alert, not that the search
     * went through.
     */
    String search() {
        ShadowAlertDialog.reset();
        host.tap(R.id.flights_generate_route);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    /** From the menu row: cities from the database, today and a return date, then the results, cheapest first. */
    @Test
    public void roundTripSearchShowsTheResults() {
        host.launch(MainActivity.class);
        host.tapText("Flights");
        host.tap(R.id.flights_start_point);
        // Row index 3 of the city list opened by the start point button becomes the departure
        // city, and row 0 of the next list becomes the destination.
        host.tapRow(host.current().getWindow().getDecorView(), 3);
        host.deliverResults();
        host.tap(R.id.flights_end_point);
        host.tapRow(host.current().getWindow().getDecorView(), 0);
        host.deliverResults();
        pickDate(R.id.flights_dates_departure_button, 0);
        pickDate(R.id.flights_dates_return_button, 4);
        // No alert means the form accepted both cities and a return date four days after today's
        // departure.
        assertEquals(null, search());

        assertTrue(host.current() instanceof FlightsResultActivity);
        List<String> texts = AppHost.visibleTexts(host.current());
        // Today's date as the result rows show it: day of month, a space, then the short month
        // name in the default locale, for example "7 Mar".
        String today = day(0).get(Calendar.DAY_OF_MONTH) + " "
                + day(0).getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        // The first nine visible texts belong to the first offer: carriers, total price, label,
        // date, departure time, airport, duration, arrival time and arrival airport.
        assertEquals(Arrays.asList("Austrian Airlines, Lufthansa", "213.5 EUR", "Price", today, "06:00",
                "Vienna International", "1:00", "07:00", "Munich"), texts.subList(0, 9));
        assertTrue(texts.contains("Berlin Schoenefeld"));
        List<String> prices = new ArrayList<>();
        // adapter.results holds the offers in display order, so reading the price key gives the
        // order the user sees.
        for (HashMap<String, String> offer : ((FlightsResultActivity) host.current()).adapter.results) {
            prices.add(offer.get("price"));
        }
        // 213.5 before 244 shows the offers are sorted cheapest first.
        assertEquals(Arrays.asList("213.5", "244"), prices);
        assertTrue(server.requests().contains("POST api.flights.example/v1/flight_search"));
    }

    /** The form's checks answered by their dialogs; a refused search brings the form back; one way in business. */
    @Test
    public void formChecksThenOneWayBusinessSearch() {
        // Start and end city codes and a departure three days ahead are stored before launch, so
        // the form opens filled in except for the return date.
        MyPreferencesManager preferences = new MyPreferencesManager(host.app);
        preferences.saveStringPreferences("flights_search_start_city_code", "VIE");
        preferences.saveStringPreferences("flights_search_end_city_code", "BER");
        preferences.saveStringPreferences("flights_search_start_date",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day(3).getTime()));
        host.launch(new Intent(host.app, FlightsSearchActivity.class));

        // With no return date, the first check refuses the search and names the missing field.
        assertEquals("\"Return date\" - this field is required", search());
        pickDate(R.id.flights_dates_return_button, 1);
        // A return one day after today comes before the departure three days ahead, so the dates
        // are refused.
        assertEquals("Invalid date!", search());
        // Yesterday as departure is refused too, and still after the checkbox is tapped.
        pickDate(R.id.flights_dates_departure_button, -1);
        host.tap(R.id.flights_checkBox);
        assertEquals("Invalid date!", search());

        // Departure moves back to three days ahead, so the dates pass. With the adult spinner at
        // position 0 no alert appears, yet the search is refused: the search screen stays on top
        // and its generate button is visible again.
        pickDate(R.id.flights_dates_departure_button, 3);
        ((Spinner) host.current().findViewById(R.id.flights_spinner_adult)).setSelection(0);
        assertEquals(null, search());
        assertTrue(host.current() instanceof FlightsSearchActivity);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.flights_generate_route).getVisibility());

        ((Spinner) host.current().findViewById(R.id.flights_spinner_adult)).setSelection(2);
        ((Spinner) host.current().findViewById(R.id.flights_spinner_type)).setSelection(1);
        // Position 2 of the adult spinner and position 1 of the type spinner give a search the
        // form accepts, and the results screen opens.
        search();
        List<String> texts = AppHost.visibleTexts(host.current());
        assertEquals(Arrays.asList("Austrian Airlines", "820 EUR", "Price"), texts.subList(0, 3));
        // 18:40 present and 09:00 absent check that the list holds this search's offer and none of
        // the round trip's.
        assertTrue(texts.contains("18:40") && !texts.contains("09:00"));
    }

    /**
     * Sleeps in real time so the app's retry timers can fire, then settles and counts the lookup
     * GETs the server recorded. The count covers everything since setUp, so two calls compare
     * totals, not increments.
     */
    long ipLookupsAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        host.settle();
        return server.requests().stream().filter(request -> request.startsWith("GET api.ipify.org")).count();
    }

    /** With the IP lookup down its retries come to an end and the waiting search gets the form back; so does a check after it. */
    @Test
    public void failingIpLookupStopsRetrying() throws Exception {
        // Every IP lookup now gets a 503 with an empty body.
        server.route("api.ipify.org/", exchange -> GuideServer.send(exchange, 503, "text/plain", new byte[0]));
        host.launch(new Intent(host.app, FlightsSearchActivity.class));
        host.tap(R.id.flights_generate_route);
        // The count after 8 seconds must equal the count 5 seconds later, which proves the retries
        // stopped within the first 8 seconds.
        long asked = ipLookupsAfter(8000);
        assertEquals(asked, ipLookupsAfter(5000));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.flights_generate_route).getVisibility());

        // With the lookup answering again, the next search stops at the form's first check,
        // because neither city was ever chosen.
        server.route("api.ipify.org/", exchange -> GuideServer.sendJson(exchange, 200, Collections.singletonMap("ip", "192.0.2.7")));
        assertEquals("\"From\" - this field is required", search());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.flights_generate_route).getVisibility());
    }

    /** A lookup answered with what isn't JSON spends its retries as a failed one does: the waiting search gets the form back. */
    @Test
    public void unreadableIpLookupStopsRetrying() throws Exception {
        // The lookup answers 200 but with an HTML body, which cannot be read as JSON.
        server.route("api.ipify.org/", exchange -> GuideServer.send(exchange, 200, "text/html", "<html>busy</html>".getBytes()));
        host.launch(new Intent(host.app, FlightsSearchActivity.class));
        host.tap(R.id.flights_generate_route);
        // Only the wait matters here; the count is not checked.
        ipLookupsAfter(5000);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.flights_generate_route).getVisibility());
    }

    /** Results sort by price: a comma decimal is a decimal, empty is 0, anything else goes last. */
    @Test
    public void resultsSortByNumber() {
        List<HashMap<String, String>> offers = new ArrayList<>();
        // The prices cover plain text, two integers, a decimal written with a comma and an empty
        // string.
        for (String price : new String[]{"abc", "20", "1,5", "", "3"}) {
            HashMap<String, String> offer = new HashMap<>();
            offer.put("price", price);
            offers.add(offer);
        }
        // With key "price", "" counts as 0, "1,5" as 1.5, and "3" before "20" is numeric order
        // (text order would put "20" first). "abc" is not a number and goes last.
        Collections.sort(offers, new NumericMapComparator(null, "price"));
        List<String> sorted = new ArrayList<>();
        for (HashMap<String, String> offer : offers) {
            sorted.add(offer.get("price"));
        }
        assertEquals(Arrays.asList("", "1,5", "3", "20", "abc"), sorted);
    }
}
