package com.beldario.appid1400.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1400.map_module.AddReviewActivity;

class ContactPageFragment$6 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$6(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.tracker.a(ak.a("contact page", "review", "add review press", null).a());
        Intent intent = new Intent(fragment.activity, AddReviewActivity.class);
        intent.putExtra("server_id", fragment.serverId);
        // Started from the fragment, so the fragment's onActivityResult gets request code 1846
        // when the review screen returns.
        fragment.startActivityForResult(intent, 1846);
    }
}
