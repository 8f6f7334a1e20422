// Stand-in for osmdroid 4's MapTileProviderArray(ITileSource, IRegisterReceiver,
// MapTileModuleProviderBase[]): the map view's tile provider, made of tile modules. clearTileCache()
// clears the in-memory tile cache; the stand-in map view draws no tiles, so the cache stays empty.
package org.osmdroid.tileprovider;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class MapTileProviderArray {

    private final MapTileModuleProviderBase[] modules;
    private XYTileSource tileSource;
    private boolean useDataConnection = true;

    public MapTileProviderArray(XYTileSource tileSource, SimpleRegisterReceiver registerReceiver,
            MapTileModuleProviderBase[] modules) {
        this.tileSource = tileSource;
        this.modules = modules.clone();
    }

    public XYTileSource getTileSource() {
        return tileSource;
    }

    public void setTileSource(XYTileSource tileSource) {
        this.tileSource = tileSource;
        for (MapTileModuleProviderBase module : modules) {
            module.setTileSource(tileSource);
        }
    }

    public void setUseDataConnection(boolean useDataConnection) {
        this.useDataConnection = useDataConnection;
    }

    /** Clears the tiles held in memory (none: the stand-in renders no tiles). */
    public void clearTileCache() {
    }

    /** Lets go of every module (closes the archives). */
    public void detach() {
        for (MapTileModuleProviderBase module : modules) {
            module.detach();
        }
    }
}
