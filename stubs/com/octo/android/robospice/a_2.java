// Shortened name of RoboSpice's SpiceManager (com.octo.android.robospice, robospice 1.4.14, served
// by Maven Central): a thin subclass with the shortened members the app calls.
package com.octo.android.robospice;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class a_2 extends SpiceManager {

    public a_2(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    /** start(context). */
    public void a(Context context) {
        start(context);
    }

    /** shouldStop(). */
    public void c() {
        shouldStop();
    }

    /** execute(request, cacheKey, cacheExpiryDuration, listener). */
    public <T> void a(SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration,
                      RequestListener<T> requestListener) {
        execute(request, requestCacheKey, cacheExpiryDuration, requestListener);
    }
}
