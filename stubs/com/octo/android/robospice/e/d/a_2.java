// Shortened name of RoboSpice's SimpleTextRequest (com.octo.android.robospice.request.simple,
// robospice 1.4.14, served by Maven Central): a thin subclass; it loads the text at the URL.
package com.octo.android.robospice.e.d;

import com.octo.android.robospice.request.simple.SimpleTextRequest;

public class a_2 extends SimpleTextRequest {

    public a_2(String url) {
        super(url);
    }
}
