// Stand-in for osmdroid 4's MapView (with MBTiles offline tiles, as this app uses it): only the
// members this app calls, plus taps for a test. A renderer: it draws a plain background and keeps
// what the app sets: overlays, tile source and provider, centre and zoom (getController(): setZoom,
// setCenter), zoom limit and control flags. getProjection().fromPixels(x, y) turns a view pixel
// into a map point (Web Mercator, as osmdroid).
// performTap and performMarkerClick hand a single tap to the overlays, top one first, as a touch
// on the library's view does.
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public class MapView extends ViewGroup {

    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController();
    private final Projection projection = new Projection();
    private final int tileSizePixels;
    private final MapTileProviderArray tileProvider;
    private XYTileSource tileSource;
    private Integer maxZoomLevel;
    private int zoomLevel;
    private double centerLatitude;
    private double centerLongitude;
    private boolean multiTouchControls;
    private boolean builtInZoomControls;

    public MapView(Context context, int tileSizePixels, ResourceProxy resourceProxy,
            MapTileProviderArray tileProvider) {
        super(context);
        setWillNotDraw(false);
        this.tileSizePixels = tileSizePixels;
        if (tileProvider == null) {
            // As the library: without a provider the view makes one for the default source.
            tileProvider = new MapTileProviderArray(TileSourceFactory.MAPNIK, new SimpleRegisterReceiver(context),
                    new MapTileModuleProviderBase[0]);
        }
        this.tileProvider = tileProvider;
        this.tileSource = tileProvider.getTileSource();
    }

    // ------------------------------------------------------------------ what the app sets

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapTileProviderArray getTileProvider() {
        return tileProvider;
    }

    public void setTileSource(XYTileSource tileSource) {
        this.tileSource = tileSource;
        tileProvider.setTileSource(tileSource);
        controller.setZoom(zoomLevel);
        invalidate();
    }

    public void setUseDataConnection(boolean useDataConnection) {
        tileProvider.setUseDataConnection(useDataConnection);
    }

    public void setMultiTouchControls(boolean multiTouchControls) {
        // The flag is only kept here, so pinching does nothing, while osmdroid's view zooms on a
        // pinch when this is on.
        this.multiTouchControls = multiTouchControls;
    }

    public void setBuiltInZoomControls(boolean builtInZoomControls) {
        // The flag is only kept here, while osmdroid's view then shows zoom buttons on a touch.
        this.builtInZoomControls = builtInZoomControls;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    /** The highest zoom level; null falls back to the tile source's. */
    public void setMaxZoomLevel(Integer maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        controller.setZoom(zoomLevel);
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

    public Projection getProjection() {
        return projection;
    }

    private int getMaxZoomLevel() {
        return maxZoomLevel != null ? maxZoomLevel : tileSource.getMaximumZoomLevel();
    }

    private int getMinZoomLevel() {
        return tileSource.getMinimumZoomLevel();
    }

    /** osmdroid 4's MapController: setZoom (clamped, returns the new level), setCenter. */
    public final class MapController {

        private MapController() {
        }

        public int setZoom(int zoom) {
            int clamped = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
            if (clamped != zoomLevel) {
                zoomLevel = clamped;
                invalidate();
            }
            return zoomLevel;
        }

        public void setCenter(GeoPoint center) {
            centerLatitude = center.getLatitude();
            centerLongitude = center.getLongitude();
            invalidate();
        }
    }

    /** osmdroid 4's Projection: fromPixels(x, y), the map point shown at a pixel of the view. */
    public final class Projection {

        private Projection() {
        }

        public GeoPoint fromPixels(int x, int y) {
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
            return new double[] {longitudeToPixelX(point.getLongitude(), mapSize) - left, latitudeToPixelY(point.getLatitude(), mapSize) - top};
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
            List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
            for (int index = snapshot.size() - 1; index >= 0; index--) {
                if (snapshot.get(index).onSingleTapConfirmed(event, this)) {
                    return true;
                }
            }
            return false;
        } finally {
            event.recycle();
        }
    }

    /** A single tap on the middle of this marker's icon (see performTap). */
    public boolean performMarkerClick(Marker marker) {
        float[] iconCenter = marker.iconCenterOn(this);
        return performTap(iconCenter[0], iconCenter[1]);
    }

    // ------------------------------------------------------------------ view

    @Override
    protected void onDetachedFromWindow() {
        // Only the tile provider is let go here. osmdroid's view also tells each overlay that the
        // view is detached.
        tileProvider.detach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the background is drawn, so no overlay's draw is called from here. osmdroid's view
        // draws the tiles and then each overlay at this point.
        canvas.drawColor(0xFFF2EFE9);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No child views.
    }

    // osmdroid 4's MapView.LayoutParams(width, height, geoPoint, alignment, offsetX, offsetY): layout
    // parameters of a view placed on the map (at a map point, or plain width and height when the
    // point is null, as this app uses it).
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final GeoPoint geoPoint;
        public final int alignment;
        public final int offsetX;
        public final int offsetY;

        public LayoutParams(int width, int height, GeoPoint geoPoint, int alignment, int offsetX, int offsetY) {
            super(width, height);
            this.geoPoint = geoPoint;
            this.alignment = alignment;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
