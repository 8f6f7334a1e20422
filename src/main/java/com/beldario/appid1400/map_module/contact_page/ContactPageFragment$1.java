package com.beldario.appid1400.map_module.contact_page;

import android.content.DialogInterface;

/**
 * Dialog button listener with no action of its own; the dialog still dismisses on the press.
 */
class ContactPageFragment$1 implements DialogInterface.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$1(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Only closes the dialog.
    }
}
