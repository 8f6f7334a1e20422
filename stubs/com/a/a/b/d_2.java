// Shortened name of Universal Image Loader's DisplayImageOptions
// (com.nostra13.universalimageloader.core, served by Maven Central), as com.a.a.b.e_2 builds it: a
// thin name over the library's options.
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {
    final DisplayImageOptions options;

    d_2(DisplayImageOptions options) {
        this.options = options;
    }
}
