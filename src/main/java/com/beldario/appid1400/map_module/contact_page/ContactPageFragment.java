/*
 * Shows one map point as a detail page, chosen from the host activity's items array by the
 * "position" argument: title, type, rating, address, distance, coordinates, contact fields,
 * described text with its license, and a photo. onAttach must run first, because it stores the
 * host as BaseContactPageActivity and reads the position; onCreateView then builds every view from
 * activity.items[position].data. onPicsDownloaded runs after that with the gallery held in
 * activity.payload. When dbVersion is above 1 it writes the server ratings to the markers table,
 * then fills the parallel picture arrays and wires the photo view to the picture grid. Whether a
 * point was already voted on is kept in preferences under a key built from its server id.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersLicense;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.images.ImagesGridViewActivity;
import com.beldario.appid1400.images.LicenseImageView;
import com.beldario.appid1400.map_module.AddUserPointActivity;
import com.beldario.appid1400.map_module.FavoriteManager;
import com.beldario.appid1400.map_module.MapHelper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment {
	/**
	 * Host activity set in onAttach; every method reads items, location, payload, dbVersion and
	 * mainDbFileName from it.
	 */
	BaseContactPageActivity activity;
	View rootView;
	TextView titleView, addressView, coordinatesView, distanceView, authorView, emailTitleView, siteTitleView, telephoneTitleView, openingHoursTitleView;
	TextView emailView, siteView, telephoneView, openingHoursView, descriptionView, descriptionLicenseView, descriptionAuthorView;
	TextView ratingGoodView, ratingBadView;
	TextView typeView, addReviewView;
	int titleColor;
	String serverId;
	ImageView shareButton, favoriteButton, showOnMapButton, addPhotoButton;
	LinearLayout addressLayout, descriptionContainer, contactContainer;
	ImageView ratingGoodImage, ratingBadImage;
	/**
	 * position indexes activity.items; ratingPlus and ratingMinus hold the counts shown and are
	 * raised by one locally on a vote.
	 */
	int position, ratingPlus, ratingMinus;
	final String tag = "ContactPageFragment";
	/**
	 * Parallel arrays of one length: slot i of each comes from gallery entry i, and an absent
	 * field becomes "".
	 */
	String[] pictureUrls = null, authors = null, pictureLicenses = null, authorLinks = null;
	MyPreferencesManager preferences;
	String[] picLinks;
	/**
	 * Saved vote for this point, read in onCreateView: 1 after a good vote, -1 after a bad one, 0
	 * when none is stored.
	 */
	int ratedState = 0;
	LicenseImageView photoView;
	Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());
	EasyTracker tracker;
	
	
	/**
	 * Inflates R.layout.license and gives license_text a link movement method so links in it can
	 * be tapped; both buttons only dismiss the dialog.
	 */
	final void showLicenseDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View dialogView = inflater.inflate(R.layout.license, null);
		TextView text = (TextView) dialogView.findViewById(R.id.license_text);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		build.setView(dialogView);
		build.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// do nothing				
			}
		});
		
		build.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// do nothing				
			}
		});
		
		build.show();		
	}
	
	/**
	 * Leaves the title as the layout set it when the item has no "name"; titleView must already be
	 * found, so onCreateView calls this after its findViewById.
	 */
	protected void showTitle() {
		HashMap<String, String> item = activity.items[position].data;		
		Object obj = item.get("name");
		if (obj != null) {
			String text = obj.toString();
			titleView.setText(text);
		}
	}
	
	/**
	 * The argument only gates the work by being non-null; the data itself comes from
	 * activity.payload. The rootView check stops it running before onCreateView has built the
	 * views.
	 */
	public void onPicsDownloaded(Object object) {
		logger.info("Download pics for object finished");
		
		if (object != null && rootView != null) {
			JSONObject payload = (JSONObject)activity.payload;
			JSONArray picsArray = (JSONArray)payload.get("gallery");
			
			Log.d(tag, "result= " + payload);
			logger.info("picsArray= " + picsArray);
			
			
			// Rating columns are only written for a database version above 1, so points keep the
			// server's counts for the next time a page is built.
			if (activity.dbVersion > 1) {
				Object rp = payload.get("rating_plus");
				Object rm = payload.get("rating_minus");
				Object id = payload.get("id");
				
				// The table is opened per call and closed below, after the optional update.
				MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
				
				ContentValues cv = new ContentValues(); 
				// Empty or absent values are left out of the ContentValues, so those columns keep
				// their stored numbers.
				if (rp != null && !rp.toString().equals("")) cv.put("ratingPlus", rp.toString());
				if (rm != null && !rm.toString().equals("")) cv.put("ratingMinus", rm.toString());
				
				// Rows are matched by server_id against the payload's "id"; without an id nothing
				// is written, though the table is still closed.
				if ((id != null) && !(id.toString().equals(""))) {
					table.update(cv, "server_id=?", new String[] {id.toString()});
				}
				
				table.closeDatabase();
			}
			
			// The arrays and the photo setup are only touched when the gallery has entries;
			// otherwise the photo view keeps what onCreateView gave it.
			if (picsArray != null && picsArray.size() > 0) {		
				pictureUrls = new String[picsArray.size()];
				authors = new String[picsArray.size()];
				pictureLicenses = new String[picsArray.size()];
				picLinks = new String[picsArray.size()];
				authorLinks = new String[picsArray.size()];
				
				for (int i = 0; i < picsArray.size(); i++) {
					JSONObject obj = (JSONObject) picsArray.get(i);
					// A null entry returns at once, leaving the later slots null and skipping all
					// photo setup below.
					if (obj == null) return;
					
					Object pictureUrl = obj.get("picture_url");
					if (pictureUrl != null) {
						pictureUrls[i] = pictureUrl.toString();
					} else {
						pictureUrls[i] = "";
					}
					
					Object author = obj.get("author");
					if (author != null) { 
						authors[i] = author.toString();
					} else {
						authors[i] = "";
					}
					
					Object pictureLicense = obj.get("pictureLicense");
					if (pictureLicense != null) { 
						pictureLicenses[i] = pictureLicense.toString();
					} else {
						pictureLicenses[i] = "";
					}
					
					Object authorLink = obj.get("authorLink");
					if (authorLink != null) { 
						authorLinks[i] = authorLink.toString();
					} else {
						authorLinks[i] = "";
					}
					
					Object picLink = obj.get("picLink");
					if (picLink != null) { 
						picLinks[i] = picLink.toString();
					} else {
						picLinks[i] = "";
					}
				}
				
				// Only the first picture is loaded, and only when its URL is non-empty; its
				// license info is set either way.
				if (pictureUrls[0] != null && !pictureUrls[0].equals("")) {
					photoView.setImageByUrl(pictureUrls[0]);				
				}
				
				photoView.setLicenseInfo(authorLinks[0], picLinks[0], pictureLicenses[0]);
				photoView.setImageScaleType(0);
				// The count is passed as text, for example 3 gallery entries give "3".
				photoView.setPhotoAmount("" + picsArray.size());
				// The photo count opens all the pictures in the picture grid, and a cell the gallery.
				View.OnClickListener openGallery = new View.OnClickListener() {
					// The listener reads the fields when clicked, so it sends whatever arrays the
					// latest call stored.
					public void onClick(View v) {
						Intent intent = new Intent(activity, ImagesGridViewActivity.class);
						intent.putExtra("pics_urls", pictureUrls);
						intent.putExtra("pics_authors", authors);
						// The "pics_names" key carries picLinks.
						intent.putExtra("pics_names", picLinks);
						intent.putExtra("pics_licenses", pictureLicenses);
						activity.startActivity(intent);
					}
				};
				photoView.findViewById(R.id.license_imageview_more_photo).setOnClickListener(openGallery);
				photoView.findViewById(R.id.license_imageview_photo_amount).setOnClickListener(openGallery);
				// Replaces the click listener set in onCreateView with one that shows the same
				// license dialog.
				photoView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.d(tag, "click!");					
						showLicenseDialog();				
					}
				});
			}
		}
	}
	
	/**
	 * Any result other than "success" shows "Error". The rating buttons call this with "success"
	 * when a vote is already stored, so the user sees a thank-you.
	 */
	public void showResultDialog(String result) {
		AlertDialog.Builder build = new AlertDialog.Builder(activity);
		
		if (result.equals("success")) {
			build.setMessage(getString(R.string.default_thank_you));
		} else {
			build.setMessage("Error");
		}
		
		build.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// do nothing				
			}
		});			
		
		build.show();
	}
	

	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		
		// Throws ClassCastException if the host is not a BaseContactPageActivity.
		this.activity = (BaseContactPageActivity) activity; 

		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt also yields 0 when the key is absent, so a bundle without "position" and a
			// null bundle both open the first item.
			position = bundle.getInt("position");
		} else {
			position = 0;
		}
	}

	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);		
		// Only a user point is edited (AddUserPointActivity updates UserTable by id); a route
		// point's id is one of route_points.
		if ("1".equals(activity.items[position].data.get("user_point")) && !(activity instanceof RouteContactActivity)) {
			inflater.inflate(R.menu.contact_page_user_point, menu);
		}
	}
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.info("onCreateView  ContactPageFragment");
		
		// One analytics event is sent each time the view is created, so recreating the page counts
		// again.
		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("contact page", "loads counter", "loads", null).build());
		
		rootView = inflater.inflate(R.layout.contact_page_fragment,container, false);
		
		preferences = new MyPreferencesManager(activity);
		
		addressView = (TextView) rootView.findViewById(R.id.contact_page_address);
		titleView = (TextView) rootView.findViewById(R.id.contact_page_title);
		
		addressLayout = (LinearLayout) rootView.findViewById(R.id.contact_page_address_layout);
		
		// Must follow the titleView lookup above, since showTitle writes into it.
		showTitle();
		
		HashMap<String, String> item = activity.items[position].data;
		ColorsManager manager = new ColorsManager(activity);
		titleColor = manager.getTitleColor();
		
		serverId = item.get("server_id");
		typeView = (TextView) rootView.findViewById(R.id.contact_page_type);
		MapHelper mapHelper = new MapHelper();
		String name = mapHelper.getMapName(activity, serverId);
		typeView.setText(name);
		
		// Uses the pager's current item, not this fragment's position, so the label names the
		// visible page even when this fragment is built for a neighbouring one.
		activity.setActionBarLabel(activity.items[activity.pager.getCurrentItem()].data.get("name"));		
				
		ratingGoodImage = (ImageView)rootView.findViewById(R.id.contact_page_fragment_rating_good_image);
		ratingBadImage = (ImageView)rootView.findViewById(R.id.contact_page_fragment_rating_bad_image);
		ratingGoodView = (TextView)rootView.findViewById(R.id.contact_page_fragment_rating_good);
		ratingBadView = (TextView)rootView.findViewById(R.id.contact_page_fragment_rating_bad);
		// The key joins a fixed prefix with the server id, e.g. server id "42" gives
		// "contact_page_fragment_is_rated42".
		ratedState = preferences.loadIntPreferences("contact_page_fragment_is_rated" + serverId);
		
		
		// With a database version above 0 the stored counts are shown, and 0 shows "-".
		// Integer.valueOf throws NumberFormatException on a non-numeric value.
		if (activity.dbVersion > 0) {
			String rp = item.get("ratingPlus");
			if (rp != null && !rp.equals("")) {
				ratingPlus = Integer.valueOf(rp);
				
				if (ratingPlus != 0) {
					ratingGoodView.setText("" + ratingPlus);
				} else {
					ratingGoodView.setText("-");
				}
			}
			
			String rm = item.get("ratingMinus");
			if (rm != null && !rm.equals("")) {
				ratingMinus = Integer.valueOf(rm);	

				if (ratingMinus != 0) {
					ratingBadView.setText("" + rm);
				} else {
					ratingBadView.setText("-");
				}
			}
		} else {
			// Without count columns only the user's own vote is shown, as "1" on the side voted.
			if (ratedState == 1) {
				ratingGoodView.setText("1");
			} else if (ratedState == -1) {
				ratingBadView.setText("1");
			}
		}
				
		// With no stored vote, the point is marked through the activity, the shown count goes up
		// by one and the vote is saved. ratedState is not changed here; the saved value is read
		// the next time onCreateView runs.
		ratingGoodImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ratedState != 0) {
					showResultDialog("success");
				} else {
					if (activity != null) {
						activity.markCurrentPoint(1);
					
						ratingPlus++;
						ratingGoodView.setText("" + ratingPlus);
							
						preferences.saveIntPreferences("contact_page_fragment_is_rated" + serverId, 1);
					}
				}
			}
		});
		
		// Mirror of the good vote, with -1 for markCurrentPoint and the saved state.
		ratingBadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ratedState != 0) {
					showResultDialog("success");
				} else {
					if (activity != null) {
						activity.markCurrentPoint(-1);

						ratingMinus++;
						ratingBadView.setText("" + ratingMinus);
						
						preferences.saveIntPreferences("contact_page_fragment_is_rated" + serverId, -1);
					}
				}
			}
		});
		
		addReviewView = (TextView) rootView.findViewById(R.id.contact_page_fragment_add_review);
		addReviewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.addComment();
			}
		});		
		
		Object address = activity.items[position].data.get("address");
		// An address that is only blanks counts as absent after trim and hides the whole address
		// row.
		if (address != null && !address.toString().trim().equals("")) {
			addressLayout.setVisibility(View.VISIBLE);
			addressView.setText(address.toString());
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		
		distanceView = (TextView)rootView.findViewById(R.id.contact_page_location);
		
		String latString = item.get("latitude");
		String longString = item.get("longitude");
		
		// Distance is only shown when the activity has a location; a missing latitude or longitude
		// is taken as 0.
		if (activity.location != null) {
			double latitude = 0, longitude = 0;
			if (latString != null && !latString.equals("")) { 
				latitude = Double.valueOf(latString);
			}
			if (longString != null && !longString.equals("")) { 
				longitude = Double.valueOf(longString);
			}		

			Location markerLoc = new Location("network");
			markerLoc.setLatitude(latitude);
			markerLoc.setLongitude(longitude);
			
			// distanceTo gives metres, so the division gives kilometres: 2500 m becomes 2.5.
			float d = activity.location.distanceTo(markerLoc)/1000.0F;
			
			// Locale.getCountry() returns ISO 3166 codes, so the United Kingdom is "GB"
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				// Kilometres to miles, e.g. 2.5 / 1.609344 ≈ 1.55, shown as "1.55" by %.2f. The
				// format uses the default locale, so the decimal mark may be a comma.
				float miles = (float) (d/1.609344);
				distanceView.setText(String.format("%.2f", miles) + " " + activity.getString(R.string.default_mills));				
			} else {
				distanceView.setText(String.format("%.2f", d) + " " + activity.getString(R.string.default_kilometers));
			}	
			
			distanceView.setTextColor(titleColor);
		}
			
		coordinatesView = (TextView)rootView.findViewById(R.id.contact_page_coordinates);
		coordinatesView.setText(latString + ", " + longString);
		
		authorView = (TextView) rootView.findViewById(R.id.contact_page_author);
		authorView.setMovementMethod(LinkMovementMethod.getInstance());
		
		Object author = activity.items[position].data.get("author");
		// A null author or "openstreetmap.org" leaves the view as the layout set it; "Foursquare"
		// hides the view but still sets its text.
		if ((author != null) && !(author.toString().equals("openstreetmap.org"))) {
			if (author.toString().equals("Foursquare")) {
				authorView.setVisibility(View.GONE);
			} else {
				authorView.setVisibility(View.VISIBLE);
			}
			
			authorView.setText(author.toString());
		}
		
		if (item.get("gallery_author") != null) {
		}
		
		showOnMapButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_show_on_map);
		// Returns the point's id, server id and, only when both are present, its coordinates as
		// the activity result, then finishes so the calling screen receives them.
		showOnMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				
				String id = activity.items[position].data.get("id");
				String sid = activity.items[position].data.get("server_id");
				
				String lat = activity.items[position].data.get("latitude");
				String lon = activity.items[position].data.get("longitude");
				
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("serverId", sid);
				
				if (lat != null && lon != null) {
					intent.putExtra("latitude", lat);
					intent.putExtra("longitude", lon);
				}
				
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});
				
		shareButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.share();				
			}
		});
		
		favoriteButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_favorite);
		
		// Sets the star's current state from the server id, then attaches the toggle listener with
		// the full item data.
		FavoriteManager favoriteManager = new FavoriteManager(activity);
		favoriteManager.initFavoriteState(activity.items[position].data.get("server_id"), favoriteButton, null, null);
		
		favoriteManager.setFavoriteListener(favoriteButton, activity.items[position].data,  null, null);
		
		photoView = (LicenseImageView) rootView.findViewById(R.id.contact_page_fragment_license_imageview);
		
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		int width;
		// Before Honeycomb the older getWidth is used; newer versions fill a Point through
		// getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		
		// The photo is two thirds as high as the screen is wide: 1080 px wide gives 720 px high.
		Double d = width/1.5;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, d.intValue());		
		photoView.setLayoutParams(lp);
		// This listener holds until onPicsDownloaded sets its own for a non-empty gallery.
		photoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(tag, "click!");
				
				showLicenseDialog();				
			}
		});
		
		addPhotoButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_add_photo);
		addPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.addPhoto();
			}
		});
		
		contactContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_contact_container);
		
		telephoneTitleView = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_title);
		telephoneView = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_data);
		
		emailTitleView = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_title);
		emailView = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_data);
		
		siteTitleView = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_title);
		siteView = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_data);
		
		openingHoursView = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_data);
		openingHoursTitleView = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_title);		

		String tel = activity.items[position].data.get("tel_ext");
		String email = activity.items[position].data.get("email");
		String site = activity.items[position].data.get("website");
		String openingHours = activity.items[position].data.get("opening_hours");
		
		// The container is shown when at least one of the four fields is non-empty; each row is
		// then made visible only for its own non-empty value.
		if ((tel != null && !tel.equals("")) || (email != null && !email.equals("")) ||
				(site != null && !site.equals("")) || 
				(openingHours != null && !openingHours.equals(""))) {
			contactContainer.setVisibility(View.VISIBLE);
				
			if (tel != null && !tel.equals("")) {
				telephoneTitleView.setVisibility(View.VISIBLE);
				telephoneView.setVisibility(View.VISIBLE);
				telephoneView.setText(tel);
			
			} 
				
			if (email != null && !email.equals("")) {
				emailTitleView.setVisibility(View.VISIBLE);
				emailView.setVisibility(View.VISIBLE);
				emailView.setText(email);
			} 
				
			if (site != null && !site.equals("")) {
				siteTitleView.setVisibility(View.VISIBLE);
				siteView.setVisibility(View.VISIBLE);
				siteView.setText(site);
			} 
				
			if (openingHours != null && !openingHours.equals("")) {				
				// "; " is replaced before a bare ";" so no line starts with a space: "Mo-Fr 9-18;
				// Sa 10-14" becomes two lines, "Mo-Fr 9-18" and "Sa 10-14".
				openingHours = openingHours.replaceAll("; ", "\n"); 
				openingHours = openingHours.replaceAll(";", "\n");
				
				openingHoursTitleView.setVisibility(View.VISIBLE);
				openingHoursView.setVisibility(View.VISIBLE);				
				openingHoursView.setText(openingHours);				
			}
		} else {
			contactContainer.setVisibility(View.GONE);
		}
		
		
		descriptionContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_description_container);
		descriptionView = (TextView) rootView.findViewById(R.id.contact_page_fragment_description);
		
		String description = activity.items[position].data.get("description");
			
		if (description != null && !description.equals("")) {
			descriptionContainer.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		} else {
			descriptionContainer.setVisibility(View.GONE);
		}
		
		descriptionAuthorView = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_author);
		descriptionLicenseView = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_license);

		
		String authorId = activity.items[position].data.get("descriptionAuthor");
		String authorUrl = activity.items[position].data.get("descriptionUrl");
		
		// Attribution needs both the author id and the URL stored with the point. The author's
		// name and license text come from the license table row found by that id.
		if ((authorId != null && !authorId.equals("")) && (authorUrl != null && !authorUrl.equals("")))  {
			MarkersLicense licenseTable = new MarkersLicense(activity, activity.mainDbFileName);

			SparseArray<HashMap<String, String>> array = licenseTable.select(new String[] {"author", "authorUrl", "license"}, 
					"authorId=?", new String[] {authorId});
			
			
			if (array != null && array.size() > 0) {
				HashMap<String, String> item2 = array.get(0);
				
				descriptionAuthorView.setMovementMethod(LinkMovementMethod.getInstance());

				// The link is built from the point's URL and the table's author name, e.g. URL u
				// and author A give <a href="u">A</a>.
				String text = "<a href=\"" + authorUrl + 
						"\">" + item2.get("author") + "</a>";

				
				descriptionAuthorView.setText(Html.fromHtml(text));
				
				descriptionLicenseView.setMovementMethod(LinkMovementMethod.getInstance());

				// The license is rendered as HTML, and with the link movement method its links can
				// be tapped.
				descriptionLicenseView.setText(Html.fromHtml(item2.get("license")));
				
				descriptionAuthorView.setVisibility(View.VISIBLE);
				descriptionLicenseView.setVisibility(View.VISIBLE);
			}
		} else {
			descriptionAuthorView.setVisibility(View.GONE);
			descriptionLicenseView.setVisibility(View.GONE);
		}		
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(tag, "press!");
		
		boolean result = false;
		
		// Before Honeycomb the item is reported as handled without doing anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			result = true;
		} else {	
			int id = item.getItemId();       	
       	 
			switch (id) {
				case R.id.map_action_edit_point:
					Intent intent = new Intent(activity, AddUserPointActivity.class);
					intent.putExtra("name", activity.items[position].data.get("name"));
					intent.putExtra("description", activity.items[position].data.get("description"));
					intent.putExtra("id", activity.items[position].data.get("id"));
				
					// Started through the activity, so request code 5644 and its result reach the
					// activity's onActivityResult, not this fragment's.
					activity.startActivityForResult(intent, 5644);
		       	 	result = true;
				break;
       	
				default:
					result = super.onOptionsItemSelected(item);
				break;
			}
		}		
		
		return result;
	}
}
