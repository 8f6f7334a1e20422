// Stand-in for mapsforge 0.5.0's Android MapView (its Android layer is not on Maven Central), on top
// of the served mapsforge-map model and layers: only the members this app calls, plus taps for a
// test. A renderer: it draws a plain background in the display model's colour and keeps what the
// app sets: the model (position and zoom), the layers (through the served LayerManager, whose
// drawing thread is not started), the scale bar and the zoom limits. performTap and
// performLongPress hand a tap at a map point to the layers, top layer first, as a touch on the
// library's view does.
package org.mapsforge.map.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.view.FpsCounter;
import org.mapsforge.map.view.FrameBuffer;

public class MapView extends ViewGroup implements org.mapsforge.map.view.MapView {

    private final Model model;
    private final FpsCounter fpsCounter;
    private final FrameBuffer frameBuffer;
    private final LayerManager layerManager;
    private final MapZoomControls mapZoomControls;
    private MapScaleBar mapScaleBar;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
        if (AndroidGraphicFactory.INSTANCE == null) {
            AndroidGraphicFactory.createInstance((android.app.Application) context.getApplicationContext());
        }
        AndroidGraphicFactory graphicFactory = AndroidGraphicFactory.INSTANCE;
        model = new Model();
        fpsCounter = new FpsCounter(graphicFactory, model.displayModel);
        frameBuffer = new FrameBuffer(model.frameBufferModel, model.displayModel, graphicFactory);
        layerManager = new LayerManager(this, model.mapViewPosition, graphicFactory);
        mapZoomControls = new MapZoomControls(model.mapViewPosition);
        mapScaleBar = new DefaultMapScaleBar(model.mapViewPosition, model.mapViewDimension, graphicFactory,
                model.displayModel);
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public LayerManager getLayerManager() {
        return layerManager;
    }

    @Override
    public MapScaleBar getMapScaleBar() {
        return mapScaleBar;
    }

    @Override
    public void setMapScaleBar(MapScaleBar mapScaleBar) {
        if (this.mapScaleBar != null) {
            this.mapScaleBar.destroy();
        }
        this.mapScaleBar = mapScaleBar;
    }

    public MapZoomControls getMapZoomControls() {
        return mapZoomControls;
    }

    public void setBuiltInZoomControls(boolean showZoomControls) {
        mapZoomControls.setShowMapZoomControls(showZoomControls);
    }

    @Override
    public FpsCounter getFpsCounter() {
        return fpsCounter;
    }

    @Override
    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    @Override
    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    /** Destroys the layers still on the map and lets go of the model and buffers. */
    @Override
    public void destroy() {
        Layers layers = layerManager.getLayers();
        for (Layer layer : layers) {
            layers.remove(layer);
            layer.onDestroy();
        }
        if (mapScaleBar != null) {
            mapScaleBar.destroy();
        }
        frameBuffer.destroy();
        model.mapViewPosition.destroy();
    }

    // ------------------------------------------------------------------ taps played by a test

    /** A tap at this map point: each layer from the top gets onTap until one takes it. */
    public boolean performTap(LatLong tapLatLong) {
        Point tapXY = toPixels(tapLatLong);
        Layers layers = layerManager.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Point layerXY = layer.getPosition() == null ? null : toPixels(layer.getPosition());
            if (layer.onTap(tapLatLong, layerXY, tapXY)) {
                return true;
            }
        }
        return false;
    }

    /** A long press at this map point: each layer from the top gets onLongPress until one takes it. */
    public boolean performLongPress(LatLong tapLatLong) {
        Point tapXY = toPixels(tapLatLong);
        Layers layers = layerManager.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Point layerXY = layer.getPosition() == null ? null : toPixels(layer.getPosition());
            if (layer.onLongPress(tapLatLong, layerXY, tapXY)) {
                return true;
            }
        }
        return false;
    }

    /** The point on this view (pixels from its top left corner) that shows this map point. */
    private Point toPixels(LatLong latLong) {
        MapViewPosition position = model.mapViewPosition;
        long mapSize = MercatorProjection.getMapSize(position.getZoomLevel(), model.displayModel.getTileSize());
        LatLong center = position.getCenter();
        double left = MercatorProjection.longitudeToPixelX(center.longitude, mapSize) - getWidth() / 2.0;
        double top = MercatorProjection.latitudeToPixelY(center.latitude, mapSize) - getHeight() / 2.0;
        return new Point(MercatorProjection.longitudeToPixelX(latLong.longitude, mapSize) - left,
                MercatorProjection.latitudeToPixelY(latLong.latitude, mapSize) - top);
    }

    // ------------------------------------------------------------------ view

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        model.mapViewDimension.setDimension(new Dimension(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the background colour is drawn here. mapsforge's view also draws the frame buffer,
        // the scale bar and the fps counter at this point.
        canvas.drawColor(model.displayModel.getBackgroundColor());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No child views.
    }
}
