// Shortened name of Universal Image Loader's ImageLoader (com.nostra13.universalimageloader.core,
// 1.9.5, served by Maven Central): a thin name over the library's one ImageLoader.getInstance(),
// so the real and the shortened name share one loader, its configuration and its caches.
package com.a.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class f {
    private static volatile f instance;

    final ImageLoader loader;

    private f(ImageLoader loader) {
        this.loader = loader;
    }

    /** getInstance. */
    public static f a() {
        if (instance == null) {
            synchronized (f.class) {
                if (instance == null) {
                    instance = new f(ImageLoader.getInstance());
                }
            }
        }
        return instance;
    }

    /** isInited. */
    public boolean b() {
        return loader.isInited();
    }

    /** init. */
    public void a(g configuration) {
        loader.init(configuration == null ? null : configuration.configuration);
    }

    /** displayImage(uri, imageView, options). */
    public void a(String uri, ImageView imageView, d_2 options) {
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }

    /** displayImage(uri, imageView, options, listener). */
    public void a(String uri, ImageView imageView, d_2 options, final com.a.a.b.a.d_2 listener) {
        ImageLoadingListener realListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, failReason == null ? null : new com.a.a.b.a.a_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
        loader.displayImage(uri, imageView, options == null ? null : options.options, realListener);
    }
}
