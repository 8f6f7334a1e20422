/*
 * Lets the user write a review for the object whose id arrives in the "server_id" extra. onCreate
 * builds a send button background that turns gray while pressed and uses the title color
 * otherwise. A tap does something only when both the name and the review text are non-empty. It
 * then logs an analytics event, starts a MyTaskPost with the review fields and at once shows a
 * thank-you dialog. The dialog's OK returns RESULT_OK and closes the screen whether or not the
 * post has finished.
 */
package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyTaskPost;
import com.beldario.appid1400.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AddReviewActivity extends SubActivity {
	EasyTracker tracker;

	
	/**
	 * Starts as "" but is overwritten in onCreate by the extra, which is null when the caller
	 * omits "server_id".
	 */
	String serverId = "";

	public void onReviewStatus(String data) {

	}


	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review);
		super.loadLeftMenu();
		
		tracker = EasyTracker.getInstance(this);

		final EditText nameEditext = (EditText) findViewById(R.id.add_review_name_edittext);
		final EditText reviewEditext = (EditText) findViewById(R.id.add_review_text_edittext);
		TextView sendReviewButton = (TextView) findViewById(R.id.add_review_send_button);

		StateListDrawable states = new StateListDrawable();
		ShapeDrawable grayDrawable = new ShapeDrawable(new RectShape());
		grayDrawable.getPaint().setColor(getResources().getColor(R.color.Gray));

		// A StateListDrawable uses the first state set that matches, and the empty set added later
		// matches everything. The pressed entry must therefore come first, or the gray state would
		// never show.
		states.addState(new int[] { android.R.attr.state_pressed }, grayDrawable);

		ShapeDrawable whiteDrawable = new ShapeDrawable(new RectShape());

		ColorsManager colorsManager = new ColorsManager(this);
		whiteDrawable.getPaint().setColor(colorsManager.getTitleColor());
		states.addState(new int[] {}, whiteDrawable);

		// set the background drawable. check for the android versions
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			sendReviewButton.setBackground(states);
		}
		else {
			sendReviewButton.setBackgroundDrawable(states);
		}
		
		serverId = getIntent().getStringExtra("server_id");

		sendReviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check is for exactly empty text, so a name of only spaces passes; if either
				// field is empty the tap is silently ignored.
				if (!nameEditext.getText().toString().equals("") && !reviewEditext.getText().toString().equals("")) {
					tracker.send(MapBuilder.createEvent("contact page", "review", "send review press", null).build());
					
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("type", "review"));
					nameValuePairs.add(new BasicNameValuePair("name", nameEditext.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("review", reviewEditext.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("server_id", serverId));
					
					
					// A fixed tag string is passed where the other screens pass their TAG.
					new MyTaskPost(AddReviewActivity.this, "add_review_to_object", nameValuePairs, null).execute("http://mt.example/map/api/saveDataFromApp");
					
					
					// The thank-you dialog does not wait for the post, so it appears even if the
					// request later fails.
					AlertDialog.Builder builder = new AlertDialog.Builder(AddReviewActivity.this);
					builder.setMessage(getString(R.string.default_thank_you));
					builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The caller receives RESULT_OK only through this button, not when the
							// screen is left some other way.
							setResult(RESULT_OK);
							finish();
						}

					});
					builder.show();
				}
			}
		});
	}

	@Override
	public void setActionBarTitle() {
	}

}
