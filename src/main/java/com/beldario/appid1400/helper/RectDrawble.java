package com.beldario.appid1400.helper;

import android.graphics.drawable.ShapeDrawable;

/**
 * Shape drawable filled with a single color
 */
public class RectDrawble extends ShapeDrawable {

    /**
     * With no shape set, the paint color fills the drawable's bounds.
     */
    public RectDrawble(int color) {
        super();
        getPaint().setColor(color);
    }
}
