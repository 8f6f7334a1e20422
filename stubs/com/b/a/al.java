// Shortened name of OkHttp 2's ResponseBody (com.squareup.okhttp, served by Maven Central), as
// com.b.a.aj.h() hands it back: a thin body over the library's body.
package com.b.a;

import java.io.IOException;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import okio.BufferedSource;

public class al extends ResponseBody {
    final ResponseBody body;

    al(ResponseBody body) {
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
    public BufferedSource source() throws IOException {
        return body.source();
    }

    /** string. */
    public String f() throws IOException {
        return string();
    }
}
