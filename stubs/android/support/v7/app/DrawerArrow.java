// Part of the stand-in for the support library v7 ActionBarDrawerToggle: the navigation icon, three
// bars that turn into a back arrow as the drawer opens (progress 0 = bars, 1 = arrow).
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class DrawerArrow extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;

    DrawerArrow(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(
                new int[] {android.R.attr.colorControlNormal, android.R.attr.textColorPrimary});
        int color = a.getColor(0, a.getColor(1, Color.WHITE));
        a.recycle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(2 * density);
    }

    void setProgress(float value) {
        value = Math.max(0f, Math.min(1f, value));
        if (value != progress) {
            progress = value;
            invalidateSelf();
        }
    }

    float getProgress() {
        return progress;
    }

    @Override
    public void draw(Canvas canvas) {
        // This arrow only moves the bars; the support library's drawer arrow also turns the whole
        // icon as it changes (spinBars), and it mirrors the arrow for right-to-left layouts.
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float bar = 18 * density;
        float gap = 5 * density;
        float head = 8 * density;
        float p = progress;
        // Middle bar shortens a little; the outer bars swing from parallel to the two arrow sides.
        float middle = bar - p * 2 * density;
        float tipX = cx - middle / 2f;
        canvas.drawLine(tipX, cy, cx + middle / 2f, cy, paint);
        float diagonal = (float) (head / Math.sqrt(2));
        for (int sign = -1; sign <= 1; sign += 2) {
            float startX = lerp(cx - bar / 2f, tipX, p);
            float startY = lerp(cy + sign * gap, cy, p);
            float endX = lerp(cx + bar / 2f, tipX + diagonal, p);
            float endY = lerp(cy + sign * gap, cy + sign * diagonal, p);
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
