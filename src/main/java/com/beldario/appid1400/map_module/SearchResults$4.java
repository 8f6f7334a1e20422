package com.beldario.appid1400.map_module;

import android.view.View;

class SearchResults$4 implements View.OnFocusChangeListener{
	SearchResults$4(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// This fires on both gaining and losing focus, but only while the field is focusable in
		// touch mode.
		if (fragment.addressEdit.isFocusableInTouchMode()) {
			fragment.searchHelper.onSearchFieldFocused();
		}
	}
}
