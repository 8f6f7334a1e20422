/*
 * Reacts to each edit of the address search field by storing the text as the fragment's query. It
 * sends an analytics event when the query is exactly six characters long, and starts an offline or
 * online search through the fragment once the query is longer than three characters. Only
 * onTextChanged does any work.
 */
package com.beldario.appid1400.map_module;

import android.text.Editable;
import android.text.TextWatcher;
import com.google.analytics.tracking.android.MapBuilder;

class AddressTextWatcher implements TextWatcher {
AddressTextWatcher(AddressFragment fragment) {
		this.fragment = fragment;
	}

	AddressFragment fragment;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			fragment.query = s.toString();
			// The tracker gets the query each time it reaches exactly 6 characters.
			if (fragment.query.length() == 6) {
				fragment.tracker.send(MapBuilder.createEvent("search", "address search by name", fragment.query, null).build());
			}
			// Searches start only past 3 characters. The offline checkbox decides whether the
			// local or the online source is used.
			if (fragment.query.length() > 3) {
				if (fragment.offlineCheck.isChecked())
					fragment.searchOffline();
				else
					fragment.searchOnline();
			}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
}
