// Shortened-package name of httpmime's StringBody (org.apache.http.entity.mime.content, served by
// Maven Central): a thin subclass.
package org.a.b.a.a.a;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.StringBody;

public class e_2 extends StringBody {

    public e_2(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
