/*
 * A ShapeDrawable with a round-rectangle shape and the given fill colour.
 */
package com.beldario.appid1400.helper;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Shape drawable filled with a single color, with all four corners rounded
 */
public class RoundedDrawble extends ShapeDrawable {

    /**
     * radius is in pixels and applies to every corner (x and y alike); there is no inner hole.
     */
    public RoundedDrawble(float radius, int color) {
        // RoundRectShape reads eight values: an x and a y radius for each corner, clockwise from
        // the top left.
        super(new RoundRectShape(new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, null, null));
        getPaint().setColor(color);
    }
}
