// Stand-in, shortened name of osmdroid 4's Overlay: something on the map view that draws itself
// (a(Canvas, MapView, boolean), draw) and may take a single tap (a(MotionEvent, MapView),
// onSingleTapConfirmed: true when it took the tap).
package org.osmdroid.e.a;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.e.e_2;

public abstract class a_2 {

    protected a_2(Context context) {
    }

    protected abstract void a(Canvas canvas, e_2 mapView, boolean shadow);

    public boolean a(MotionEvent event, e_2 mapView) {
        return false;
    }
}
