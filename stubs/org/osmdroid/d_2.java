// Stand-in, shortened name of osmdroid 4's ResourceProxy.string: the names of the tile sources
// (offline_mode is the one the app uses; mapnik names the default source, d.c.g.a).
package org.osmdroid;

public enum d_2 {
    mapnik,
    offline_mode
}
