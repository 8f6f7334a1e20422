/*
 * Shows the points returned by a subclass's queryData as swipeable pages. onCreate reads the rows,
 * has MapHelper sort them against the current location into items, and hands them to a
 * ContactPagerAdapter. That adapter's fragments report back through the fragments map,
 * currentFragment and currentPosition. The page actions (vote, review, share, photo, more-info)
 * act on the page in view, found through visibleFragment or currentPosition. Votes and picked
 * photos go to the server through MyTaskPost and PhotoUploadTask. A vote also rewrites the stored
 * rating and rereads items when dbVersion is above 1; NormalContactPageActivity's queryData is
 * what sets dbVersion.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.MyTaskPost;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.helper.TipLeftRightActivity;
import com.beldario.appid1400.map_module.AddReviewActivity;
import com.beldario.appid1400.map_module.LocationMapManager;
import com.beldario.appid1400.map_module.PhotoUploadTask;
import com.beldario.appid1400.map_module.MapHelper;
import com.beldario.appid1400.map_module.MarkerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseContactPageActivity extends SubActivity {
	final String TAG = "ContactPageActivity";
	ViewPager pager;
	/**
	 * These three are filled from the "map_id", "id" and "server_id" intent extras in onCreate,
	 * and the subclasses' queryData reads them to choose rows. An itemId of -1 means the point is
	 * found by serverId instead of id.
	 */
	String mapId = "";
	String serverId = "";
	int itemId = 0;
    public Object payload;
	public ContactPageFragment currentFragment;
	int currentPosition = 0;
	/**
	 * Stays 0 unless queryData sets it. Above 1, the markers table is read with rating columns,
	 * and markCurrentPoint writes the new counts back.
	 */
	int dbVersion = 0;
	/**
	 * Server id of the point whose photo dialog was confirmed; it is read when the picture chooser
	 * returns.
	 */
	String uploadId;
	
	Location location = null;
	/**
	 * Maps page index to fragment and is kept by ContactPagerAdapter. Entries are added as pages
	 * are built and removed as they are destroyed, so it holds only live pages.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * Sorted rows. The array index is the page position, and the adapter's page count is this
	 * array's length.
	 */
	MarkerItem[] items;
	
	WeakReference<LocationMapManager> locationTrackerRef;
	
    /**
     * Returns the rows for this screen; onCreate and refreshData both call it. When the result is
     * null or empty, onCreate sets up no pager.
     */
    protected abstract SparseArray<HashMap<String, String>> queryData();
    
    /**
     * Scans items for the row whose "id" equals the given value. With no match it returns 0, so
     * the first page opens.
     */
    private int findPositionById(int id) {
    	for (int i = 0; i < items.length; i++) {
    		if (Integer.valueOf(items[i].data.get("id")) == id)
    			return i;
    	}
    	return 0;
    }
    
    /**
     * Same scan on "server_id", skipping rows that have none; no match also gives page 0.
     */
    private int findPositionByServerId(String srvId) {
    	for (int i = 0; i < items.length; i++) {
    		String s = items[i].data.get("server_id");
    		if (s != null && s.equals(srvId))
    			return i;
        }
    	return 0;
    }
    
    /**
     * Reads the MediaStore DATA column of the content URI. It falls back to the URI's own path
     * when the query gives no cursor or no row, and returns null for a null URI.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            Cursor cursor = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }
    
    /**
     * Opens the left/right swipe tip while the stored "tip_contact_page" value is 0; this method
     * writes nothing back.
     */
    private void showTipIfNeeded() {
    	int tipNum = new MyPreferencesManager(this).loadIntPreferences("tip_contact_page");
		if (tipNum == 0) {
			Intent i = new Intent(this, TipLeftRightActivity.class);
			i.putExtra("tip_key", TipLeftRightActivity.CONTACT_PAGE);
			startActivity(i);
		}
    }
    
    public Fragment getFragment(int position) {
    	return fragments.get(position);
    }

    /**
     * The object is stored even when the page at pos is gone. It reaches that page's
     * onPicsDownloaded only when both the object and a live fragment exist.
     */
    public void setFragmentPayload(Object object, int pos) {
        this.payload = object;

        ContactPageFragment frag = (ContactPageFragment) getFragment(pos);
        if (payload != null && frag!= null) {
            frag.onPicsDownloaded(payload);
        }

    }
	
	/**
	 * Does nothing when the activity has no support action bar.
	 */
	public void setActionBarLabel(String label) {
		ActionBar mActionBar = getSupportActionBar();

		if (mActionBar == null)
			return;
		
		mActionBar.setTitle(label);
	}
	
	/**
	 * The page on screen; before the pager has made it, the page shown last.
	 */
	private ContactPageFragment visibleFragment() {
		Fragment fragment = pager == null ? null : getFragment(pager.getCurrentItem());
		return fragment != null ? (ContactPageFragment) fragment : currentFragment;
	}

	/**
	 * Reads the rows again and orders them as onCreate does, so the pages show stored changes.
	 */
	void refreshData() {
		items = new MapHelper(myPreferencesManager).sortMarkers(location, queryData());
	}

	/**
	 * A like (1) or dislike (-1) of the shown point. The fragment keeps it to one vote per point.
	 * When the database keeps ratings (version above 1), the stored count becomes the shown one + 1;
	 * the vote is sent to the server in any case.
	 */
	public void markCurrentPoint(int vote) {
		ContactPageFragment fragment = visibleFragment();
		fragment.tracker.send(MapBuilder.createEvent("contact page", "rating", vote > 0 ? "add good" : "add bad", null).build());
		fragment.ratedState = vote;
		// Example: a page showing ratingPlus 4 gets a like, so 5 is stored for the rows with its
		// server_id. refreshData then rereads items so the pages see the new count.
		if (dbVersion > 1) {
			MarkersTable markerstable = new MarkersTable(this, mainDbFileName);
			ContentValues contentvalues = new ContentValues();
			if (vote > 0) {
				contentvalues.put("ratingPlus", Integer.valueOf(fragment.ratingPlus + 1));
			} else {
				contentvalues.put("ratingMinus", Integer.valueOf(fragment.ratingMinus + 1));
			}
			markerstable.update(contentvalues, "server_id=?", new String[]{fragment.serverId});
			markerstable.closeDatabase();
			refreshData();
		}
		// Sent as form pairs type=rating, add=vote and server_id, tagged "add_rating_to_object";
		// no progress bar is passed.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "rating"));
		list.add(new BasicNameValuePair("add", String.valueOf(vote)));
		list.add(new BasicNameValuePair("server_id", fragment.serverId));
		new MyTaskPost(this, "add_rating_to_object", list, null).execute(new String[]{"http://api.example/map/api/saveDataFromApp"});
	}

	/**
	 * Opens the review form for the shown point. Started from the fragment (request code 1846); the
	 * result is not used.
	 */
	public void addComment() {
		ContactPageFragment fragment = visibleFragment();
		fragment.tracker.send(MapBuilder.createEvent("contact page", "review", "add review press", null).build());
		Intent intent = new Intent(this, AddReviewActivity.class);
		intent.putExtra("server_id", fragment.serverId);
		fragment.startActivityForResult(intent, 1846);
	}

	/**
	 * Shares the shown point as its name followed by the coordinates, such as "Cafe (48.85, 2.35)".
	 */
	public void share() {
		ContactPageFragment fragment = visibleFragment();
		fragment.tracker.send(MapBuilder.createEvent("contact page", "share press", "share press", null).build());
		// fragment.position indexes items, so the shared text comes from the same sorted row the
		// page shows.
		HashMap<String, String> item = items[fragment.position].data;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, item.get("name") + " (" + item.get("latitude") + ", " + item.get("longitude") + ")");
		intent.setType("text/plain");
		startActivity(intent);
	}

	/**
	 * Asks before the picture chooser opens; the picked picture is uploaded in onActivityResult for
	 * the point shown now (uploadId).
	 */
	public void addPhoto() {
		final ContactPageFragment fragment = visibleFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.contact_page_add_photo));
		builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.tracker.send(MapBuilder.createEvent("contact page", "photo", "add photo press", null).build());
				// Captured when OK is pressed, not when the dialog opened; onActivityResult
				// uploads for this id.
				uploadId = fragment.serverId;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
			}
		});
		builder.setNegativeButton(getString(R.string.default_cancel), null);
		builder.show();
	}

	public void openMoreInfo() {
		// currentPosition is kept by the adapter's setPrimaryItem, which calls this method each
		// time a new page comes into view. The task is built in every case but runs only for a
		// non-empty URL, and it is given currentPosition.
		String moreInfoUrl = items[currentPosition].data.get("more_info_url");
		
		MyTaskGet myTask = new MyTaskGet(this, "ContactPageActivity", currentPosition, null);
		if (moreInfoUrl != null && !moreInfoUrl.equals("")) { 
			myTask.execute(moreInfoUrl);
		}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode= " + requestCode);
        if (requestCode == 799) {
            Log.d(TAG, "resultCode= " + resultCode);
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "data= " + data);
                // getPathFromUri turns the picked content URI into a file path, or into the URI's
                // own path when the query finds nothing.
                String s = getPathFromUri(data.getData());
                // No upload happens unless addPhoto's OK button set an id.
                if (uploadId != null) {
                    // The upload ends by reloading the more-info of currentPosition: the page shown.
                    currentPosition = pager.getCurrentItem();
                    new PhotoUploadTask(this, uploadId, s, "picture").execute(new String[]{"http://mt.mapserver.example/map/api/saveDataFromApp"});
                }
            }
        }
        // On request code 5644, the items are read again and the shown page redraws its title.
        if (requestCode == 5644 && resultCode == RESULT_OK) {
            Log.d(TAG, "RESULT_OK");
            refreshData();
            visibleFragment().showTitle();
        }
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.contact_page, null, false);
        // The page layout is inserted into mDrawer at index 0, ahead of its other children.
        mDrawer.addView(v, 0);
        
        mapId = getIntent().getStringExtra("map_id");
        // getIntExtra gives 0 when "id" is absent, so only an explicit -1 selects lookup by server
        // id.
        itemId = getIntent().getIntExtra("id", 0);
		serverId = getIntent().getStringExtra("server_id");
		
		locationTrackerRef = new WeakReference<LocationMapManager>(new LocationMapManager(this, "ContactPageActivity"));
		// The location is read once here, and refreshData sorts against this same value.
		location = locationTrackerRef.get().getLocation();

		SparseArray<HashMap<String, String>> data = queryData();
		// The swipe tip is shown only when there are at least two pages.
		if (data != null && data.size() > 1)
			showTipIfNeeded();

        items = (new MapHelper(myPreferencesManager).sortMarkers(location, data));

		if (data != null &&  data.size() > 0) {
			pager = (ViewPager) findViewById(R.id.contact_page_pager);
			ContactPagerAdapter adapter = new ContactPagerAdapter(this, getSupportFragmentManager());
			pager.setAdapter(adapter);

            if(itemId != -1) {
				currentPosition = findPositionById(itemId);
			} else {
				currentPosition = findPositionByServerId(serverId);
			}

			Log.d(TAG, "currentPosition= " + currentPosition);
			
			// Moves to the chosen page. The adapter's setPrimaryItem then records it as the
			// current page and loads its more-info.
			pager.setCurrentItem(currentPosition);
			
			ColorsManager colorsManager = new ColorsManager(this);
			// The strip is looked up inside the pager's own view tree.
			PagerTabStrip strip = (PagerTabStrip) pager.findViewById(R.id.contact_page_strip);
			strip.setDrawFullUnderline(true);
			strip.setTabIndicatorColor(colorsManager.getTitleColor());
			strip.setBackgroundColor(Color.WHITE);
			strip.setNonPrimaryAlpha(0.5f);
			strip.setTextColor(colorsManager.getTitleColor());
			// Tab titles are set at 12 sp, with the tabs not in view at half alpha.
			strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_page, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.favorite:
            // The chooser is not kept; the "favorites" action is handed to its constructor.
            new IntentChooser(this,"favorites", "", "");
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
  
    }
	
	@Override
	public void onStop() {
		super.onStop();
		// The reference is weak and may be cleared, so it is checked for null before the tracker
		// is stopped.
		if (locationTrackerRef.get() != null)
			locationTrackerRef.get().stop();
	}
}
