// Stand-in for osmdroid 4's Overlay: something on the map view that draws itself (draw) and may
// take a single tap (onSingleTapConfirmed: true when it took the tap).
package org.osmdroid.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

public abstract class Overlay {

    /**
     * The context is ignored in this stub; osmdroid's Overlay reads the screen density from it.
     */
    protected Overlay(Context context) {
    }

    protected abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        return false;
    }
}
