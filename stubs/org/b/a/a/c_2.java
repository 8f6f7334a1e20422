// Shortened name of json-simple's ParseException (org.json.simple.parser.ParseException, served by
// Maven Central): a thin subclass that org.b.a.a.b_2 throws with the position, type and unexpected
// token of the parser's own exception.
package org.b.a.a;

import org.json.simple.parser.ParseException;

public class c_2 extends ParseException {
    private static final long serialVersionUID = 1L;

    public c_2(ParseException cause) {
        super(cause.getPosition(), cause.getErrorType(), cause.getUnexpectedObject());
        initCause(cause);
    }
}
