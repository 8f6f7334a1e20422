/*
 * Shows the purchase offer for the premium item as soon as it opens and records a "loads"
 * analytics event. Purchase results with request code 1001 are passed on to BillingHelper.
 * onCreate builds the helper, which binds the billing service, then schedules an owned-purchase
 * check for one second later and shows the buy dialog. onDestroy unbinds only when the service
 * actually connected.
 */
package com.beldario.appid1400.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.helper.MyPreferencesManager;

public class BillingActivity extends Activity {

    private final String tag = "BillingActivity";


    private EasyTracker tracker;
    private MyPreferencesManager preferences;

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1001 is the request code that BillingHelper.startPurchase gives to
        // startIntentSenderForResult, so only purchase-screen results reach the helper.
        if (requestCode == 1001) {
            billingHelper.handlePurchaseResult(resultCode, data);
        }
    }

    BillingHelper billingHelper;
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(this);
        preferences = new MyPreferencesManager(this);


        tracker.send(MapBuilder.createEvent("billing activity", "loads", "loads", null).build());


        // Passing true makes closing any of the helper's dialogs finish this activity.
        billingHelper = new BillingHelper(this,true);
        billingHelper.queryAfterDelay();
        billingHelper.showPurchaseDialog();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // service is non-null only between onServiceConnected and onServiceDisconnected, so
        // unbinding is skipped when no connection was made.
        if (billingHelper.service != null) {
            unbindService(billingHelper.serviceConnection);
        }
    }


}
