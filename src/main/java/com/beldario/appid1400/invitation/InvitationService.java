/*
 * Downloads invitations for the categories the user enabled, stores them and may notify the user.
 * onHandleIntent loads the category flags and the master invitation_switch into fields and, only
 * when the switch and at least one category are on, calls fetchInvitations on the service's worker
 * thread. The response is parsed as JSON and handed to saveInvitations, which reads the flags set
 * by onHandleIntent, collects rows from each enabled category's array through parseItems, rewrites
 * InvitationTable and calls showNotification. A network or parse failure leaves the table as it
 * was.
 */
package com.beldario.appid1400.invitation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.InvitationTable;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class InvitationService extends IntentService {
	final String TAG = "InvitationService";
	/**
	 * Request code of the notification's PendingIntent; with FLAG_CANCEL_CURRENT a new
	 * notification's intent replaces the previous one.
	 */
	final int REQUEST_CODE = 261334;
	/**
	 * Fixed id, so each notification replaces the one still shown instead of adding another.
	 */
	final int NOTIFICATION_ID = 46411;
	String appId;
	/**
	 * True when the intent carries from_activity, as InvitationMapActivity.onResume sets it;
	 * saveInvitations then stores the data but posts no notification.
	 */
	boolean fromActivity = false;
	/**
	 * Set from preferences on every onHandleIntent before saveInvitations reads them.
	 */
	boolean showCars, showEvents, showMedicine, showTravels, showFinance,
			showAnimals, showCinema, showTourism, showClothes, showFood,
			showBeauty;
	
	public InvitationService() {
		super("InvitationService");
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Start service");
		
		MyPreferencesManager preferences = new MyPreferencesManager(InvitationService.this);
		// The appId goes both into the request URL and into every analytics event sent by
		// saveInvitations.
		appId = new Settings().getAppId(InvitationService.this);
		// Example: with a default locale whose language is en and an appId of 42, the query ends
		// in lang=en&appId=42.
		String url = "https://api.service.example/api.php?action=invitation&lang=" + Locale.getDefault().getLanguage() + "&appId=" + appId;
		showCars = preferences.loadBooleanPreferences("invitation_cars");
		showEvents = preferences.loadBooleanPreferences("invitation_events");
		showMedicine = preferences.loadBooleanPreferences("invitation_medicine");
		showTravels = preferences.loadBooleanPreferences("invitation_travels");
		showFinance = preferences.loadBooleanPreferences("invitation_finance");
		showAnimals = preferences.loadBooleanPreferences("invitation_animals");
		showCinema = preferences.loadBooleanPreferences("invitation_cinema");
		showTourism = preferences.loadBooleanPreferences("invitation_tourism");
		showClothes = preferences.loadBooleanPreferences("invitation_clothes");
		showFood = preferences.loadBooleanPreferences("invitation_food");
		showBeauty = preferences.loadBooleanPreferences("invitation_beauty");
		
		boolean isInvitationOn = preferences.loadBooleanPreferences("invitation_switch");
		
		// Intents without this extra count as not from the activity, so a notification may follow.
		fromActivity = intent.getBooleanExtra("from_activity", false);
		
		// If the switch is off or every category is off, nothing is fetched and the stored
		// invitations stay unchanged.
		if (isInvitationOn && (showCars || showEvents || showMedicine || showTravels || showFinance || showAnimals
				|| showCinema || showTourism || showClothes || showFood || showBeauty)) {
			fetchInvitations(url);
		}
	}
	
	private void fetchInvitations(final String requestUrl) {
		Log.d(TAG, "Get new invitation by url = " + requestUrl);

		// onHandleIntent already runs on the service's worker thread, so the task's two steps run
		// here in turn, and the service stops only after parsing, saving and notifying.
		final var task = new AsyncTask<Void, Void, String>() {
			final String url = requestUrl;

			// Returns null on IOException or when raw.isSuccessful() is false. The body is read before that
			// check and is dropped in that case.
			private String download(Void... params) {
				String response = null;

				try {
					OkHttpClient client = new OkHttpClient();
					// execute() blocks this thread until the server answers or the call fails.
					Response raw = client.newCall(new Request.Builder().url(url).build()).execute();
					response = raw.body().string();
					
					if (!raw.isSuccessful()) {
						response = null;
					}
				}
				catch (IOException e) {
					response = null;
				}
				
				return response;
			}
			
			protected void handleResponse(String responseString) {
				// A null string means the download failed and an unparseable body gives a null
				// object; either way saveInvitations is not called and the table keeps its old
				// rows.
				if (responseString != null) {
					Object responseObject = parseJson(responseString);
					
					if (responseObject != null) {
						saveInvitations(responseObject);
					}
				}
				else {
					Log.d(TAG, "Network error");
				}
			}
			
			@Override
			protected String doInBackground(Void... params) {
				return download(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleResponse(result);
			}
		};
		task.onPostExecute(task.doInBackground());
	}
	
	private void saveInvitations(Object responseObject) {
		if (responseObject == null) {
			return;
		}
		
		// Rows from all enabled categories collect here before any database write.
		ArrayList<ContentValues> arrayValues = new ArrayList<ContentValues>();
		ContentValues values = null;
		Tracker tracker = GoogleAnalytics.getInstance(InvitationService.this)
				.getTracker("UA-XXXXXXXX-X");
		// List size before a category is parsed, compared afterwards to tell whether that category
		// added rows.
		int count = 0;
		// Space-separated labels of the categories that added rows, used as the notification text.
		String notifyCategories = "";
		
		// This throws ClassCastException if the parsed value is not a JSONObject.
		JSONObject invitations = (JSONObject) responseObject;
		Object invitationsObject = null;
		
		// Each enabled category follows the same steps: send an analytics event with appId and the
		// category key, even when the response lacks that key; append the key's items; and add the
		// category's label to notifyCategories only if the list grew. Example: cars with 2 items
		// and events with an empty array give 2 rows and only the cars label followed by a space.
		// The fixed order of these blocks fixes the order of rows and labels.
		if (showCars) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "cars", null).build());
			invitationsObject = invitations.get("cars");
			if (invitationsObject != null) {
				count = arrayValues.size();
				// parseItems appends to the same list and returns it.
				arrayValues = parseItems(invitationsObject, arrayValues);
				
				if (arrayValues.size() > count) {
					notifyCategories = getString(R.string.cars) + " ";
				}
			}
		}
		
		if (showEvents) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "events", null).build());
			invitationsObject = invitations.get("events");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);
				
				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.events) + " ";
				}
			}
		}
		
		if (showMedicine) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "medicine", null).build());
			invitationsObject = invitations.get("medicine");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.medicine) + " ";
				}
			}
		}
		
		if (showTravels) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "travels", null).build());
			invitationsObject = invitations.get("travels");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.travels) + " ";
				}
			}
		}
		
		if (showFinance) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "finance", null).build());
			invitationsObject = invitations.get("finance");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.finance) + " ";
				}
			}
		}
		
		if (showAnimals) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "animals", null).build());
			invitationsObject = invitations.get("animals");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.animals) + " ";
				}
			}
		}
		
		if (showCinema) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "cinema", null).build());
			invitationsObject = invitations.get("cinema");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.cinema) + " ";
				}
			}
		}
		
		if (showTourism) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "tourism", null).build());
			invitationsObject = invitations.get("tourism");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.tourism_in_the_city) + " ";	
				}
			}
		}
		
		if (showClothes) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "clothes", null).build());
			invitationsObject = invitations.get("clothes");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.clothes) + " ";	
				}
			}
		}
		
		if (showFood) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "food", null).build());
			invitationsObject = invitations.get("food");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.food_and_drinks) + " ";
				}
			}
		}
		
		if (showBeauty) {
			tracker.send(MapBuilder.createEvent("invitation", appId, "beauty", null).build());
			invitationsObject = invitations.get("beauty");
			if (invitationsObject != null) {
				count = arrayValues.size();
				arrayValues = parseItems(invitationsObject, arrayValues);

				if (arrayValues.size() > count) {
					notifyCategories += getString(R.string.beauty_and_healthy) + " ";	
				}
			}
		}
		
		// Creates the table if needed, runs delete() before any insert, then inserts the collected
		// rows in category order; this happens even when no row was collected.
		InvitationTable helper = new InvitationTable(InvitationService.this);
		if (!helper.isTableExistsWithoutCreating()) {
			helper.createTable();
		}
		helper.delete();
		
		for (int i = 0; i < arrayValues.size(); i++) {
			values = arrayValues.get(i);
			if (values != null) {
				helper.insert(values);
			}
		}
		helper.closeDatabase();
		
		Log.d(TAG, "fromActivity = " + fromActivity);
		// A notification goes out only when at least one row was collected and the service was not
		// started from the map screen; tapping it opens InvitationMapActivity.
		if (arrayValues.size() > 0 && !fromActivity) {
			Intent intent = new Intent(this, InvitationMapActivity.class);
			showNotification(getString(R.string.new_promotion), notifyCategories, intent);
		}
	}
	
	/**
	 * Turns one category's JSON array into ContentValues rows appended to arrayValues. The value
	 * must be an array and each non-null element a JSON object, or the casts throw
	 * ClassCastException; null elements are skipped.
	 */
	private ArrayList<ContentValues> parseItems(Object invitationsObject, ArrayList<ContentValues> arrayValues) {
		if (invitationsObject == null) {
			return null;
		}
		
		JSONArray invitations = (JSONArray) invitationsObject;
		Object itemObject = null;
		ContentValues values;
		
		for (int i = 0; i < invitations.size(); i++) {
			itemObject = invitations.get(i);

			if (itemObject == null) {
				continue;
			}
			
			// Each of eight keys is copied as a string only when present and not JSON null, so
			// numbers become text, e.g. latitude 55.75 becomes "55.75". An object with none of the
			// keys still adds an empty row, which counts as growth in saveInvitations.
			values = new ContentValues();
			JSONObject item = (JSONObject) itemObject;
			
			Object field = item.get("text");
			if (field != null) {
				values.put("text", field.toString());
			}
			
			field = item.get("server_id");
			if (field != null) {
				values.put("server_id", field.toString());
			}
			
			field = item.get("pic_url");
			if (field != null) {
				values.put("pic_url", field.toString());
			}
			
			field = item.get("phone");
			if (field != null) {
				values.put("phone", field.toString());
			}
			
			field = item.get("name");
			if (field != null) {
				values.put("name", field.toString());
			}
			
			field = item.get("latitude");
			if (field != null) {
				values.put("latitude", field.toString());
			}
			
			field = item.get("longitude");
			if (field != null) {
				values.put("longitude", field.toString());
			}
			
			field = item.get("map_id");
			if (field != null) {
				values.put("map_id", field.toString());
			}
			
			arrayValues.add(values);
		}
		
		return arrayValues;
	}
	
	/**
	 * Posts or replaces the single notification under NOTIFICATION_ID. The info_error string is
	 * the title only when title is null, and auto-cancel removes the notification once tapped.
	 */
	private void showNotification(String title, String text, Intent intent) {
		// FLAG_CANCEL_CURRENT cancels an existing PendingIntent with the same request code before
		// creating this one, so the new intent and its extras are used.
		PendingIntent pIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Resources resources = getResources();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(resources.getString(R.string.info_error));

		if (title != null) {
			builder.setContentTitle(title);
		}
		if (text != null) {
			builder.setContentText(text);
		}

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	// Returns null when the string can not be parsed as JSON
	final Object parseJson(String jsonString) {
		// Also returns null for a null string; parse errors are swallowed without logging.
		Object object = null;
		
		if (jsonString != null) {
			JSONParser parser = new JSONParser();
			
			try {
				object = parser.parse(jsonString);
			} catch (ParseException e) {}
		}
		
		return object;
	}	
}
