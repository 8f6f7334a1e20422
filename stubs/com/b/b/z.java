// Shortened name of Picasso (com.squareup.picasso.Picasso 2.5.2, served by Maven Central): a thin
// name over the library's one shared instance, so the real and the shortened name load through the
// same Picasso (and the same memory cache).
package com.b.b;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class z {
    final Picasso picasso;

    private z(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with(context). */
    public static z a(Context context) {
        return new z(Picasso.with(context));
    }

    /** load(path). */
    public an a(String path) {
        return new an(picasso.load(path));
    }

    /** load(resourceId). */
    public an a(int resourceId) {
        return new an(picasso.load(resourceId));
    }
}
