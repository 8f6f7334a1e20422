/*
 * Walks one scripted first run. It gives the device a location at the coordinates the weather
 * request uses, launches MainStart and steps past the screens a first run may show. It then opens
 * the easy map's category dialog, picks its first row, and saves every activity started so far
 * plus the list tab. The server is stopped in finally so port 80 is freed even when a step fails.
 */
package com.beldario.appid1400;

import android.app.Activity;

import com.beldario.appid1400.helper.TipTabActivity;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.start.MainStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import guide.server.GuideServer;

/**
 * The start command (README): runs the app under Robolectric against the replacement server,
 * from the launcher to the screen it rests on, printing each screen's texts and saving it as a
 * PNG under target/screens. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        GuideServer server = AppHost.startServer();
        try {
            AppHost host = new AppHost();
            // Set before launch, so the location is already there when the start flow runs.
            host.locationFix(48.2082, 16.3738);
            host.launch(MainStart.class);
            // Each optional screen is handled only when it is the one on top.
            if (host.current() instanceof NotificationSettingsActivity) {
                // the first run asks for the promotions wanted; the user goes on
                host.tap(R.id.invitation_next_button);
            }
            if (host.current() instanceof TipTabActivity) {
                host.tap(R.id.tip_three_tab_button);
            }
            // the easy map: the user picks the first category from its categories button
            host.tap(R.id.easy_map_categories_button);
            // The dialog's own window is searched, since its list is not part of the activity's
            // view tree.
            host.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), 0);
            // Includes finished activities, which remain in host.activities.
            for (Activity activity : host.activities) {
                host.show(activity);
            }
            // and looks at the category's points in the list
            host.show(host.tap(R.id.map_activity_tab_list));
        } finally {
            server.stop();
        }
    }
}
