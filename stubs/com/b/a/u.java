// Shortened name of OkHttp 2's FormEncodingBuilder (com.squareup.okhttp, served by Maven Central):
// a thin name over it.
package com.b.a;

import com.squareup.okhttp.FormEncodingBuilder;

public class u {
    final FormEncodingBuilder builder = new FormEncodingBuilder();

    /** add. */
    public u a(String name, String value) {
        builder.add(name, value);
        return this;
    }

    /** build. */
    public ai a() {
        return new ai(builder.build());
    }
}
