/*
 * Shows a full-screen notice from the nomoney layout, with its background in ColorsManager's title
 * colour, and a single button that closes the screen.
 */
package com.beldario.appid1400;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beldario.appid1400.helper.ColorsManager;

public class NoMoneyActivity extends Activity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.nomoney);
        
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.nomoney_main);
        rl.setBackgroundColor(new ColorsManager(NoMoneyActivity.this).getTitleColor());
        
        Button closeapp = (Button)findViewById(R.id.nomoney_closeapp);
        closeapp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// finish ends only this activity.
				finish();
			}
		});
        
	}
}
