// Shortened-package name of httpmime's HttpMultipartMode (org.apache.http.entity.mime, served by
// Maven Central): the same modes, each naming the library's own.
package org.a.b.a.a;

public enum HttpMultipartMode {
    STRICT(org.apache.http.entity.mime.HttpMultipartMode.STRICT),
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE),
    RFC6532(org.apache.http.entity.mime.HttpMultipartMode.RFC6532);

    final org.apache.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}
