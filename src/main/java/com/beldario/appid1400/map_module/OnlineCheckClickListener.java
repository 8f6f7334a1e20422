/*
 * Click handler for the online option of AddressFragment's online/offline pair. It logs an
 * analytics event, checks the online check and highlights it in lavender, then unchecks the
 * offline one and turns it white, so only the online option shows as selected.
 */
package com.beldario.appid1400.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1400.R;
import com.google.analytics.tracking.android.MapBuilder;

class OnlineCheckClickListener implements View.OnClickListener {
	OnlineCheckClickListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onClick(View v) {
		fragment.tracker.send(MapBuilder.createEvent("search", "address search", "online check", null).build());
		fragment.onlineCheck.setChecked(true);
		fragment.onlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.offlineCheck.setBackgroundColor(Color.WHITE);
		fragment.offlineCheck.setChecked(false);
	}
}
