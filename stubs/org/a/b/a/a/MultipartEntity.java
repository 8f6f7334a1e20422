// Shortened-package name of httpmime's MultipartEntity (org.apache.http.entity.mime, served by
// Maven Central): a thin subclass. Its writeTo declares no IOException (the app's subclass
// overrides it so), but an IOException of the library still reaches the HTTP client unchanged.
package org.a.b.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super();
    }

    public MultipartEntity(HttpMultipartMode mode) {
        super(mode == null ? null : mode.mode);
    }

    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode == null ? null : mode.mode, boundary, charset);
    }

    @Override
    public void writeTo(OutputStream outstream) {
        try {
            super.writeTo(outstream);
        } catch (IOException e) {
            throw MultipartEntity.<RuntimeException>rethrow(e);
        }
    }

    /** Throws t as it is; the type parameter only quiets the compiler's check of checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
