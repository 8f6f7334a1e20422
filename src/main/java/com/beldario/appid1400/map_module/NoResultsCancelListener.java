/*
 * Dialog button listener that keeps a reference to an AddressFragment; its onClick takes no action
 * for any button.
 */
package com.beldario.appid1400.map_module;

import android.content.DialogInterface;

class NoResultsCancelListener implements DialogInterface.OnClickListener {
	NoResultsCancelListener(AddressFragment fragment) {
		this.fragment = fragment;
	}
	AddressFragment fragment;
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
