// Stand-in for mapsforge 0.5.0's AndroidGraphicFactory (its Android layer is not on Maven Central):
// the GraphicFactory that the served mapsforge-map classes draw with, over android.graphics. The
// app calls createInstance(Application), INSTANCE, createPaint() and convertToBitmap(Drawable);
// the other members are the GraphicFactory contract that the served layers use.
package org.mapsforge.map.android.graphics;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;

public final class AndroidGraphicFactory implements GraphicFactory {

    /** The factory made by createInstance. */
    public static AndroidGraphicFactory INSTANCE;

    private final Application application;

    private AndroidGraphicFactory(Application application) {
        // The library's constructor also reads the display metrics and sets the device scale
        // factor of mapsforge's display model. This one only keeps the application, so that factor
        // stays at its default.
        this.application = application;
    }

    /** Makes the shared factory; call once before any mapsforge object is built. */
    public static void createInstance(Application application) {
        INSTANCE = new AndroidGraphicFactory(application);
    }

    /** A mapsforge bitmap with the drawable's picture at its own size. */
    public static Bitmap convertToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new AndroidBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable without a size (e.g. a plain colour) makes createBitmap throw IllegalArgumentException.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return new AndroidBitmap(bitmap);
    }

    static android.graphics.Bitmap getBitmap(Bitmap bitmap) {
        return ((AndroidBitmap) bitmap).bitmap;
    }

    static android.graphics.Canvas getCanvas(Canvas canvas) {
        return ((AndroidCanvas) canvas).canvas;
    }

    static android.graphics.Matrix getMatrix(Matrix matrix) {
        return ((AndroidMatrix) matrix).matrix;
    }

    static android.graphics.Paint getPaint(Paint paint) {
        return ((AndroidPaint) paint).paint;
    }

    static android.graphics.Path getPath(Path path) {
        return ((AndroidPath) path).path;
    }

    static int getColor(Color color) {
        switch (color) {
            case BLACK:
                return android.graphics.Color.BLACK;
            case BLUE:
                return android.graphics.Color.BLUE;
            case GREEN:
                return android.graphics.Color.GREEN;
            case RED:
                return android.graphics.Color.RED;
            case WHITE:
                return android.graphics.Color.WHITE;
            default:
                return android.graphics.Color.TRANSPARENT;
        }
    }

    @Override
    public Bitmap createBitmap(int width, int height) {
        return new AndroidBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
    }

    @Override
    public Bitmap createBitmap(int width, int height, boolean isTransparent) {
        return new AndroidBitmap(width, height, isTransparent ? android.graphics.Bitmap.Config.ARGB_8888
                : android.graphics.Bitmap.Config.RGB_565);
    }

    @Override
    public Canvas createCanvas() {
        return new AndroidCanvas();
    }

    @Override
    public int createColor(Color color) {
        return getColor(color);
    }

    @Override
    public int createColor(int alpha, int red, int green, int blue) {
        return android.graphics.Color.argb(alpha, red, green, blue);
    }

    @Override
    public Matrix createMatrix() {
        return new AndroidMatrix();
    }

    @Override
    public Paint createPaint() {
        return new AndroidPaint();
    }

    @Override
    public Path createPath() {
        return new AndroidPath();
    }

    @Override
    public PointTextContainer createPointTextContainer(Point xy, Display display, int priority, String text,
            Paint paintFront, Paint paintBack, SymbolContainer symbolContainer, Position position, int maxTextWidth) {
        return new AndroidPointTextContainer(xy, display, priority, text, paintFront, paintBack, symbolContainer,
                position, maxTextWidth);
    }

    @Override
    public ResourceBitmap createResourceBitmap(InputStream inputStream, int hash) throws IOException {
        return AndroidResourceBitmap.fromStream(inputStream, hash);
    }

    @Override
    public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) throws IOException {
        return new AndroidTileBitmap(inputStream, tileSize, isTransparent);
    }

    @Override
    public TileBitmap createTileBitmap(int tileSize, boolean isTransparent) {
        return new AndroidTileBitmap(tileSize, isTransparent);
    }

    /** Sources named "assets:..." in a render theme come from the app's assets; others are not platform sources. */
    @Override
    public InputStream platformSpecificSources(String relativePathPrefix, String src) throws IOException {
        String prefix = "assets:";
        if (src.startsWith(prefix)) {
            String file = src.substring(prefix.length());
            String path = (relativePathPrefix == null || relativePathPrefix.length() == 0) ? file : relativePathPrefix + file;
            return application.getAssets().open(path);
        }
        return null;
    }

    /** SVG symbols are not rendered by this stand-in (no SVG renderer on this class path). */
    @Override
    public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int width, int height, int percent,
            int hash) throws IOException {
        // The library's Android factory renders SVG symbols into a bitmap. Here any render theme
        // that names an SVG symbol gets this IOException instead.
        throw new IOException("SVG symbols are not rendered by the mapsforge Android stand-in");
    }
}
