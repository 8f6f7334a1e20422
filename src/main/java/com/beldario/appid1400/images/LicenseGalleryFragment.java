/*
 * Represents one gallery page. It reads a picture's url, author, name and license from its
 * arguments and shows them in a LicenseImageView.
 */
package com.beldario.appid1400.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1400.R;

public class LicenseGalleryFragment extends Fragment {
	LicenseImageView licenseImageView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The creator must have set the arguments. Without a Bundle this call fails before any
		// view is made.
		Bundle args = getArguments();
		String picUrl = args.getString("pic_url");
		String picAuthor = args.getString("pic_author");
		String picName = args.getString("pic_name");
		String picLicense = args.getString("pic_license");

		View view = inflater.inflate(R.layout.gallery_fragment, container, false);
		licenseImageView = (LicenseImageView) view.findViewById(R.id.gallery_fragment_image);
		licenseImageView.setLicenseInfo(picAuthor, picName, picLicense);
		licenseImageView.setImageByUrl(picUrl);
		// The value 3 selects FIT_CENTER in setImageScaleType, so the whole picture shows without
		// cropping.
		licenseImageView.setImageScaleType(3);
		
		return view;
	}
}
