// Shortened name of OkHttp 2's Call (com.squareup.okhttp, served by Maven Central), as
// com.b.a.ad.a(ag) hands it back: a thin name over the library's call.
package com.b.a;

import java.io.IOException;

import com.squareup.okhttp.Call;

public class k {
    final Call call;

    k(Call call) {
        this.call = call;
    }

    /** execute. */
    public aj a() throws IOException {
        return new aj(call.execute());
    }
}
