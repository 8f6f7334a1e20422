// Stand-in for mapsforge 0.5.0's Android paint: a mapsforge Paint over an android.graphics.Paint.
package org.mapsforge.map.android.graphics;

import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import org.mapsforge.core.graphics.Align;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Cap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.FontFamily;
import org.mapsforge.core.graphics.FontStyle;
import org.mapsforge.core.graphics.Join;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.Point;

/**
 * Wraps one android.graphics.Paint, created anti-aliased with round caps, round joins and fill
 * style; the mapsforge setters write their values onto it, and the text measurements read from it.
 */
public class AndroidPaint implements Paint {

    final android.graphics.Paint paint;

    AndroidPaint() {
        paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStyle(android.graphics.Paint.Style.FILL);
    }

    @Override
    public int getTextHeight(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    @Override
    public int getTextWidth(String text) {
        return (int) paint.measureText(text);
    }

    @Override
    public boolean isTransparent() {
        return paint.getShader() == null && paint.getAlpha() == 0;
    }

    @Override
    public void setBitmapShader(Bitmap bitmap) {
        if (bitmap == null) {
            paint.setShader(null);
            return;
        }
        android.graphics.Bitmap androidBitmap = AndroidGraphicFactory.getBitmap(bitmap);
        paint.setShader(new BitmapShader(androidBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void setBitmapShaderShift(Point origin) {
        Shader shader = paint.getShader();
        if (shader != null) {
            android.graphics.Matrix shift = new android.graphics.Matrix();
            shift.setTranslate((float) -origin.x, (float) -origin.y);
            shader.setLocalMatrix(shift);
        }
    }

    @Override
    public void setColor(Color color) {
        paint.setColor(AndroidGraphicFactory.getColor(color));
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setDashPathEffect(float[] strokeDasharray) {
        paint.setPathEffect(strokeDasharray == null ? null : new DashPathEffect(strokeDasharray, 0));
    }

    @Override
    public void setStrokeCap(Cap cap) {
        switch (cap) {
            case BUTT:
                paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
                break;
            case SQUARE:
                paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
                break;
            default:
                paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                break;
        }
    }

    @Override
    public void setStrokeJoin(Join join) {
        switch (join) {
            case BEVEL:
                paint.setStrokeJoin(android.graphics.Paint.Join.BEVEL);
                break;
            case MITER:
                paint.setStrokeJoin(android.graphics.Paint.Join.MITER);
                break;
            default:
                paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
                break;
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void setStyle(Style style) {
        paint.setStyle(style == Style.STROKE ? android.graphics.Paint.Style.STROKE : android.graphics.Paint.Style.FILL);
    }

    @Override
    public void setTextAlign(Align align) {
        switch (align) {
            case LEFT:
                paint.setTextAlign(android.graphics.Paint.Align.LEFT);
                break;
            case RIGHT:
                paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(android.graphics.Paint.Align.CENTER);
                break;
        }
    }

    @Override
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    @Override
    public void setTypeface(FontFamily fontFamily, FontStyle fontStyle) {
        Typeface family;
        switch (fontFamily) {
            case MONOSPACE:
                family = Typeface.MONOSPACE;
                break;
            case SANS_SERIF:
                family = Typeface.SANS_SERIF;
                break;
            case SERIF:
                family = Typeface.SERIF;
                break;
            default:
                family = Typeface.DEFAULT;
                break;
        }
        int style;
        switch (fontStyle) {
            case BOLD:
                style = Typeface.BOLD;
                break;
            case BOLD_ITALIC:
                style = Typeface.BOLD_ITALIC;
                break;
            case ITALIC:
                style = Typeface.ITALIC;
                break;
            default:
                style = Typeface.NORMAL;
                break;
        }
        paint.setTypeface(Typeface.create(family, style));
    }
}
