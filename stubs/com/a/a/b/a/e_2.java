// Shortened name of Universal Image Loader's ImageScaleType
// (com.nostra13.universalimageloader.core.assist, served by Maven Central): the constant the app
// uses, naming the library's own.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum e_2 {
    NONE(ImageScaleType.NONE);

    public final ImageScaleType type;

    e_2(ImageScaleType type) {
        this.type = type;
    }
}
