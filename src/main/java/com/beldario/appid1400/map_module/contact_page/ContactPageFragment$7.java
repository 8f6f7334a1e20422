package com.beldario.appid1400.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1400.map_module.MapActivity;

class ContactPageFragment$7 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$7(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.tracker.a(ak.a("contact page", "routing", "show on map press", null).a());
        Log.d("ContactPageFragment", new StringBuilder().append("user_point= ").append((String) fragment.activity.items[fragment.position].data.get("user_point")).toString());
        Intent intent = new Intent(fragment.activity, MapActivity.class);
        // All map extras come from the same item, items[position].
        intent.putExtra("server_id", fragment.activity.items[fragment.position].data.get("server_id"));
        intent.putExtra("url", fragment.activity.items[fragment.position].data.get("map_id"));
        intent.putExtra("user_point", fragment.activity.items[fragment.position].data.get("user_point"));
        int i = fragment.preferences.loadIntPreferences("offline_map_access");
        String s = fragment.preferences.loadStringPreferences("is_offline_map_paid");
        // The offline map is used when offline_map_access is 1 or is_offline_map_paid is "0";
        // otherwise the online map is used.
        intent.putExtra("map_trigger", i == 1 || s.equals("0") ? "offline_map" : "online_map");
        intent.putExtra("is_need_map_center", true);
        intent.setFlags(0x100000);
        fragment.startActivity(intent);
    }
}
