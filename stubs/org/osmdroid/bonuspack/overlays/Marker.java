// Stand-in for osmbonuspack's Marker overlay (not on Maven Central): only the members this app
// calls: setPosition, getPosition, setAnchor, setIcon, remove (from the map), onMarkerClickDefault
// (centres the map on the marker; the stand-in opens no info window). A single tap inside the
// icon (anchored at the position) calls onMarkerClickDefault.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    private GeoPoint position = new GeoPoint(0.0, 0.0);
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    /**
     * The icon is null until setIcon is called, and an unset icon means the marker is neither
     * drawn nor hit by a tap. osmbonuspack's Marker starts with a default marker icon instead.
     */
    private Drawable icon;

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** Takes this marker off the map. */
    public void remove(MapView mapView) {
        mapView.getOverlays().remove(this);
        mapView.invalidate();
    }

    /** What a tap on the marker does when nothing else is set: the map centres on it. */
    public boolean onMarkerClickDefault(Marker marker, MapView mapView) {
        // This jumps straight to the marker, while osmbonuspack animates the map to it.
        mapView.getController().setCenter(marker.getPosition());
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        Rect bounds = iconBoundsOn(mapView);
        if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
            return onMarkerClickDefault(this, mapView);
        }
        return false;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Rect bounds = iconBoundsOn(mapView);
        if (shadow || bounds == null) {
            return;
        }
        icon.setBounds(bounds);
        icon.draw(canvas);
    }

    /** The middle of the icon on the view, in pixels (used by MapView.performMarkerClick). */
    public float[] iconCenterOn(MapView mapView) {
        Rect bounds = iconBoundsOn(mapView);
        if (bounds == null) {
            double[] pixel = mapView.getProjection().toPixels(position);
            return new float[] {(float) pixel[0], (float) pixel[1]};
        }
        return new float[] {bounds.exactCenterX(), bounds.exactCenterY()};
    }

    private Rect iconBoundsOn(MapView mapView) {
        if (icon == null) {
            return null;
        }
        double[] pixel = mapView.getProjection().toPixels(position);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        int left = (int) Math.round(pixel[0] - anchorU * width);
        int top = (int) Math.round(pixel[1] - anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }
}
