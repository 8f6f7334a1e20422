/*
 * Click handler for the offline option of AddressFragment's online/offline pair. It logs an
 * analytics event, unchecks the online check and turns it white, then checks the offline one and
 * highlights it in lavender, so only the offline option shows as selected.
 */
package com.beldario.appid1400.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1400.R;
import com.google.analytics.tracking.android.MapBuilder;

class OfflineCheckClickListener implements View.OnClickListener{
	OfflineCheckClickListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onClick(View v) {
		fragment.tracker.send(MapBuilder.createEvent("search", "address search", "offline check", null).build());
		fragment.onlineCheck.setChecked(false);
		fragment.offlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.onlineCheck.setBackgroundColor(Color.WHITE);
		fragment.offlineCheck.setChecked(true);
	}
}
