/*
 * Plain holder for one marker row's child views, filled in by MarkerListAdapter.getView on each
 * call.
 */
package com.beldario.appid1400.map_module;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MarkerViewHolder {
    TextView title;
    TextView cite;
    TextView type;
    ImageView icon;
    TextView openButton;
    ImageView onMapButton;
    ImageView recommendedIcon;
    LinearLayout mainLayout;
    ImageView shareButton;
    ImageView favoriteButton;
}
