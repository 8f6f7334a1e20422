/*
 * Shows one picture full screen with pinch zoom. The url comes from the "url" extra or, if that is
 * missing or empty, from the url last saved in preferences. Universal Image Loader loads it into
 * an ImageView wrapped by a PhotoViewAttacher. The loader callbacks toggle the progress bar and
 * refresh the attacher so its zoom matches the new drawable.
 */
package com.beldario.appid1400.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.SubActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity {
	final String logTag = "ImageActivity";
	ProgressBar progressBar;

	PhotoViewAttacher attacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View image_view = inflater.inflate(R.layout.image, null, false);
		// The inflated layout goes in at index 0 of mDrawer, and the findViewById calls below
		// depend on it being attached.
		mDrawer.addView(image_view, 0);

		MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
		ImageView imageView = (ImageView) findViewById(R.id.image_image);

		String pic_url = getIntent().getStringExtra("url");

		// A fresh url is saved, so a later start without the extra reopens the same picture.
		if (pic_url == null || pic_url.equals("")) {
			pic_url = preferencesManager.loadStringPreferences("image_activity_pic_url");
		} else {
			preferencesManager.saveStringPreferences("image_activity_pic_url", pic_url);
		}

		progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
		// Made before the picture is asked for: a picture already in the memory cache is delivered
		// at once, and the listener below updates the attacher.
		attacher = new PhotoViewAttacher(imageView);
		attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		attacher.update();

		Log.d(logTag, "pic url= " + pic_url);
		// With no url from either source nothing is loaded. Only the attacher setup above runs.
		if (pic_url != null && !pic_url.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();

			// The loader is a shared singleton. It gets a default configuration here only if no
			// earlier caller has initialised it.
			if (!imageLoader.isInited())
			{
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			// Only memory caching is switched on. All other display options keep the builder's
			// defaults.
			imageLoader.displayImage(pic_url, imageView, new DisplayImageOptions.Builder()
			.cacheInMemory(true).build(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// This callback shows the progress bar. The other three hide it and call
					// attacher.update().
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					progressBar.setVisibility(View.GONE);
					attacher.update();
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					progressBar.setVisibility(View.GONE);
					attacher.update();
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					progressBar.setVisibility(View.GONE);
					attacher.update();
				}
			});

		}
	}

	/**
	 * Left empty, so this screen sets no title of its own.
	 */
	@Override
	public void setActionBarTitle() {
	}
}
