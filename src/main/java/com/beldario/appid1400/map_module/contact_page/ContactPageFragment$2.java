package com.beldario.appid1400.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.b.a.a.ak;

/**
 * Dialog choice that lets the user pick any image content through the system chooser.
 */
class ContactPageFragment$2 implements DialogInterface.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$2(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.tracker.a(ak.a("contact page", "photo", "add photo press", null).a());
        // Remember which object the picked picture belongs to.
        fragment.activity.uploadId = fragment.serverId;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        // Started from the activity, not the fragment, so the activity's onActivityResult gets
        // request code 799.
        fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
    }
}
