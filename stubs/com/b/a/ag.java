// Shortened name of OkHttp 2's Request (com.squareup.okhttp, served by Maven Central): a thin name
// over the library's request, as com.b.a.ah builds it.
package com.b.a;

import com.squareup.okhttp.Request;

public class ag {
    final Request request;

    ag(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return request.toString();
    }
}
