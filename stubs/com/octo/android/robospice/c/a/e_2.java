// Shortened name of RoboSpice's SpiceException (com.octo.android.robospice.persistence.exception,
// robospice-cache 1.4.14, served by Maven Central): a thin subclass, in which
// com.octo.android.robospice.e.a.c_2 hands a request's failure on.
package com.octo.android.robospice.c.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class e_2 extends SpiceException {
    private static final long serialVersionUID = 1L;

    public e_2(SpiceException cause) {
        super(cause.getMessage(), cause);
    }
}
