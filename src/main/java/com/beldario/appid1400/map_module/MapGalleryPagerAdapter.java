/*
 * Supplies the gallery pager with one LicenseGalleryFragment per picture, built from the
 * activity's four parallel arrays picUrls, picAuthors, picNames and picLicenses.
 */
package com.beldario.appid1400.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldario.appid1400.images.LicenseGalleryFragment;

class MapGalleryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	final MapGalleryActivity activity;

	public MapGalleryPagerAdapter(MapGalleryActivity mapGalleryActivity,
			android.support.v4.app.FragmentManager fm) {

		super(fm);
		this.activity = mapGalleryActivity;
	}

	// Builds the gallery page for the picture at this position
	@Override
	public Fragment getItem(int position) {
		// Each position indexes all four arrays, so every array must be at least as long as
		// picUrls, whose length getCount reports.
		Bundle data = new Bundle();
		data.putString("pic_url", activity.picUrls[position]);
		data.putString("pic_author", activity.picAuthors[position]);
		data.putString("pic_name", activity.picNames[position]);
		data.putString("pic_license", activity.picLicenses[position]);
		Fragment lf = new LicenseGalleryFragment();
		lf.setArguments(data);
		return lf;
	}

	// Number of pictures in the gallery
	@Override
	public int getCount() {
		return activity.picUrls.length;
	}

}
