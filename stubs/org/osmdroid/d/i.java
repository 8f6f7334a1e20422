// Stand-in, shortened name of osmdroid 4's MapTileProviderArray(ITileSource, IRegisterReceiver,
// MapTileModuleProviderBase[]): the map view's tile provider, made of tile modules. f() clears
// the in-memory tile cache; the stand-in map view draws no tiles, so the cache stays empty.
package org.osmdroid.d;

import org.osmdroid.d.b.q;
import org.osmdroid.d.c.h;
import org.osmdroid.d.d.c_2;

public class i {

    private final q[] modules;
    private h tileSource;
    private boolean useDataConnection = true;

    public i(h tileSource, c_2 registerReceiver, q[] modules) {
        this.tileSource = tileSource;
        this.modules = modules.clone();
    }

    public h getTileSource() {
        return tileSource;
    }

    public void setTileSource(h tileSource) {
        this.tileSource = tileSource;
        for (q module : modules) {
            module.setTileSource(tileSource);
        }
    }

    public void setUseDataConnection(boolean useDataConnection) {
        this.useDataConnection = useDataConnection;
    }

    /** Clears the tiles held in memory (none: the stand-in renders no tiles). */
    public void f() {
    }

    /** Lets go of every module (closes the archives). */
    public void detach() {
        for (q module : modules) {
            module.detach();
        }
    }
}
