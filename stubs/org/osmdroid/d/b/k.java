// Stand-in, shortened name of osmdroid 4's MapTileFileArchiveProvider(IRegisterReceiver,
// ITileSource, IArchiveFile[]): the module that serves tiles from offline archive files. It keeps
// the archives and closes them on detach.
package org.osmdroid.d.b;

import org.osmdroid.d.c.h;
import org.osmdroid.d.d.c_2;

public class k extends q {

    private final e_2[] archives;
    private h tileSource;

    public k(c_2 registerReceiver, h tileSource, e_2[] archives) {
        this.tileSource = tileSource;
        this.archives = archives.clone();
    }

    @Override
    public void setTileSource(h tileSource) {
        this.tileSource = tileSource;
    }

    @Override
    public void detach() {
        for (e_2 archive : archives) {
            if (archive != null) {
                archive.close();
            }
        }
    }
}
