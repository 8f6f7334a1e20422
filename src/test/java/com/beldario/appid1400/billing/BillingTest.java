/*
 * Tests the purchase flow and the unpaid notice with InAppBillingStandIn answering the app's
 * billing calls: a purchase comes back refused, and an item counts as owned only after
 * setOwnedForTest. Outcomes are read from the latest alert dialog's message and from
 * offline_map_access in the app's preferences. tearDown resets the billing state so the tests stay
 * independent.
 */
package com.beldario.appid1400.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingStandIn;
import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.NoMoneyActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Premium through the billing stand-in, which answers unpaid; the unpaid-account notice. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        InAppBillingStandIn.resetForTest();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Read back through the app's own preferences class; the tests expect 0 without a purchase and
     * 1 once owned access is recognised.
     */
    int offlineMapAccess() {
        return new MyPreferencesManager(host.app).loadIntPreferences("offline_map_access");
    }

    /** The drawer's last row opens the purchase dialog; the store refuses the purchase and nothing is unlocked. */
    @Test
    public void drawerPremiumRowOffersPurchaseThatStaysUnpaid() {
        // The sample database is put in place directly instead of through the start flow, and no
        // server is started.
        new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
        Activity main = host.launch(MainActivity.class);
        host.tapMenuItem(android.R.id.home);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The last row by adapter count. tapRow takes the first visible ListView under the window,
        // which must be the drawer.
        Activity billing = host.tapRow(main.getWindow().getDecorView(), drawer.getAdapter().getCount() - 1);
        assertTrue(billing instanceof BillingActivity);

        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(offer).startsWith(host.app.getString(R.string.but_premium_you_will_get)));
        // The click runs directly on the dialog button; settle then lets the billing answer come
        // back.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing error!", message(refused));
        // Nothing is stored after the refusal.
        assertEquals(0, offlineMapAccess());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Dismissing the error finishes BillingActivity.
        assertTrue(billing.isFinishing());
    }

    /** An item the store lists as owned (the test's own call) is recognised: access stored, "already premium". */
    @Test
    public void ownedPremiumIsRecognised() {
        // Registered before launch so that the billing screen's check on start finds the item.
        InAppBillingStandIn.setOwnedForTest("offline_map_access1400", "{\"productId\":\"offline_map_access1400\"}", "");
        host.launch(BillingActivity.class);
        // Access is stored by the launch alone, before any dialog button is pressed.
        assertEquals(1, offlineMapAccess());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.you_already_premium), message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** The unpaid-account notice on the guide's colour; its button closes it. */
    @Test
    public void noMoneyNoticeCloses() {
        // Stored before launch; the notice's root background must carry exactly this colour.
        new ColorsManager(host.app).setTitleColor(0xFFB71C1C);
        Activity notice = host.launch(NoMoneyActivity.class);
        assertTrue(AppHost.visibleTexts(notice).contains("This guide is temporarily unavailable."));
        assertEquals(0xFFB71C1C, ((ColorDrawable) notice.findViewById(R.id.nomoney_main).getBackground()).getColor());
        host.tap(R.id.nomoney_closeapp);
        // The close button finishes this activity, as isFinishing shows.
        assertTrue(notice.isFinishing());
    }
}
