// Shortened name of Universal Image Loader's SimpleImageLoadingListener
// (com.nostra13.universalimageloader.core.listener, served by Maven Central): the listener
// com.a.a.b.a.d_2 with empty methods, for subclasses to override some.
package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class j implements d_2 {

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, a_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
