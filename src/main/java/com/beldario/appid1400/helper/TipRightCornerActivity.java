/*
 * Shows one of three tips chosen by the int extra "tip_key" and fills the text from a string
 * resource. On a button press it saves 1 under that tip's own preference key and closes. The three
 * public constants serve both as the accepted extra values and as the switch cases in getTipText,
 * so a caller must pass one of them.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1400.R;

public class TipRightCornerActivity extends Activity {

    public static final int GENERATE_NEW_ROUTE = 0;
    public static final int ADD_POINT_FROM_FAVORITE = 1;
    public static final int SHOW_LINES_BTW_POINTS = 2;

    /**
     * Maps a tip constant to its string resource. Any other value, including the -1 default for a
     * missing extra, yields an empty string, so the screen shows no text instead of failing.
     */
    private String getTipText(int whatTip) {
        String text = "";
        switch (whatTip) {
            case GENERATE_NEW_ROUTE:
                text = getString(R.string.generate_new_route);
                break;
            case ADD_POINT_FROM_FAVORITE:
                text = getString(R.string.add_point_from_favorite);
                break;
            case SHOW_LINES_BTW_POINTS:
                text = getString(R.string.show_route_between_points);
                break;
        }
        return text;
    }

    MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_right_coner);

        // Declared final so the click listener below can read it.
        final int tipKey = getIntent().getIntExtra("tip_key", -1);


        TextView tipText = (TextView) findViewById(R.id.tip_right_coner_text);
        tipText.setText(getTipText(tipKey));


        myPreferencesManager = new MyPreferencesManager(this);

        Button button = (Button) findViewById(R.id.tip_right_coner_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tip that was shown is marked. An unknown key saves nothing but still
                // closes the screen.
                if (tipKey == GENERATE_NEW_ROUTE)
                    myPreferencesManager.saveIntPreferences("tip_routes_key_generate", 1);
                if (tipKey == ADD_POINT_FROM_FAVORITE)
                    myPreferencesManager.saveIntPreferences("tip_routes_key_add_point", 1);
                if (tipKey == SHOW_LINES_BTW_POINTS)
                    myPreferencesManager.saveIntPreferences("tip_routes_draw_offline", 1);

                TipRightCornerActivity.this.finish();
            }
        });

    }
}
