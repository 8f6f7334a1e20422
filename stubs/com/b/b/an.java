// Shortened name of Picasso's RequestCreator (com.squareup.picasso, served by Maven Central), as
// com.b.b.z hands it back: a thin name over the library's request with the shortened members the
// app calls.
package com.b.b;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public class an {
    final RequestCreator request;

    an(RequestCreator request) {
        this.request = request;
    }

    /** placeholder(resourceId). */
    public an a(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    /** error(resourceId). */
    public an b(int resourceId) {
        request.error(resourceId);
        return this;
    }

    /** fit(): resize to the target view's size. */
    public an c() {
        request.fit();
        return this;
    }

    /** centerCrop(). */
    public an a() {
        request.centerCrop();
        return this;
    }

    /** into(target). */
    public void a(ImageView target) {
        request.into(target);
    }
}
