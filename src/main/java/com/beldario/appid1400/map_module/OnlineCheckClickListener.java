package com.beldario.appid1400.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1400.R;

/**
 * Selects online mode and mirrors the offline handler, so the two checkboxes stay mutually
 * exclusive.
 */
class OnlineCheckClickListener implements View.OnClickListener {
	OnlineCheckClickListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onClick(View v) {
		fragment.tracker.a(com.google.b.a.a.ak.a("search", "address search", "online check", null).a());
		fragment.onlineCheck.setChecked(true);
		fragment.onlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.offlineCheck.setBackgroundColor(Color.WHITE);
		fragment.offlineCheck.setChecked(false);
	}
}
