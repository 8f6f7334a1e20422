/*
 * A Robolectric test walks from MainActivity to three screens twice. On the first visit it expects
 * a tip activity on top of each one, and on the second visit none. confirmTip checks the tip on
 * top and taps its button, which uncovers the screen beneath it.
 */
package com.beldario.appid1400.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1400.map_module.route.RouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three tip screens, each shown on its screen's first visit and remembered once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    final AppHost host = new AppHost();

    /** Asserts the tip on top with its text, confirms it, and returns the screen below it. */
    Activity confirmTip(Class<? extends Activity> tip, int textId, int buttonId, int text) {
        Activity top = host.current();
        assertTrue(String.valueOf(top), tip.isInstance(top));
        assertEquals(host.app.getString(text), ((TextView) top.findViewById(textId)).getText().toString());
        return host.tap(buttonId);
    }

    /** From the main menu: the routes tip, the map tab tip, the contact page tip; on the second visit none of them. */
    @Test
    public void eachTipShowsOnceAndIsRemembered() {
        // The database is copied from the app's assets first, so the menu entries the test taps by
        // text exist.
        new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
        MainActivity main = (MainActivity) host.launch(MainActivity.class);
        // The second pass runs the same taps without confirming any tip, which proves the
        // confirmations were remembered.
        for (int visit = 1; visit <= 2; visit++) {
            host.tapText("Routes");
            if (visit == 1) {
                confirmTip(TipRightCornerActivity.class, R.id.tip_right_coner_text, R.id.tip_right_coner_button, R.string.generate_new_route);
            }
            assertTrue(host.current() instanceof RouteActivity);
            // Finishing the routes screen brings the menu back for the next tap.
            host.current().finish();

            host.tapText("Sights");
            if (visit == 1) {
                confirmTip(TipTabActivity.class, R.id.tip_three_tab_text, R.id.tip_three_tab_button, R.string.tip_map);
            }
            // The list tab is opened, then its first row, to reach a contact page.
            host.tap(R.id.map_activity_tab_list);
            host.tapRow(host.current().getWindow().getDecorView(), 0);
            if (visit == 1) {
                confirmTip(TipLeftRightActivity.class, R.id.tip_left_right_text, R.id.tip_left_right_button, R.string.tip_contact_page);
            }
            assertTrue(String.valueOf(host.current()), host.current() instanceof NormalContactPageActivity);
            // Every activity above the main menu is finished, so the second visit starts from the
            // menu, and settle lets the finishes take effect.
            for (Activity above : host.activities.subList(host.activities.indexOf(main) + 1, host.activities.size())) {
                above.finish();
            }
            host.settle();
        }
    }
}
