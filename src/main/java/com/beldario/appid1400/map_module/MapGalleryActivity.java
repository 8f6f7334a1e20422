package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.beldario.appid1400.R;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Pictures of a place, one page each (picture, author, name, licence), opened at the tapped one.
 * Extras: "pics_urls", "pics_authors", "pics_names", "pics_licenses" (String arrays of the same
 * length) and "pic_position".
 */
public class MapGalleryActivity extends com.beldario.appid1400.helper.SubActivity {

    final String tag = "MapGalleryActivity";

    String[] picUrls;
    String[] picAuthors;
    String[] picNames;
    String[] picLicenses;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View galleryView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_gallery, null, false);
        mDrawer.addView(galleryView, 0);

        Intent intent = getIntent();
        picUrls = orEmpty(intent.getStringArrayExtra("pics_urls"));
        picAuthors = sameLength(intent.getStringArrayExtra("pics_authors"), picUrls.length);
        picNames = sameLength(intent.getStringArrayExtra("pics_names"), picUrls.length);
        picLicenses = sameLength(intent.getStringArrayExtra("pics_licenses"), picUrls.length);
        int position = intent.getIntExtra("pic_position", 0);
        Log.d(tag, "pictures= " + picUrls.length + ", position= " + position);

        easyTracker.send(MapBuilder.createEvent("gallery", "loads", "loads", null).build());

        pager = (ViewPager) findViewById(R.id.map_gallery_pager);
        pager.setAdapter(new MapGalleryPagerAdapter(this, getSupportFragmentManager()));
        if (position >= 0 && position < picUrls.length) {
            pager.setCurrentItem(position);
        }
    }

    private static String[] orEmpty(String[] values) {
        return values == null ? new String[0] : values;
    }

    /**
     * The pager reads every array at the picture's index; a missing or short array gets "" there.
     */
    private static String[] sameLength(String[] values, int length) {
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = values != null && i < values.length && values[i] != null ? values[i] : "";
        }
        return result;
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.map_gallery_title));
        }
    }
}
