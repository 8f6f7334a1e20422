// Stand-in for osmdroid 4's MapTileFileArchiveProvider(IRegisterReceiver, ITileSource,
// IArchiveFile[]): the module that serves tiles from offline archive files. It keeps the archives
// and closes them on detach.
package org.osmdroid.tileprovider.modules;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class MapTileFileArchiveProvider extends MapTileModuleProviderBase {

    private final IArchiveFile[] archives;
    private XYTileSource tileSource;

    public MapTileFileArchiveProvider(SimpleRegisterReceiver registerReceiver, XYTileSource tileSource,
            IArchiveFile[] archives) {
        this.tileSource = tileSource;
        this.archives = archives.clone();
    }

    @Override
    public void setTileSource(XYTileSource tileSource) {
        this.tileSource = tileSource;
    }

    @Override
    public void detach() {
        for (IArchiveFile archive : archives) {
            if (archive != null) {
                archive.close();
            }
        }
    }
}
