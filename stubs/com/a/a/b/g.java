// Shortened name of Universal Image Loader's ImageLoaderConfiguration
// (com.nostra13.universalimageloader.core, served by Maven Central): a thin name over it.
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class g {
    final ImageLoaderConfiguration configuration;

    private g(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** createDefault(context). */
    public static g a(Context context) {
        return new g(ImageLoaderConfiguration.createDefault(context));
    }
}
