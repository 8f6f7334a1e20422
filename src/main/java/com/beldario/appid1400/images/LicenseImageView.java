/*
 * Compound view that inflates its own layout holding a main picture, an info icon, and a
 * more-photos badge with a count. The picture comes either from a drawable in XML attributes or
 * from a url through Picasso. setLicenseInfo reveals the info icon and makes it open a dialog
 * showing author, license and name as HTML with clickable links. setPhotoAmount reveals the badge.
 * initViews finds the child views and must run before setAttrs, because the attribute setters
 * write into them.
 */
package com.beldario.appid1400.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.map_module.contact_page.ContactPageFragment;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {
	Context context;
	ImageView defaultImageView;
	ImageView infoImageView;
	ImageView morePhotoView;
	TextView photoAmountView;
	
	Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

	/**
	 * Both shorter constructors chain to the three-argument one, so every creation path inflates
	 * the layout and reads the attributes.
	 */
	public LicenseImageView(Context context) {
		this(context, null);
	}

	public LicenseImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		setAttrs(attrs);
	}

	private void initViews(Context context) {
		log.info("Init LicenceImageView");
		this.context = context;
		// Inflating with this as root attaches the layout's children directly to this
		// RelativeLayout.
		inflate(this.context, R.layout.license_imageview, this);
		defaultImageView = (ImageView) findViewById(R.id.license_imageview_image);
		infoImageView = (ImageView) findViewById(R.id.license_imageview_info);
		morePhotoView = (ImageView) findViewById(R.id.license_imageview_more_photo);
		photoAmountView = (TextView) findViewById(R.id.license_imageview_photo_amount);
	}

	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			// Index 0 of the styleable is read as the main image and index 1 as the info icon. An
			// attribute left out gives null, which clears that image.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LicenseImageView, 0, 0);
			setDefaultImage(ta.getDrawable(0));
			setInfoImage(ta.getDrawable(1));
			ta.recycle();
		}
	}

	public void setLicenseInfo(final String author, final String name, final String license) {
		infoImageView.setVisibility(View.VISIBLE);
		// The listener captures the strings and parses them as HTML only when tapped, so each tap
		// builds a new dialog.
		infoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = View.inflate(context, R.layout.license_imageview_alert, null);
				TextView authorView = (TextView) view.findViewById(R.id.license_imageview_alert_author);
				TextView licenseView = (TextView) view.findViewById(R.id.license_imageview_alert_license);
				TextView linkView = (TextView) view.findViewById(R.id.license_imageview_alert_link);
				authorView.setMovementMethod(LinkMovementMethod.getInstance());
				authorView.setText(Html.fromHtml(author));
				licenseView.setMovementMethod(LinkMovementMethod.getInstance());
				licenseView.setText(Html.fromHtml(license));
				linkView.setMovementMethod(LinkMovementMethod.getInstance());
				linkView.setText(Html.fromHtml(name));

				builder.setView(view);
				// The OK listener does nothing. The dialog closes because a button press dismisses
				// it.
				builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}

	public void setDefaultImage(Drawable src) {
		defaultImageView.setImageDrawable(src);
	}

	public void setImageByUrl(String url) {
		Picasso.with(context)
		.load(url)
		.error(R.drawable.ic_noimage_big)
		.placeholder(R.drawable.ic_noimage_big)
		.into(defaultImageView);
	}

	/**
	 * 
	 * @param scaleType 0 - centerCrop, 1 - center, 2 - centerInside, 3 - fitCenter
	 */
	public void setImageScaleType(int scaleType) {
		// Values outside 0 to 3 leave the current scale type unchanged.
		if (scaleType == 0) {
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (scaleType == 1) {
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER);
		} else if (scaleType == 2) {
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else if (scaleType == 3) {
			defaultImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	public void setInfoImage(Drawable src) {
		infoImageView.setImageDrawable(src);
	}
	
	public void setPhotoAmount(String amount) {
		morePhotoView.setVisibility(View.VISIBLE);
		photoAmountView.setVisibility(View.VISIBLE);
		photoAmountView.setText(amount);
	}
}
