// Shortened name of commons-io's IOUtils (org.apache.commons.io.IOUtils, served by Maven Central):
// a thin name over it.
package org.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class b_2 extends IOUtils {

    /** copy(input, output): the number of bytes copied, or -1 past Integer.MAX_VALUE. */
    public static int a(InputStream input, OutputStream output) throws IOException {
        return IOUtils.copy(input, output);
    }
}
