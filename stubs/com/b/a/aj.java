// Shortened name of OkHttp 2's Response (com.squareup.okhttp, served by Maven Central): a thin name
// over the library's response with the shortened members the app calls.
package com.b.a;

import com.squareup.okhttp.Response;

public class aj {
    final Response response;

    aj(Response response) {
        this.response = response;
    }

    /** isSuccessful. */
    public boolean d() {
        return response.isSuccessful();
    }

    /** message. */
    public String e() {
        return response.message();
    }

    /** body. */
    public al h() {
        return response.body() == null ? null : new al(response.body());
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
