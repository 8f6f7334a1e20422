// Stand-in, shortened name of osmdroid 4's DefaultResourceProxyImpl(Context): the resource proxy
// the app gives the map view (see b_2).
package org.osmdroid;

import android.content.Context;

public class a_2 implements b_2 {

    public a_2(Context context) {
    }
}
