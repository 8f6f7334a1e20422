/*
 * Holds the five row views MarkersAdapter.getView fills per invitation.
 */
package com.beldario.appid1400.invitation;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView textView;
	TextView nameView;
	TextView distanceView;
	TextView typeView;
	ImageView imageView;
}
