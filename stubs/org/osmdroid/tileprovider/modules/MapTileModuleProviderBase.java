// Stand-in for osmdroid 4's MapTileModuleProviderBase: one source of tiles inside a tile provider
// (see MapTileFileArchiveProvider, the archive module).
package org.osmdroid.tileprovider.modules;

import org.osmdroid.tileprovider.tilesource.XYTileSource;

public abstract class MapTileModuleProviderBase {

    /** The provider now serves tiles of this source. */
    public abstract void setTileSource(XYTileSource tileSource);

    /** Lets go of what the module holds open. */
    public abstract void detach();
}
