// Shortened name of RoboSpice's RequestListener (com.octo.android.robospice.request.listener,
// robospice 1.4.14, served by Maven Central) with its shortened methods: it is a RequestListener, and
// the library's onRequestSuccess / onRequestFailure go on to a(result) / a(exception).
package com.octo.android.robospice.e.a;

import com.octo.android.robospice.c.a.e_2;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public interface c_2<RESULT> extends RequestListener<RESULT> {

    /** onRequestFailure. */
    void a(e_2 spiceException);

    /** onRequestSuccess. */
    void a(RESULT result);

    @Override
    default void onRequestFailure(SpiceException spiceException) {
        a(spiceException instanceof e_2 ? (e_2) spiceException : new e_2(spiceException));
    }

    @Override
    default void onRequestSuccess(RESULT result) {
        a(result);
    }
}
