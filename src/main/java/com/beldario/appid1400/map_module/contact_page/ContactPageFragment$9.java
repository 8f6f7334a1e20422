package com.beldario.appid1400.map_module.contact_page;

import android.view.View;

/**
 * Same action as ContactPageFragment$10; both clicks open the license dialog.
 */
class ContactPageFragment$9 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$9(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showLicenseDialog();
    }
}
