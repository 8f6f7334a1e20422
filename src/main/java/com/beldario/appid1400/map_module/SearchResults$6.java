package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class SearchResults$6 implements DialogInterface.OnClickListener {
	SearchResults$6(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	/**
	 * A click does nothing beyond what the dialog itself does.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
