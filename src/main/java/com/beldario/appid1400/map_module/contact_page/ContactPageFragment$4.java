package com.beldario.appid1400.map_module.contact_page;

import android.content.ContentValues;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ContactPageFragment$4 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$4(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        // A ratedState of 0 means this object has not been rated yet, so only one vote is ever
        // sent per object.
        if (fragment.ratedState == 0) {
            fragment.tracker.a(ak.a("contact page", "rating", "add good", null).a());
            fragment.ratedState = 1;
            // Saved per object, under the key prefix plus serverId, so the vote persists beyond
            // this fragment.
            fragment.preferences.saveIntPreferences(new StringBuilder().append("contact_page_fragment_is_rated").append(fragment.serverId).toString(), 1);
            // When the database keeps ratings (version above 1), the shown count and the stored row
            // both become ratingPlus + 1; for example, 4 becomes 5.
            if (fragment.activity.dbVersion > 1) {
                fragment.ratingGoodView.setText(String.valueOf(fragment.ratingPlus + 1));
                MarkersTable markerstable = new MarkersTable(fragment.activity, fragment.activity.mainDbFileName);
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("ratingPlus", Integer.valueOf(fragment.ratingPlus + 1));
                markerstable.update(contentvalues, "server_id=?", new String[]{fragment.serverId});
                markerstable.closeDatabase();
                fragment.activity.refreshData();
            } else {
                fragment.ratingGoodView.setText("1");
            }
            // The server request is sent in both branches.
            List list = new ArrayList();
            list.add(new BasicNameValuePair("type", "rating"));
            list.add(new BasicNameValuePair("add", "1"));
            list.add(new BasicNameValuePair("server_id", fragment.serverId));
            new MyTaskPost(fragment.activity, "add_rating_to_object", list, null).execute(new String[]{"http://api.example/map/api/saveDataFromApp"});
        }
    }
}
