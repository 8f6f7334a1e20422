/*
 * Dialog button listener that starts AddressFragment's online search through searchOnline for
 * whichever button it is attached to.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class SearchOnlineClickListener implements DialogInterface.OnClickListener {
	SearchOnlineClickListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	public void onClick(final DialogInterface dialog, final int which) {
		fragment.searchOnline();
	}
}
