/*
 * Closes itself as soon as it is created, so opening it shows nothing on screen.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.os.Bundle;

// empty activity for notifications
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

    }
}
