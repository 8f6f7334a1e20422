/*
 * Tests the password start and the home screen against the replacement server. Each test goes
 * through enterPassword, which starts the server unless the test started its own, runs the install
 * flow from MainStart, then enters a password on SecurityStartActivity. It returns whatever screen
 * the tap leads to. One AppHost per test instance holds the app's state, and tearDown stops the
 * server the test used. Assertions read visible texts in tree order, intent extras and the
 * requests the server recorded.
 */
package com.beldario.appid1400;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.map_module.MapActivity;
import com.beldario.appid1400.map_module.SearchActivity;
import com.beldario.appid1400.start.MainStart;
import com.beldario.appid1400.start.SecurityStartActivity;
import com.beldario.appid1400.text_module.StaticPageActivity;
import com.beldario.appid1400.weather.WeatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;

import java.util.List;

/** The home screen with its weather widget, and the password start. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Started by enterPassword, or by the test itself when it must change the server's data first.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app installed by its start flow, then the password screen with this password entered. */
    Activity enterPassword(String password) throws Exception {
        // Keeps a server the test has already set up, such as one with a changed latitude_center.
        if (server == null) {
            server = AppHost.startServer();
        }
        host.launch(MainStart.class);
        // Up to three more settles, each capped at a minute, while waiting for the flow to reach
        // NotificationSettingsActivity. The loop ends without failing if it never does.
        for (int i = 0; i < 3 && host.find(NotificationSettingsActivity.class) == null; i++) {
            host.settle(); // a slow machine: the start flow is still at work
        }
        // Whatever screen the start flow rests on is finished before the password screen is
        // launched.
        host.current().finish();
        Activity security = host.launch(SecurityStartActivity.class);
        ((EditText) security.findViewById(R.id.security_start_editText)).setText(password);
        // MainActivity is on top when the password is accepted, SecurityStartActivity when it is
        // refused.
        return host.tap(R.id.security_start_button);
    }

    /** The right password opens the home screen: banner, main_menu rows in order, social row, search. */
    @Test
    public void rightPasswordOpensHomeScreenWithMenuRows() throws Exception {
        Activity main = enterPassword("5555");
        assertTrue(main instanceof MainActivity);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.contains("Photo: City guide team"));
        int sights = texts.indexOf("Sights");
        // The six texts from Sights on must be contiguous in tree order; each row's arrow is its
        // own entry.
        assertEquals(List.of("Sights", "›", "Restaurants", "›", "Your places", "Favourites"), texts.subList(sights, sights + 6));
        // Second-to-last text of the whole tree, so the social row must sit near its end.
        assertEquals("Facebook", texts.get(texts.size() - 2));
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.map_action_search));

        // a row opens its screen with the row's url and title, the title shown in the bar
        Activity page = host.tapText("About the city");
        assertTrue(page instanceof StaticPageActivity);
        assertEquals("http://guideapp.example/api/page/1", page.getIntent().getStringExtra("url"));
        assertEquals("About the city", page.getActionBar().getTitle());

        page.finish();
        // Installed before the tap, so the app's view intent resolves and is recorded in
        // externalIntents.
        host.installViewer("https");
        host.tapText("Facebook");
        assertEquals("https://facebook.example/page", host.externalIntents.get(host.externalIntents.size() - 1).getDataString());
        host.tapMenuItem(R.id.map_action_search);
        // Uses find rather than current, because tip screens may lie on top of the map.
        MapActivity search = host.find(MapActivity.class);
        assertTrue(search.getIntent().getBooleanExtra("isNeedShowSearch", false));
        // and "back to main menu" from the search screen, past the first visit's map and search tips
        host.tap(R.id.tip_three_tab_button);
        host.tap(R.id.tip_three_tab_button);
        assertTrue(host.current() instanceof SearchActivity);
        // Home from the search screen must bring MainActivity back to the top.
        assertTrue(host.tapMenuItem(android.R.id.home) instanceof MainActivity);
    }

    /** A wrong password stays on the password screen with the error dialog. */
    @Test
    public void wrongPasswordShowsError() throws Exception {
        Activity screen = enterPassword("1234");
        assertTrue(screen instanceof SecurityStartActivity);
        assertEquals(host.app.getString(R.string.security_start_error_enter),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The widget shows the replacement server's weather at the guide's centre; its tap the five days. */
    @Test
    public void weatherWidgetShowsTodayAndOpensFiveDays() throws Exception {
        Activity main = enterPassword("5555");
        // Matched exactly, so the parameter order and the coordinate formatting must be exactly
        // these.
        assertTrue(server.requests().contains("GET api.worldweatheronline.com/free/v2/weather.ashx"
                + "?key=YOUR_API_KEY&q=48.2082,16.3738&num_of_days=7&tp=12&format=json"));
        // 14 °C gives 14 × 9/5 + 32 = 57.2, shown as 57.
        assertTrue(AppHost.visibleTexts(main).contains("14°C | 57°F"));

        Activity weather = host.tap(R.id.main_weather_forecast);
        assertTrue(weather instanceof WeatherActivity);
        Intent intent = weather.getIntent();
        // The five days reach WeatherActivity as parallel string arrays of maxima and minima,
        // matching the five rows checked below.
        assertArrayEquals(new String[]{"17", "19", "21", "16", "12"}, intent.getStringArrayExtra("maxTemps"));
        assertArrayEquals(new String[]{"8", "9", "11", "7", "4"}, intent.getStringArrayExtra("minTemps"));
        assertEquals(5, ((ListView) weather.findViewById(R.id.listView)).getAdapter().getCount());
        // 21 × 9/5 + 32 = 69.8 is shown as 69, so the conversion drops the fraction rather than
        // rounding.
        assertTrue(AppHost.visibleTexts(weather).contains("21°C | 69°F"));
    }

    /** With no weather for the guide's centre the widget stays hidden and the screen still loads. */
    @Test
    public void noWeatherForThePlaceLeavesWidgetHidden() throws Exception {
        // Started here so latitude_center can be changed before enterPassword runs the start flow.
        server = AppHost.startServer();
        server.put("latitude_center", "10.5");
        Activity main = enterPassword("5555");
        assertTrue(main instanceof MainActivity);
        // GONE rather than INVISIBLE, so the widget takes no space.
        assertEquals(View.GONE, main.findViewById(R.id.main_weather_forecast).getVisibility());
        assertFalse(AppHost.visibleTexts(main).contains("14°C | 57°F"));
    }
}
