// Stand-in, shortened name of osmdroid 4's MapView.LayoutParams(width, height, geoPoint, alignment,
// offsetX, offsetY): layout parameters of a view placed on the map (at a map point, or plain
// width and height when the point is null, as this app uses it).
package org.osmdroid.e;

import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;

public class f extends ViewGroup.LayoutParams {

    public final GeoPoint geoPoint;
    public final int alignment;
    public final int offsetX;
    public final int offsetY;

    public f(int width, int height, GeoPoint geoPoint, int alignment, int offsetX, int offsetY) {
        super(width, height);
        this.geoPoint = geoPoint;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
