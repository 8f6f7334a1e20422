// Shortened name of Universal Image Loader's ImageLoadingListener
// (com.nostra13.universalimageloader.core.listener, served by Maven Central) with its shortened
// methods; com.a.a.b.f hands the library's events on to it.
package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface d_2 {

    /** onLoadingStarted. */
    void a(String imageUri, View view);

    /** onLoadingFailed. */
    void a(String imageUri, View view, a_2 failReason);

    /** onLoadingComplete. */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** onLoadingCancelled. */
    void b(String imageUri, View view);
}
