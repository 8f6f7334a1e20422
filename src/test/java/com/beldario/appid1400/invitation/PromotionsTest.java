/*
 * Robolectric tests follow promotions from the alarm to the contact page. firstRun starts
 * GuideServer, sets a location fix and launches MainStart to reach the notification screen.
 * alarmGoesOff sends the PendingIntent of the next scheduled alarm, as the system would at that
 * time. The tests read the stored promotions from InvitationTable and the posted notifications
 * from the shadow NotificationManager. The presence of REQUEST in the server's log tells whether a
 * fetch happened.
 */
package com.beldario.appid1400.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.InvitationTable;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1400.start.MainStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import guide.server.GuideServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    /**
     * The exact request line the server records for a promotions fetch in English for app 1400.
     */
    static final String REQUEST = "GET api.service.example/api.php?action=invitation&lang=en&appId=1400";

    /**
     * Set only by firstRun, which every test calls before tearDown stops it.
     */
    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first run's notification screen. */
    Activity firstRun() throws Exception {
        server = AppHost.startServer();
        // The fix is set before launch, so the list's distances and order are measured from this
        // point.
        host.locationFix(48.2090, 16.3720);
        Activity screen = host.launch(MainStart.class);
        assertTrue(screen instanceof NotificationSettingsActivity);
        return screen;
    }

    /** The host's part at the alarm's time: it sends the alarm's broadcast; then the app runs on. */
    void alarmGoesOff(Context scheduler) throws Exception {
        // operation is the alarm's PendingIntent; sending it delivers the broadcast, and settle
        // lets the receiver and service run.
        shadowOf((AlarmManager) scheduler.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        host.settle();
    }

    /** The first run gone on past its notification screen and tip, then the alarm gone off. */
    void alarmAfterFirstRun() throws Exception {
        Activity screen = firstRun();
        host.tap(R.id.invitation_next_button);
        // Dismisses the tip that follows the notification screen, before the alarm goes off.
        host.tap(R.id.tip_three_tab_button);
        alarmGoesOff(screen);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    List<String> storedNames() {
        InvitationTable table = new InvitationTable(host.app);
        // Only the name column is selected. valueAt walks the rows by index in key order, whatever
        // keys select gave them.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name"});
        // The table is closed right after reading, before the app touches it again.
        table.closeDatabase();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            names.add(rows.valueAt(i).get("name"));
        }
        return names;
    }

    /**
     * The alarm reaches AlarmReceiver, which sets the next one and starts InvitationService; it
     * fetches the promotions over TLS, stores them and notifies; the notification opens the
     * promotions, nearest first, and a row opens its contact page.
     */
    @Test
    public void alarmFetchesPromotionsNotifiesAndTheirListOpensAContactPage() throws Exception {
        alarmAfterFirstRun();
        // AlarmReceiver has already scheduled the next alarm.
        assertNotNull(shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(server.requests().contains(REQUEST));
        // All five promotions the server returns are stored, with every category on.
        assertEquals(5, storedNames().size());
        Notification notification = notifications().get(0);
        assertEquals(host.app.getString(R.string.new_promotion), shadowOf(notification).getContentTitle().toString());

        // Sending the content intent acts as the user's tap on the notification.
        notification.contentIntent.send();
        assertTrue(host.settle() instanceof InvitationMapActivity);
        List<String> rows = AppHost.visibleTexts(host.tap(R.id.map_activity_tab_list));
        // Old Town Hall is listed before Cafe Central, which is before Opera House: nearest to the
        // fix first.
        assertTrue(rows.indexOf("Old Town Hall") >= 0);
        assertTrue(rows.indexOf("Old Town Hall") < rows.indexOf("Cafe Central"));
        assertTrue(rows.indexOf("Cafe Central") < rows.indexOf("Opera House"));
        host.tapRow(host.current().getWindow().getDecorView(), 0);
        // Row 0, the nearest promotion, opens the contact page with its server id.
        assertEquals("5001", host.find(NormalContactPageActivity.class).getIntent().getStringExtra("server_id"));
    }

    /**
     * With the switch off nothing is fetched; on again (from Settings), only the chosen categories
     * are stored and named in the notification.
     */
    @Test
    public void theSwitchAndTheCategoriesDecideWhatIsFetchedAndStored() throws Exception {
        Activity screen = firstRun();
        // The switch is turned off before Next, so the alarm must not fetch.
        AppHost.findView(screen.getWindow().getDecorView(), Switch.class).setChecked(false);
        host.tap(R.id.invitation_next_button);
        host.tap(R.id.tip_three_tab_button);
        alarmGoesOff(screen);
        // No fetch request reached the server.
        assertFalse(server.requests().contains(REQUEST));

        new IntentChooser(host.current(), "settings", "", "Settings");
        host.settle();
        Activity again = host.tap(R.id.settings_notifications);
        // The switch is back on, and the events and food categories are unchecked.
        AppHost.findView(again.getWindow().getDecorView(), Switch.class).setChecked(true);
        ((CheckBox) again.findViewById(R.id.invitation_events)).setChecked(false);
        ((CheckBox) again.findViewById(R.id.invitation_food)).setChecked(false);
        host.tap(R.id.invitation_next_button);
        alarmGoesOff(again);
        // Only the promotions in the still-chosen categories are stored.
        assertEquals(List.of("Old Town Hall", "Hotel Ring"), storedNames());
        // The text names each chosen category followed by a space, trailing space included.
        assertEquals(host.app.getString(R.string.tourism_in_the_city) + " " + host.app.getString(R.string.beauty_and_healthy) + " ",
                shadowOf(notifications().get(0)).getContentText().toString());
    }

    /** As an IntentService's must, the work has stored the promotions and notified by the time it returns. */
    @Test
    public void theServiceHasStoredAndNotifiedWhenItsWorkReturns() throws Exception {
        firstRun();
        host.tap(R.id.invitation_next_button);
        Intent intent = new Intent(host.app, InvitationService.class);
        // create runs the service's setup, and onHandleIntent is then called on the test thread,
        // so its results must be in place when it returns.
        InvitationService service = Robolectric.buildIntentService(InvitationService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
        assertEquals(5, storedNames().size());
        // One fetch gives exactly one notification.
        assertEquals(1, notifications().size());
    }

    /** A row the list reuses for the promotion right where the user stands shows no distance of the row before. */
    @Test
    public void aReusedRowKeepsNoDistanceOfItsFormerPromotion() throws Exception {
        alarmAfterFirstRun();
        // The fix is at Old Town Hall's coordinates, so its distance is zero.
        host.locationFix(48.2105f, 16.3705f); // at the Old Town Hall
        notifications().get(0).contentIntent.send();
        InvitationMapActivity map = (InvitationMapActivity) host.settle();
        ListView list = AppHost.findView(host.tap(R.id.map_activity_tab_list).getWindow().getDecorView(), ListView.class);
        // The row for position 1 is built fresh and shows a distance.
        View row = map.adapter.getView(1, null, list);
        TextView distance = row.findViewById(R.id.invitation_adapter_distance);
        assertFalse(distance.getText().toString().isEmpty());
        // The same row view is reused for position 0, Old Town Hall, where the user stands.
        map.adapter.getView(0, row, list);
        assertEquals("Old Town Hall", ((TextView) row.findViewById(R.id.invitation_adapter_name)).getText().toString());
        // The distance text left from position 1 is cleared, not kept.
        assertEquals("", distance.getText().toString());
    }
}
