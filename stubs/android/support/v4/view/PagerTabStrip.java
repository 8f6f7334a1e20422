// Stand-in for the support library v4 PagerTabStrip: only the members this app calls
// (setDrawFullUnderline, setTabIndicatorColor, setNonPrimaryAlpha, setTextColor and
// setTextSize(unit, size); setBackgroundColor is the View's). Placed inside a ViewPager, it draws the
// titles of the previous, current and next pages with an indicator under the current one, and a tap
// on the previous or next title turns the pager to that page.
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A single View that draws its own text, whereas the support class is a ViewGroup of three
 * TextViews; titles here stay put during a swipe instead of sliding with the page offset.
 */
public class PagerTabStrip extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private int textColor = Color.BLACK;
    private float nonPrimaryAlpha = 0.6f;
    private boolean drawFullUnderline;
    private final float density;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        indicatorPaint.setColor(Color.BLACK);
    }

    public void setDrawFullUnderline(boolean drawFull) {
        drawFullUnderline = drawFull;
        invalidate();
    }

    public void setTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setNonPrimaryAlpha(float alpha) {
        nonPrimaryAlpha = alpha;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    private ViewPager pager() {
        ViewParent parent = getParent();
        return parent instanceof ViewPager ? (ViewPager) parent : null;
    }

    private int padding() {
        return Math.round(6 * density);
    }

    private int indicatorHeight() {
        return Math.round(3 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding() + indicatorHeight()
                + getPaddingTop() + getPaddingBottom();
        wanted = Math.max(wanted, Math.round(32 * density));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewPager pager = pager();
        // Outside a ViewPager this draws nothing; the support strip throws IllegalStateException
        // when attached anywhere but directly inside a ViewPager.
        if (pager == null) {
            return;
        }
        int current = pager.getCurrentItem();
        int width = getWidth();
        int height = getHeight();
        int third = width / 3;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (height - indicatorHeight() - (fm.descent - fm.ascent)) / 2f - fm.ascent;

        float currentWidth = drawTitle(canvas, pager.titleOf(current), width / 2f, baseline, third, 1f, 0);
        drawTitle(canvas, pager.titleOf(current - 1), padding(), baseline, third - padding(), nonPrimaryAlpha, -1);
        drawTitle(canvas, pager.titleOf(current + 1), width - padding(), baseline, third - padding(),
                nonPrimaryAlpha, 1);

        float half = currentWidth / 2f + padding();
        canvas.drawRect(width / 2f - half, height - indicatorHeight(), width / 2f + half, height, indicatorPaint);
        if (drawFullUnderline) {
            canvas.drawRect(0, height - Math.max(1, Math.round(density)), width, height, indicatorPaint);
        }
    }

    /** Draws one title anchored at x (side -1 left edge, 0 centre, 1 right edge); returns its width. */
    private float drawTitle(Canvas canvas, CharSequence title, float x, float baseline, float room,
            float alpha, int side) {
        if (title == null) {
            return 0;
        }
        String text = TextUtils.ellipsize(title, new android.text.TextPaint(textPaint), Math.max(0, room),
                TextUtils.TruncateAt.END).toString();
        float w = textPaint.measureText(text);
        textPaint.setColor(textColor);
        textPaint.setAlpha(Math.round(Color.alpha(textColor) * alpha));
        float left = side < 0 ? x : side == 0 ? x - w / 2f : x - w;
        canvas.drawText(text, left, baseline, textPaint);
        return w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewPager pager = pager();
        if (pager == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            // Taps are split by thirds of the width; the support strip compares the tap with the
            // edges of the current title instead.
            if (x < getWidth() / 3f) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            } else if (x > getWidth() * 2f / 3f) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
        return true;
    }
}
