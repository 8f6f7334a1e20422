/*
 * Shows a one-screen tip chosen by the "tip_key" intent extra and closes when its button is
 * pressed. For the contact page tip, the button press also stores "tip_contact_page" as 1 in
 * preferences.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1400.R;

public class TipLeftRightActivity extends Activity {
    public static final int CONTACT_PAGE = 0;
    MyPreferencesManager myPreferencesManager;

    /**
     * Key 0 gives the contact page tip and key 1 the map tip. Any other key, including -1 when the
     * extra is missing, gives an empty text.
     */
    private String getTipText (int key) {
        String tipText;
        switch (key) {
            case CONTACT_PAGE:
                tipText = getString(R.string.tip_contact_page);
                break;
            case 1:
                tipText = getString(R.string.tip_map);
                break;
            default:
                tipText = "";
                break;
        }

        return tipText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tip_left_right);

        final int key = getIntent().getIntExtra("tip_key", -1);
        ((TextView)findViewById(R.id.tip_left_right_text)).setText(getTipText(key));
        myPreferencesManager = new MyPreferencesManager(this);

        ((Button)findViewById(R.id.tip_left_right_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the contact page tip records that it was seen. Every other key just closes
                // the screen.
                switch (key) {
                    case CONTACT_PAGE:
                        myPreferencesManager.saveIntPreferences("tip_contact_page", 1);
                        break;
                }

                finish();
            }
        });
    }
}
