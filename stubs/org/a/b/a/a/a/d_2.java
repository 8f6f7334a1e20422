// Shortened-package name of httpmime's FileBody (org.apache.http.entity.mime.content, served by
// Maven Central): a thin subclass.
package org.a.b.a.a.a;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class d_2 extends FileBody {

    public d_2(File file, String mimeType) {
        super(file, mimeType);
    }
}
