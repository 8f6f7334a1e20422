// Stand-in for the support library v4 DrawerLayout: a small working drawer container with the members
// this app calls (setDrawerListener, setDrawerLockMode, closeDrawers, closeDrawer, openDrawer,
// isDrawerOpen). Children without a horizontal layout_gravity fill it as
// content; a child with layout_gravity start/left or end/right is a drawer, hidden until it is opened
// and hidden again when it is closed. An open drawer dims the content, and a tap on the content
// closes it.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DrawerLayout extends ViewGroup {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int MIN_DRAWER_MARGIN_DP = 64;
    private static final int SCRIM_COLOR = 0x99000000;

    /** Receives the drawers' moves. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private int lockModeLeft = LOCK_MODE_UNLOCKED;
    private int lockModeRight = LOCK_MODE_UNLOCKED;
    private final float density;
    private boolean closeOnTouchUp;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    // ------------------------------------------------------------------ open and close

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        openDrawer(drawer);
    }

    public void openDrawer(View drawer) {
        checkDrawer(drawer);
        move(drawer, true);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        closeDrawer(drawer);
    }

    public void closeDrawer(View drawer) {
        checkDrawer(drawer);
        move(drawer, false);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                move(child, false);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public boolean isDrawerOpen(View drawer) {
        checkDrawer(drawer);
        return ((LayoutParams) drawer.getLayoutParams()).open;
    }

    public void setDrawerLockMode(int lockMode) {
        lockModeLeft = lockMode;
        lockModeRight = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child)) {
                    move(child, true);
                }
            }
        }
    }

    public int getDrawerLockMode(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.RIGHT ? lockModeRight : lockModeLeft;
    }

    /**
     * The drawer opens or closes at once, so onDrawerSlide only ever gets 0 or 1 and
     * onDrawerStateChanged is never called; the library slides the drawer with an animation,
     * reports the offsets in between and announces each drag state.
     */
    private void move(View drawer, boolean open) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.open == open) {
            return;
        }
        lp.open = open;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
        if (open) {
            drawer.requestFocus();
        }
    }

    // ------------------------------------------------------------------ children

    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    boolean isDrawer(View child) {
        int side = sideOf(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && sideOf(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    private void checkDrawer(View drawer) {
        if (drawer.getParent() != this || !isDrawer(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(((LayoutParams) child.getLayoutParams()).open ? VISIBLE : INVISIBLE);
        }
    }

    private boolean anyDrawerOpen() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode and accepts several drawers on one edge, where
        // the library throws unless both specs are EXACTLY (outside edit mode) and throws on a
        // second drawer along the same edge.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int margin = Math.round(MIN_DRAWER_MARGIN_DP * density);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int innerHeight = Math.max(0, height - lp.topMargin - lp.bottomMargin);
            // A drawer always fills the height less its margins here, where the library measures a
            // drawer's height from its layout_height.
            int heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            if (isDrawer(child)) {
                int room = Math.max(0, width - margin - lp.leftMargin - lp.rightMargin);
                int widthSpec;
                if (lp.width >= 0) {
                    // A fixed drawer width is cut down to the room left beside the 64 dp margin,
                    // where the library measures the drawer at the width it asks for.
                    widthSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.width, room), MeasureSpec.EXACTLY);
                } else if (lp.width == LayoutParams.MATCH_PARENT) {
                    widthSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
                } else {
                    widthSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
                }
                child.measure(widthSpec, heightSpec);
            } else {
                int innerWidth = Math.max(0, width - lp.leftMargin - lp.rightMargin);
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int top = lp.topMargin;
            int bottom = top + child.getMeasuredHeight();
            if (isDrawer(child)) {
                // A closed drawer waits just outside its edge.
                int left;
                if (sideOf(child) == Gravity.LEFT) {
                    left = lp.open ? 0 : -w;
                } else {
                    left = lp.open ? width - w : width;
                }
                child.layout(left, top, left + w, bottom);
            } else {
                child.layout(lp.leftMargin, top, lp.leftMargin + w, bottom);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child) && anyDrawerOpen()) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Content first, then the drawers over it (and over the scrim).
        int seen = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < childCount; i++) {
                boolean drawer = isDrawer(getChildAt(i));
                if (drawer == (pass == 1)) {
                    if (seen == drawingPosition) {
                        return i;
                    }
                    seen++;
                }
            }
        }
        return drawingPosition;
    }

    // ------------------------------------------------------------------ touch and keys

    private boolean touchesOpenDrawer(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open
                    && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                    && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touch only closes drawers here; the library also opens a drawer from an edge swipe and drags
     * it under the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // With a drawer open, a touch on the content belongs to the layout: it closes the drawer.
            closeOnTouchUp = anyDrawerOpen() && !touchesOpenDrawer(ev);
        }
        return closeOnTouchUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!closeOnTouchUp) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            closeOnTouchUp = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child) && getDrawerLockMode(sideOf(child)) != LOCK_MODE_LOCKED_OPEN) {
                    move(child, false);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            closeOnTouchUp = false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && anyDrawerOpen()) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && anyDrawerOpen()) {
            // Closes the drawers whatever the lock mode, where the library closes them on back
            // only when the open drawer is unlocked.
            closeDrawers();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout parameters of a child; a horizontal gravity makes the child a drawer on that edge. */
    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        boolean open;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            gravity = source.gravity;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
