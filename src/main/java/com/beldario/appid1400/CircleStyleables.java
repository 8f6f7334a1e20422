package com.beldario.appid1400;

/**
 * The attribute sets of the app's own views, as aapt would write them into R.styleable: each array
 * holds the ids of the attrs declared in res/values/attrs.xml, sorted by id, so the index of an
 * attr in the TypedArray from obtainStyledAttributes is its place here.
 */
public final class CircleStyleables {

    /** CircleView: 0 circleIcon (drawable), 1 circleBackgroundColor, 2 circleTextColor. */
    public static final int[] CircleView = {
            R.attr.circleIcon, R.attr.circleBackgroundColor, R.attr.circleTextColor
    };

    /** CircleSmallView: 0 circleIcon (drawable), 1 circleBackgroundColor. */
    public static final int[] CircleSmallView = {
            R.attr.circleIcon, R.attr.circleBackgroundColor
    };

    /** LicenseImageView: 0 defaultImage (drawable), 1 infoImage (drawable). */
    public static final int[] LicenseImageView = {
            R.attr.defaultImage, R.attr.infoImage
    };

    private CircleStyleables() {
    }
}
