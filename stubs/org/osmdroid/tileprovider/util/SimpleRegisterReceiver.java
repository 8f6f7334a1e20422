// Stand-in for osmdroid 4's SimpleRegisterReceiver(Context): the context through
// which tile providers would register broadcast receivers. This app only constructs one and hands
// it to a tile provider; the stand-in providers register nothing.
package org.osmdroid.tileprovider.util;

import android.content.Context;

/**
 * This has no registerReceiver or unregisterReceiver, unlike osmdroid's class.
 */
public class SimpleRegisterReceiver {

    final Context context;

    public SimpleRegisterReceiver(Context context) {
        this.context = context;
    }
}
