// Stand-in, shortened name of osmdroid 4's SimpleRegisterReceiver(Context): the context through
// which tile providers would register broadcast receivers. This app only constructs one and hands
// it to a tile provider; the stand-in providers register nothing.
package org.osmdroid.d.d;

import android.content.Context;

public class c_2 {

    final Context context;

    public c_2(Context context) {
        this.context = context;
    }
}
