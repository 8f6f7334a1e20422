// Stand-in for mapsforge 0.5.0's Android canvas: a mapsforge Canvas that draws with an
// android.graphics.Canvas, on a bitmap given by setBitmap or on a view's canvas.
package org.mapsforge.map.android.graphics;

import android.graphics.PorterDuff;
import android.graphics.Region;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Dimension;

/**
 * Forwards each mapsforge drawing call to the wrapped Android canvas, converting bitmaps, paints,
 * paths and matrices through AndroidGraphicFactory, and draws nothing for a transparent paint.
 * Clipping keeps one save count: setClip and setClipDifference save the canvas before their first
 * clip, and resetClip restores to that count. setBitmap forgets the count without restoring, so a
 * resetClip right after setBitmap clears nothing.
 */
public class AndroidCanvas implements Canvas {

    android.graphics.Canvas canvas;
    private final android.graphics.Paint bitmapPaint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
    private int unclippedSaveCount = -1;

    AndroidCanvas() {
        canvas = new android.graphics.Canvas();
    }

    /** Draws on an existing Android canvas, e.g. the one a view's onDraw gets. */
    AndroidCanvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void destroy() {
        canvas = null;
    }

    @Override
    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public int getHeight() {
        return canvas.getHeight();
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        unclippedSaveCount = -1;
        canvas.setBitmap(AndroidGraphicFactory.getBitmap(bitmap));
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int left, int top) {
        canvas.drawBitmap(AndroidGraphicFactory.getBitmap(bitmap), left, top, bitmapPaint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix) {
        canvas.drawBitmap(AndroidGraphicFactory.getBitmap(bitmap), AndroidGraphicFactory.getMatrix(matrix), bitmapPaint);
    }

    @Override
    public void drawCircle(int x, int y, int radius, Paint paint) {
        if (paint.isTransparent()) {
            return;
        }
        canvas.drawCircle(x, y, radius, AndroidGraphicFactory.getPaint(paint));
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, Paint paint) {
        if (paint.isTransparent()) {
            return;
        }
        canvas.drawLine(x1, y1, x2, y2, AndroidGraphicFactory.getPaint(paint));
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        if (paint.isTransparent()) {
            return;
        }
        canvas.drawPath(AndroidGraphicFactory.getPath(path), AndroidGraphicFactory.getPaint(paint));
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
        if (paint.isTransparent()) {
            return;
        }
        canvas.drawText(text, x, y, AndroidGraphicFactory.getPaint(paint));
    }

    @Override
    public void drawTextRotated(String text, int x1, int y1, int x2, int y2, Paint paint) {
        if (paint.isTransparent()) {
            return;
        }
        android.graphics.Path line = new android.graphics.Path();
        line.moveTo(x1, y1);
        line.lineTo(x2, y2);
        canvas.drawTextOnPath(text, line, 0, 3, AndroidGraphicFactory.getPaint(paint));
    }

    @Override
    public void fillColor(Color color) {
        fillColor(AndroidGraphicFactory.getColor(color));
    }

    @Override
    public void fillColor(int color) {
        // A fully transparent colour clears what is there; any other is painted over it.
        PorterDuff.Mode mode = (color >>> 24) == 0 ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_OVER;
        canvas.drawColor(color, mode);
    }

    @Override
    public void resetClip() {
        if (unclippedSaveCount >= 0) {
            canvas.restoreToCount(unclippedSaveCount);
            unclippedSaveCount = -1;
        }
    }

    @Override
    public void setClip(int left, int top, int width, int height) {
        resetClip();
        unclippedSaveCount = canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
    }

    @Override
    public void setClipDifference(int left, int top, int width, int height) {
        if (unclippedSaveCount < 0) {
            unclippedSaveCount = canvas.save();
        }
        canvas.clipRect(left, top, left + width, top + height, Region.Op.DIFFERENCE);
    }
}
