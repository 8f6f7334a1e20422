/*
 * Follows the same flow as the corner tip screen, but for two tab tips, SEARCH and MAP. The
 * "tip_key" extra picks the text, and the button saves 1 under that tip's preference key before
 * closing.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1400.R;

public class TipTabActivity extends Activity {


    /**
     * Numbering starts at 1, so both 0 and the -1 default fall outside the switch and show an
     * empty text.
     */
    public static final int SEARCH = 1;
    public static final int MAP = 2;

    private String getTipText(int whatTip) {
        String text = "";
        switch (whatTip) {
            case SEARCH:
                text = getString(R.string.tip_search);
                break;
            case MAP:
                text = getString(R.string.tip_map);
                break;
        }
        return text;
    }

    MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_three_tab);

        final int tipKey = getIntent().getIntExtra("tip_key", -1);


        TextView tipText = (TextView) findViewById(R.id.tip_three_tab_text);
        tipText.setText(getTipText(tipKey));


        myPreferencesManager = new MyPreferencesManager(this);

        Button button = (Button) findViewById(R.id.tip_three_tab_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tip has its own preference name. Any other key skips saving but still
                // finishes the activity.
                if (tipKey == MAP)
                    myPreferencesManager.saveIntPreferences("tip_tab_key_map", 1);
                if (tipKey == SEARCH)
                    myPreferencesManager.saveIntPreferences("tip_tab_key_search", 1);

                TipTabActivity.this.finish();
            }
        });

    }
}
