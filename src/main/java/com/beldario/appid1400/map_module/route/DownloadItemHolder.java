/*
 * Holds the title, description, count and open-button views of one downloadable route row.
 */
package com.beldario.appid1400.map_module.route;

import android.widget.Button;
import android.widget.TextView;

class DownloadItemHolder {
    TextView titleView;
    TextView descriptionView;
    TextView countView;
    Button openButton;
}
