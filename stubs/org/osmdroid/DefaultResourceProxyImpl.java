// Stand-in for osmdroid 4's DefaultResourceProxyImpl(Context): the resource proxy the app gives the
// map view (see ResourceProxy).
package org.osmdroid;

import android.content.Context;

public class DefaultResourceProxyImpl implements ResourceProxy {

    /**
     * The context is ignored here, while osmdroid's proxy uses it for its images.
     */
    public DefaultResourceProxyImpl(Context context) {
    }
}
