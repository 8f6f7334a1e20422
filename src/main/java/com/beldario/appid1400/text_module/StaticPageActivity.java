/*
 * Shows one text page. onCreate finds the body, title and picture views, colours the title, then
 * downloadJSON starts a MyTaskGet on the "url" intent extra. showPage fills those views from a
 * JSON object, either loading "pic_url" through the shared Universal Image Loader instance or
 * hiding the picture. showPage needs onCreate to have found the views first, or the setText calls
 * fail on null fields.
 */
package com.beldario.appid1400.text_module;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;

import org.json.simple.JSONObject;

public class StaticPageActivity extends MyActivity implements ActivityInterface {
	final String tag = "StaticPageActivity";
	TextView bodyText;
	TextView titleText;
	ImageView picView;

	public StaticPageActivity() {
	}

	// Fills the page with the text, title and picture from the downloaded JSON object
	public void showPage(Object jobj) {
		// A null result leaves the views as laid out. Any other object must be a JSONObject or the cast
		// throws.
		JSONObject jobjTmp = (JSONObject) jobj;
		if (jobjTmp != null) {
			// "text" and "title" must both be present: get returns null for a missing key, and
			// toString on it throws.
			bodyText.setText(jobjTmp.get("text").toString());
			titleText.setText(jobjTmp.get("title").toString());
			// image loader is initialised with the default configuration on first use
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			// NONE shows the picture at its own size, unscaled, and cacheInMemory keeps the
			// decoded bitmap in memory for a later display of the same URL.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE)
			.cacheInMemory(true).build();
			Object objTmp = jobjTmp.get("pic_url");
			// An absent or empty "pic_url" sets the view to GONE, so it takes no room in the
			// layout.
			if (objTmp != null && !objTmp.toString().equals(""))
				imageLoader.displayImage(objTmp.toString(), picView, options);
			else
				picView.setVisibility(View.GONE);
		}
	}

	@Override
	public void downloadJSON() {
		MyTaskGet task = new MyTaskGet(this, "StaticPageActivity");
		String[] url = {getIntent().getStringExtra("url")};
		// Without a "url" extra no task runs and the views keep their layout contents.
		if (url[0] != null)
			task.execute(url[0]);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_page);
		
		bodyText = (TextView) findViewById(R.id.static_text);
		picView = (ImageView) findViewById(R.id.static_image);
		titleText = (TextView) findViewById(R.id.static_title);
		titleText.setTextColor(new ColorsManager(this).getTitleColor());
		downloadJSON();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag,"onResume");
	}

}
