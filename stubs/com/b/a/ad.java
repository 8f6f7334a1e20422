// Shortened name of OkHttp 2's OkHttpClient (com.squareup.okhttp, served by Maven Central): a thin
// subclass with the shortened members the app calls.
package com.b.a;

import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.OkHttpClient;

public class ad extends OkHttpClient {

    /** setConnectTimeout. */
    public void a(long timeout, TimeUnit unit) {
        setConnectTimeout(timeout, unit);
    }

    /** setReadTimeout. */
    public void b(long timeout, TimeUnit unit) {
        setReadTimeout(timeout, unit);
    }

    /** newCall. */
    public k a(ag request) {
        return new k(newCall(request.request));
    }
}
