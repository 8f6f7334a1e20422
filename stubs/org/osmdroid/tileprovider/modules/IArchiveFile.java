// Stand-in for osmdroid 4's IArchiveFile: an offline tile archive (see MBTilesFileArchive).
package org.osmdroid.tileprovider.modules;

/**
 * This has no getInputStream, unlike osmdroid's IArchiveFile.
 */
public interface IArchiveFile {

    /** Lets go of the archive file. */
    void close();
}
