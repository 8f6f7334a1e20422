/*
 * A Robolectric test runs MainStart against GuideServer, whose first screen is
 * NotificationSettingsActivity. It unchecks one category and taps Next. That saves the choices as
 * boolean preferences, opens EasyMapActivity and schedules an alarm, read back through the shadow
 * AlarmManager. Finally the screen is reopened from Settings to check it shows the saved choice
 * and returns to Settings.
 */
package com.beldario.appid1400.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.Switch;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.preferences.SettingsActivity;
import com.beldario.appid1400.start.MainStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import guide.server.GuideServer;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /**
     * Started inside the test and stopped by tearDown.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The first run shows the categories and the switch; Next saves them, sets the alarm for
     * tomorrow 16:00 (plus at most six minutes) and opens the easy map; from Settings the screen
     * shows the saved choice and returns there.
     */
    @Test
    public void firstRunSavesTheChoiceAndSchedulesTomorrowsAlarmSettingsShowsIt() throws Exception {
        server = AppHost.startServer();
        Activity screen = host.launch(MainStart.class);
        assertTrue(screen instanceof NotificationSettingsActivity);
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.contains("Cars") && texts.contains("Beauty and health"));
        // The switch is found by its type, not by an id.
        assertNotNull(AppHost.findView(screen.getWindow().getDecorView(), Switch.class));

        ((CheckBox) screen.findViewById(R.id.invitation_cars)).setChecked(false);
        host.tap(R.id.invitation_next_button);
        assertNotNull(host.find(EasyMapActivity.class));
        MyPreferencesManager preferences = new MyPreferencesManager(host.app);
        // The unchecked category is saved false, while an untouched category and the switch keep
        // true.
        assertFalse(preferences.loadBooleanPreferences("invitation_cars"));
        assertTrue(preferences.loadBooleanPreferences("invitation_events"));
        assertTrue(preferences.loadBooleanPreferences("invitation_switch"));

        Calendar alarm = Calendar.getInstance();
        // The alarm time comes from the next alarm scheduled with the AlarmManager.
        alarm.setTimeInMillis(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Only the day of the year is compared, so on 31 December tomorrow is day 1, and that is
        // what the alarm must show.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
        // Seconds after 16:00:00 on the alarm's day: 16:04:30 gives 0 + 240 + 30 = 270, which is
        // inside 0 to 360, while 15:59 gives a negative value and fails.
        int secondsAfterFour = (alarm.get(Calendar.HOUR_OF_DAY) - 16) * 3600 + alarm.get(Calendar.MINUTE) * 60
                + alarm.get(Calendar.SECOND);
        assertTrue(secondsAfterFour >= 0 && secondsAfterFour <= 6 * 60);

        // Dismisses the tip shown over the easy map.
        host.tap(R.id.tip_three_tab_button);
        // Building the chooser with "settings" opens the settings screen that the next tap relies
        // on.
        new IntentChooser(host.current(), "settings", "", "Settings");
        host.settle();
        Activity again = host.tap(R.id.settings_notifications);
        assertFalse(((CheckBox) again.findViewById(R.id.invitation_cars)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.invitation_events)).isChecked());
        // Reached from Settings, Next goes back to SettingsActivity instead of the easy map.
        assertTrue(host.tap(R.id.invitation_next_button) instanceof SettingsActivity);
    }
}
