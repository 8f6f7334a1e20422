// Shortened name of RoboSpice's RetrofitSpiceRequest (com.octo.android.robospice.request.retrofit,
// robospice-retrofit 1.4.14, served by Maven Central): a thin subclass.
package com.octo.android.robospice.e.c;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class a_2<RESULT, INTERFACE> extends RetrofitSpiceRequest<RESULT, INTERFACE> {

    public a_2(Class<RESULT> clazz, Class<INTERFACE> retrofitedInterfaceClass) {
        super(clazz, retrofitedInterfaceClass);
    }
}
