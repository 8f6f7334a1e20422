package com.beldario.appid1400.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one favorite marker row, filled in FavoriteRouteAdapter.getView.
 */
class FavoriteRouteHolder {
    TextView titleView;
    TextView typeView;
    ImageView iconView;
    TextView addView;
    TextView routeNumberView;
    TextView citeView;
}
