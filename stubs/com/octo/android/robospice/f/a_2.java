// Shortened name of RoboSpice's Retrofit spice service with Gson
// (com.octo.android.robospice.retrofit.RetrofitGsonSpiceService, robospice-retrofit 1.4.14, served by
// Maven Central): a thin subclass; subclasses name the server and add their Retrofit interfaces.
package com.octo.android.robospice.f;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

public abstract class a_2 extends RetrofitGsonSpiceService {
}
