/*
 * Opens a grid of pictures from the "pics_urls", "pics_authors", "pics_names" and "pics_licenses"
 * string-array extras, and sends an analytics event on each creation.
 */
package com.beldario.appid1400.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity {
	final String logTag = "ImagesGridViewActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Into the drawer SubActivity built; setContentView would drop the side menu.
		mDrawer.addView(getLayoutInflater().inflate(R.layout.images_grid_activity, mDrawer, false), 0);
		super.loadLeftMenu();
		
		EasyTracker.getInstance(this).send(MapBuilder.createEvent("image grid", "loads counter", "loads", null).build());

		GridView gridView = (GridView) findViewById(R.id.images_grid_activity_grid);
		String[] pics_urls = this.getIntent().getStringArrayExtra("pics_urls");
		String[] pics_authors = this.getIntent().getStringArrayExtra("pics_authors");
		String[] pics_names = this.getIntent().getStringArrayExtra("pics_names");
		String[] pics_licenses = this.getIntent().getStringArrayExtra("pics_licenses");

		// Without at least one url no adapter is set and the grid stays empty. The other arrays
		// are passed on as they are, even when null.
		if (pics_urls != null && pics_urls.length > 0)
			gridView.setAdapter(new ImageGridAdapter(this, pics_urls, pics_authors, pics_names, pics_licenses));
	}

	@Override
	public void setActionBarTitle() {
	}
}
