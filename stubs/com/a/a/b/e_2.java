// Shortened name of Universal Image Loader's DisplayImageOptions.Builder
// (com.nostra13.universalimageloader.core, served by Maven Central): a thin subclass with the
// shortened members the app calls.
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class e_2 extends DisplayImageOptions.Builder {

    /** cacheInMemory(flag). */
    public e_2 b(boolean cacheInMemory) {
        cacheInMemory(cacheInMemory);
        return this;
    }

    /** cacheOnDisk(flag). */
    public e_2 a(boolean cacheOnDisk) {
        cacheOnDisk(cacheOnDisk);
        return this;
    }

    /** imageScaleType(type). */
    public e_2 a(com.a.a.b.a.e_2 imageScaleType) {
        imageScaleType(imageScaleType == null ? null : imageScaleType.type);
        return this;
    }

    /** build. */
    public d_2 a() {
        return new d_2(build());
    }
}
