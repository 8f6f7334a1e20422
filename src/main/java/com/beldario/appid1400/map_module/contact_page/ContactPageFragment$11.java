package com.beldario.appid1400.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1400.map_module.MapGalleryActivity;

class ContactPageFragment$11 implements View.OnClickListener {
    final ContactPageFragment fragment;

    ContactPageFragment$11(ContactPageFragment contactpagefragment) {
        fragment = contactpagefragment;
    }

    @Override
    public void onClick(View view) {
        // Opens the picture gallery with the fragment's picture data.
        Intent intent = new Intent(fragment.activity, MapGalleryActivity.class);
        intent.putExtra("pics_urls", fragment.pictureUrls);
        intent.putExtra("pics_authors", fragment.authors);
        // The "pics_names" key carries picLinks; keep each key paired with its field as here.
        intent.putExtra("pics_names", fragment.picLinks);
        intent.putExtra("pics_licenses", fragment.pictureLicenses);
        fragment.activity.startActivity(intent);
    }
}
