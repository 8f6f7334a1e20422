package com.beldario.appid1400.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.b.a.a.ak;

class ContactPageFragment$8 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$8(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.tracker.a(ak.a("contact page", "share press", "share press", null).a());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // The shared text is the name followed by the coordinates, such as "Cafe (48.85, 2.35)".
        intent.putExtra("android.intent.extra.TEXT", new StringBuilder().append((String) fragment.activity.items[fragment.position].data.get("name")).append(" (").append((String) fragment.activity.items[fragment.position].data.get("latitude")).append(", ").append((String) fragment.activity.items[fragment.position].data.get("longitude")).append(")").toString());
        intent.setType("text/plain");
        // The receiving app is left to the system chooser or the default handler.
        fragment.activity.startActivity(intent);
    }
}
