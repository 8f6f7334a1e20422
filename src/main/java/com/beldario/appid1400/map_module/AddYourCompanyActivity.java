/*
 * Registers a company by sending the entered name and email to a contact endpoint. The send button
 * checks the fields in order: any empty field shows the required-fields dialog, an email without
 * '@' shows the invalid-email dialog, and only then does it log an analytics event and call
 * sendContactForm. sendContactForm posts the form with OkHttp inside an AsyncTask. It maps a 2xx
 * reply to true and any IOException or other status to false, then picks the outcome dialog on the
 * UI thread. The success dialog closes the screen on OK; the error dialog leaves the form as it
 * was so the user can try again.
 */
package com.beldario.appid1400.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

public class AddYourCompanyActivity extends SubActivity {
	final String TAG = "AddYourCompanyActivity";
	EditText emailEditText;
	EditText nameEditText;
	
	/**
	 * OK only dismisses the dialog, so the typed name and email stay in place for another attempt.
	 */
	final void showNetworkError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddYourCompanyActivity.this);
		builder.setMessage(getString(R.string.network_error));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}
	
	/**
	 * Closing the screen here is the only exit tied to a successful send.
	 */
	final void showRegisteredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddYourCompanyActivity.this);
		builder.setMessage(getString(R.string.you_are_registered_check_your_email));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		builder.show();
	}
	
	/**
	 * The view text and app id are read on the UI thread and captured as finals, so the background
	 * thread never touches the views.
	 */
	final void sendContactForm() {
		final Settings settings = new Settings();
		final String appId = settings.getAppId(AddYourCompanyActivity.this);
		final String name = nameEditText.getText().toString();
		final String email = emailEditText.getText().toString();
		
		
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				
				Boolean success = false;
				
				OkHttpClient client = new OkHttpClient();
				
				// Form-encoded body; "lang" is the device language code, such as "en" for an
				// English locale.
				RequestBody postData = new FormEncodingBuilder()
						.add("name", name)
						.add("email", email)
						.add("app_id", appId)
						.add("lang", Locale.getDefault().getLanguage())
						.build();
				
				Request request = new Request.Builder()
						.url("http://mt.example/contactUs/api/contactSender")
						.post(postData)
						.build();
				
				Response response = null;
				// A failed call returns false at once, which leads to the network error dialog.
				try {
					response = client.newCall(request).execute();
				} catch (IOException e) {
					return false;
				}
				
				
				// These log the message and the body object, not the body's content.
				Log.d(TAG, "response.message() = " + response.message());
				Log.d(TAG, "response.body() = " + response.body());
				try {
					// Closing the body releases the connection; a failure to close is ignored
					// because the result depends only on the status code.
					response.body().close();
				} catch (IOException e) {
				}
				
				
				// Only a true result from isSuccessful() counts as success.
				if(response.isSuccessful())
					success = true;
				
				// isSuccessful is true for codes 200 to 299, so a 500 reply also ends in the
				// network error dialog.
				return success;
				
			}
			
			// Called from onPostExecute, which runs on the main thread, so it can show dialogs.
			protected void handleResult(Boolean result)
			{
				if(result)
					showRegisteredDialog();
				else showNetworkError();
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				handleResult(result);
			}
			
			
		}.execute();
	}
	
	/**
	 * Only exactly empty text counts; a field of spaces passes this check.
	 */
	final boolean isAnyFieldEmpty() {
		return emailEditText.getText().toString().equals("") || nameEditText.getText().toString().equals("");
	}
	
	/**
	 * Only looks for an '@', so "a@" passes while "a.b" fails.
	 */
	final boolean isEmailValid() {
		return emailEditText.getText().toString().contains("@");
	}
	
	final void showAllFieldsRequired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddYourCompanyActivity.this);
		builder.setMessage(getString(R.string.all_fields_required));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}
	
	final void showInvalidEmail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddYourCompanyActivity.this);
		builder.setMessage("Invalid email");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The form is inflated without a parent and inserted at index 0 of the drawer supplied by
		// SubActivity, instead of going through setContentView.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.addyourcompany, null, false);
		mDrawer.addView(contentView, 0);
		
		easyTracker.send(MapBuilder.createEvent("add your company", "loads counter",  "loads", null).build());
		
		ColorsManager colorsManager = new ColorsManager(AddYourCompanyActivity.this);
		emailEditText = (EditText) findViewById(R.id.addyourcompany_edittext);		
		nameEditText = (EditText) findViewById(R.id.addyourcompany_name_et);

		Button sendButton = (Button) findViewById(R.id.addyourcompany_send);
		sendButton.setBackgroundColor(colorsManager.getTitleColor());
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isAnyFieldEmpty()) {
					showAllFieldsRequired();
				}
				else if (!isEmailValid()) {
					showInvalidEmail();
				}
				else {
					// The typed email is sent as the label of the analytics event.
					easyTracker.send(MapBuilder.createEvent("add your company", "send press", emailEditText.getText().toString(),  null).build());
					
					
		 			sendContactForm();
				}
			}
		});
	}
	
	@Override
	public void setActionBarTitle() {
	}
}
