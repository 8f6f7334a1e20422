/*
 * Passes focus on the address field to the fragment's SearchHelper, which may show earlier picks
 * in place of search results. The helper is always the one the fragment holds.
 */
package com.beldario.appid1400.map_module;

import android.view.View;

class AddressFocusListener implements View.OnFocusChangeListener{
	AddressFocusListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// This fires only on gaining focus, and only while the field is focusable in touch mode.
		if (hasFocus && fragment.addressEdit.isFocusableInTouchMode()) {
			fragment.searchHelper.onSearchFieldFocused();
		}
	}
}
