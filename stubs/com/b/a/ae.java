// Shortened name of OkHttp 2's OkUrlFactory (com.squareup.okhttp, okhttp-urlconnection, served by
// Maven Central): a thin name over it.
package com.b.a;

import java.net.HttpURLConnection;
import java.net.URL;

import com.squareup.okhttp.OkUrlFactory;

public class ae {
    final OkUrlFactory factory;

    public ae(ad client) {
        this.factory = new OkUrlFactory(client);
    }

    /** open. */
    public HttpURLConnection a(URL url) {
        return factory.open(url);
    }
}
