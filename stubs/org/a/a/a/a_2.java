// Shortened name of commons-io's FileUtils (org.apache.commons.io.FileUtils, served by Maven
// Central): a thin name over it.
package org.a.a.a;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class a_2 extends FileUtils {

    /** copyFileToDirectory(srcFile, destDir). */
    public static void a(File srcFile, File destDir) throws IOException {
        FileUtils.copyFileToDirectory(srcFile, destDir);
    }
}
