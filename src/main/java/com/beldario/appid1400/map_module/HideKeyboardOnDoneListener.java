/*
 * Lets an AddressFragment close the soft keyboard from its text field; the fragment's activity
 * supplies both the input-method service and the focused window.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Only IME "done" hides the keyboard from the focused window and consumes the event. Other actions
 * return false, so default handling still runs.
 */
class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
	HideKeyboardOnDoneListener(AddressFragment fragment) {
		this.fragment = fragment;
	}

	AddressFragment fragment;
	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The token comes from whichever view has focus in the activity, so the keyboard
			// closes even when focus is not on v.
			inputMethodManager.hideSoftInputFromWindow(fragment.activity.getCurrentFocus().getWindowToken(), 0);
            handled = true;
        }
        return handled;
	}
}
