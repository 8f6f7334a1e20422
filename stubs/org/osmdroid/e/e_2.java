// Stand-in, shortened name of osmdroid 4's MapView (with MBTiles offline tiles, as this app uses
// it): only the members this app calls, plus taps for a test. A renderer: it draws a plain
// background and keeps what the app sets: overlays, tile source and provider, centre and zoom
// (getController(): a(int) setZoom, b(GeoPoint) setCenter), zoom limit and control flags.
// getProjection_2().a(x, y) turns a view pixel into a map point (Web Mercator, as osmdroid).
// performTap and performMarkerClick hand a single tap to the overlays, top one first, as a touch
// on the library's view does.
package org.osmdroid.e;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.bonuspack.a.b_2;
import org.osmdroid.d.b.q;
import org.osmdroid.d.c.g;
import org.osmdroid.d.c.h;
import org.osmdroid.d.d.c_2;
import org.osmdroid.d.i;
import org.osmdroid.e.a.a_2;
import org.osmdroid.util.GeoPoint;

public class e_2 extends ViewGroup {

    private final List<a_2> overlays = new CopyOnWriteArrayList<a_2>();
    private final MapController controller = new MapController();
    private final Projection projection = new Projection();
    private final int tileSizePixels;
    private final i tileProvider;
    private h tileSource;
    private Integer maxZoomLevel;
    private int zoomLevel;
    private double centerLatitude;
    private double centerLongitude;
    private boolean multiTouchControls;
    private boolean builtInZoomControls;

    public e_2(Context context, int tileSizePixels, org.osmdroid.b_2 resourceProxy, i tileProvider) {
        super(context);
        setWillNotDraw(false);
        this.tileSizePixels = tileSizePixels;
        if (tileProvider == null) {
            // As the library: without a provider the view makes one for the default source.
            tileProvider = new i(g.a, new c_2(context), new q[0]);
        }
        this.tileProvider = tileProvider;
        this.tileSource = tileProvider.getTileSource();
    }

    // ------------------------------------------------------------------ what the app sets

    public List<a_2> getOverlays() {
        return overlays;
    }

    public i getTileProvider() {
        return tileProvider;
    }

    public void setTileSource(h tileSource) {
        this.tileSource = tileSource;
        tileProvider.setTileSource(tileSource);
        controller.a(zoomLevel);
        invalidate();
    }

    public void setUseDataConnection(boolean useDataConnection) {
        tileProvider.setUseDataConnection(useDataConnection);
    }

    public void setMultiTouchControls(boolean multiTouchControls) {
        this.multiTouchControls = multiTouchControls;
    }

    public void setBuiltInZoomControls(boolean builtInZoomControls) {
        this.builtInZoomControls = builtInZoomControls;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    /** The highest zoom level; null falls back to the tile source's. */
    public void setMaxZoomLevel(Integer maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        controller.a(zoomLevel);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatitude, centerLongitude);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Projection getProjection_2() {
        return projection;
    }

    private int getMaxZoomLevel() {
        return maxZoomLevel != null ? maxZoomLevel : tileSource.getMaximumZoomLevel();
    }

    private int getMinZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    /** osmdroid 4's MapController: a(int) setZoom (clamped, returns the new level), b(GeoPoint) setCenter. */
    public final class MapController {

        private MapController() {
        }

        public int a(int zoom) {
            int clamped = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
            if (clamped != zoomLevel) {
                zoomLevel = clamped;
                invalidate();
            }
            return zoomLevel;
        }

        public void b(GeoPoint center) {
            centerLatitude = center.c();
            centerLongitude = center.d();
            invalidate();
        }
    }

    /** osmdroid 4's Projection: a(x, y) fromPixels, the map point shown at a pixel of the view. */
    public final class Projection {

        private Projection() {
        }

        public GeoPoint a(int x, int y) {
            double mapSize = (double) tileSizePixels * (1L << zoomLevel);
            double worldX = centerPixelX(mapSize) - getWidth() / 2.0 + x;
            double worldY = centerPixelY(mapSize) - getHeight() / 2.0 + y;
            worldX = Math.max(0, Math.min(mapSize, worldX));
            worldY = Math.max(0, Math.min(mapSize, worldY));
            double longitude = worldX / mapSize * 360.0 - 180.0;
            double latitude = 90.0 - 360.0 * Math.atan(Math.exp((worldY / mapSize - 0.5) * 2 * Math.PI)) / Math.PI;
            return new GeoPoint(latitude, longitude);
        }

        /** The view pixel (x, y) that shows this map point. */
        public double[] toPixels(GeoPoint point) {
            double mapSize = (double) tileSizePixels * (1L << zoomLevel);
            double left = centerPixelX(mapSize) - getWidth() / 2.0;
            double top = centerPixelY(mapSize) - getHeight() / 2.0;
            return new double[] {longitudeToPixelX(point.d(), mapSize) - left, latitudeToPixelY(point.c(), mapSize) - top};
        }

        private double centerPixelX(double mapSize) {
            return longitudeToPixelX(centerLongitude, mapSize);
        }

        private double centerPixelY(double mapSize) {
            return latitudeToPixelY(centerLatitude, mapSize);
        }

        private double longitudeToPixelX(double longitude, double mapSize) {
            return (longitude + 180.0) / 360.0 * mapSize;
        }

        private double latitudeToPixelY(double latitude, double mapSize) {
            double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
            double sinLatitude = Math.sin(Math.toRadians(clamped));
            return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * mapSize;
        }
    }

    // ------------------------------------------------------------------ taps played by a test

    /** A single tap at this view pixel: each overlay from the top gets it until one takes it. */
    public boolean performTap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        try {
            // The overlays as they were when the tap came: one that a handler adds gets no part of it.
            List<a_2> snapshot = new ArrayList<a_2>(overlays);
            for (int index = snapshot.size() - 1; index >= 0; index--) {
                if (snapshot.get(index).a(event, this)) {
                    return true;
                }
            }
            return false;
        } finally {
            event.recycle();
        }
    }

    /** A single tap on the middle of this marker's icon (see performTap). */
    public boolean performMarkerClick(b_2 marker) {
        float[] iconCenter = marker.iconCenterOn(this);
        return performTap(iconCenter[0], iconCenter[1]);
    }

    // ------------------------------------------------------------------ view

    @Override
    protected void onDetachedFromWindow() {
        tileProvider.detach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No child views.
    }
}
