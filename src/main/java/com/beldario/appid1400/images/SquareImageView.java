package com.beldario.appid1400.images;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width, so grid cells stay square.
 */
final class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set height to the same value as our measured width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
