// Shortened name of OkHttp 2's RequestBody (com.squareup.okhttp, served by Maven Central): a thin
// body that hands everything on to the library's body (as com.b.a.u builds it).
package com.b.a;

import java.io.IOException;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import okio.BufferedSink;

public class ai extends RequestBody {
    final RequestBody body;

    ai(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
