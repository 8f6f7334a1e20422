package com.beldario.appid1400.map_module.contact_page;

import android.view.View;

/**
 * Same action as ContactPageFragment$9; both clicks open the license dialog.
 */
class ContactPageFragment$10 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$10(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showLicenseDialog();
    }
}
