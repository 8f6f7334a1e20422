// Stand-in, shortened name of osmbonuspack's Marker overlay (not on Maven Central): only the
// members this app calls. a(GeoPoint) setPosition, a() getPosition, a(float, float) setAnchor,
// a(Drawable) setIcon, a(MapView) remove from the map, a(Marker, MapView) onMarkerClickDefault
// (centres the map on the marker; the stand-in opens no info window). A single tap inside the
// icon (anchored at the position) calls a(Marker, MapView).
package org.osmdroid.bonuspack.a;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.e.a.a_2;
import org.osmdroid.e.e_2;
import org.osmdroid.util.GeoPoint;

public class b_2 extends a_2 {

    private GeoPoint position = new GeoPoint(0.0, 0.0);
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private Drawable icon;

    public b_2(e_2 mapView) {
        super(mapView.getContext());
    }

    public void a(GeoPoint position) {
        this.position = position;
    }

    public GeoPoint a() {
        return position;
    }

    public void a(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }

    /** Takes this marker off the map. */
    public void a(e_2 mapView) {
        mapView.getOverlays().remove(this);
        mapView.invalidate();
    }

    /** What a tap on the marker does when nothing else is set: the map centres on it. */
    public boolean a(b_2 marker, e_2 mapView) {
        mapView.getController().b(marker.a());
        return true;
    }

    @Override
    public boolean a(MotionEvent event, e_2 mapView) {
        Rect bounds = iconBoundsOn(mapView);
        if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
            return a(this, mapView);
        }
        return false;
    }

    @Override
    protected void a(Canvas canvas, e_2 mapView, boolean shadow) {
        Rect bounds = iconBoundsOn(mapView);
        if (shadow || bounds == null) {
            return;
        }
        icon.setBounds(bounds);
        icon.draw(canvas);
    }

    /** The middle of the icon on the view, in pixels (used by e_2.performMarkerClick). */
    public float[] iconCenterOn(e_2 mapView) {
        Rect bounds = iconBoundsOn(mapView);
        if (bounds == null) {
            double[] pixel = mapView.getProjection_2().toPixels(position);
            return new float[] {(float) pixel[0], (float) pixel[1]};
        }
        return new float[] {bounds.exactCenterX(), bounds.exactCenterY()};
    }

    private Rect iconBoundsOn(e_2 mapView) {
        if (icon == null) {
            return null;
        }
        double[] pixel = mapView.getProjection_2().toPixels(position);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        int left = (int) Math.round(pixel[0] - anchorU * width);
        int top = (int) Math.round(pixel[1] - anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }
}
