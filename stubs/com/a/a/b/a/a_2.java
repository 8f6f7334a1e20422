// Shortened name of Universal Image Loader's FailReason
// (com.nostra13.universalimageloader.core.assist, served by Maven Central): a thin subclass carrying
// the library's fail type and cause.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class a_2 extends FailReason {

    public a_2(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
