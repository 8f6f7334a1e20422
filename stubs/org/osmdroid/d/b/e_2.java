// Stand-in, shortened name of osmdroid 4's IArchiveFile: an offline tile archive (see h, MBTiles).
package org.osmdroid.d.b;

public interface e_2 {

    /** Lets go of the archive file. */
    void close();
}
