// Stand-in, shortened name of osmdroid 4's MapTileModuleProviderBase: one source of tiles inside a
// tile provider (see k, the archive module).
package org.osmdroid.d.b;

import org.osmdroid.d.c.h;

public abstract class q {

    /** The provider now serves tiles of this source. */
    public abstract void setTileSource(h tileSource);

    /** Lets go of what the module holds open. */
    public abstract void detach();
}
