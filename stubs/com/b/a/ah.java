// Shortened name of OkHttp 2's Request.Builder (com.squareup.okhttp, served by Maven Central): a
// thin subclass with the shortened members the app calls.
package com.b.a;

import com.squareup.okhttp.Request;

public class ah extends Request.Builder {

    /** url. */
    public ah a(String url) {
        url(url);
        return this;
    }

    /** post. */
    public ah a(ai body) {
        post(body);
        return this;
    }

    /** build. */
    public ag a() {
        return new ag(build());
    }
}
