package com.beldario.appid1400.map_module;

import android.text.Editable;
import android.text.TextWatcher;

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
				fragment.tracker.a(com.google.b.a.a.ak.a("search", "address search by name", fragment.query, null).a());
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
