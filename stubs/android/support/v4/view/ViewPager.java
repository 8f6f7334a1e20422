// Stand-in for the support library v4 ViewPager: only the members this app calls (setAdapter,
// setCurrentItem, getCurrentItem), as a small working pager. It keeps the shown page and one page on
// each side instantiated through the adapter, lays the pages side by side with the current one in
// view, switches page on setCurrentItem or a horizontal swipe, and keeps PagerTabStrip children as
// fixed decor at the top or bottom. Pages are filled in once the pager is attached to a window, as
// the library does on its first layout; the shown page and the adapter's pages survive a re-created
// activity through the saved state.
package android.support.v4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    /**
     * Fixed at one page on each side with no way to change it, where the library's offscreen page
     * limit defaults to one but can be raised through setOffscreenPageLimit.
     */
    private static final int OFFSCREEN_PAGES = 1;

    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    /** Instantiated pages: position to the adapter's object. */
    private final SparseArray<Object> items = new SparseArray<>();
    private boolean populatePending;
    private SavedState pendingRestore;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes a FragmentStatePagerAdapter, where the library's setAdapter accepts any PagerAdapter.
     */
    public void setAdapter(FragmentStatePagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            adapter.finishUpdate(this);
            items.clear();
            currentItem = 0;
        }
        adapter = newAdapter;
        if (adapter != null && pendingRestore != null) {
            adapter.restoreState(pendingRestore.adapterState, pendingRestore.loader);
            currentItem = pendingRestore.position;
            pendingRestore = null;
        }
        populateWhenAttached();
        refreshStrips();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Jumps straight to the page with no animation, where the library's one-argument
     * setCurrentItem smooth-scrolls once the pager has been laid out.
     */
    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        item = Math.max(0, Math.min(count - 1, item));
        if (item == currentItem && items.size() > 0) {
            return;
        }
        currentItem = item;
        populateWhenAttached();
        requestLayout();
        refreshStrips();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // ------------------------------------------------------------------ pages

    private void populateWhenAttached() {
        if (isAttachedToWindow()) {
            populate();
        } else {
            populatePending = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (populatePending) {
            // Fragment pages add their views to this pager; do that outside the attach pass.
            post(this::populatePending);
        }
    }

    private void populatePending() {
        if (populatePending) {
            populate();
        }
    }

    /** Instantiates the current page and its neighbours, destroys the others, and commits. */
    void populate() {
        populatePending = false;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(count - 1, currentItem));
        int first = Math.max(0, currentItem - OFFSCREEN_PAGES);
        int last = Math.min(count - 1, currentItem + OFFSCREEN_PAGES);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                Object object = items.valueAt(i);
                items.removeAt(i);
                adapter.destroyItem(this, position, object);
            }
        }
        instantiate(currentItem);
        for (int position = currentItem - 1; position >= first; position--) {
            instantiate(position);
        }
        for (int position = currentItem + 1; position <= last; position++) {
            instantiate(position);
        }
        adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        adapter.finishUpdate(this);
        requestLayout();
        invalidate();
    }

    private void instantiate(int position) {
        if (items.indexOfKey(position) < 0) {
            items.put(position, adapter.instantiateItem(this, position));
        }
    }

    /** The page position a child view shows, or -1 when it is no known page. */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    CharSequence titleOf(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return adapter.getPageTitle(position);
    }

    private void refreshStrips() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PagerTabStrip) {
                child.requestLayout();
                child.invalidate();
            }
        }
    }

    // ------------------------------------------------------------------ layout

    private static boolean isDecor(View child) {
        // Only PagerTabStrip counts as decor here, and only at the top or bottom; the library also
        // treats PagerTitleStrip and other views it marks as decor that way, and lets decor sit at
        // the left or right as well.
        return child instanceof PagerTabStrip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (populatePending && isAttachedToWindow()) {
            populate();
        }
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !isDecor(child)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, innerWidth), childSpec(lp.height, innerHeight));
            innerHeight -= child.getMeasuredHeight();
        }
        int pageWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth), MeasureSpec.EXACTLY);
        int pageHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && !isDecor(child)) {
                child.measure(pageWidthSpec, pageHeightSpec);
            }
        }
    }

    private static int childSpec(int size, int available) {
        available = Math.max(0, available);
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !isDecor(child)) {
                continue;
            }
            int vertical = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int h = child.getMeasuredHeight();
            if (vertical == Gravity.BOTTOM) {
                child.layout(left, bottom - h, right, bottom);
                bottom -= h;
            } else {
                child.layout(left, top, right, top + h);
                top += h;
            }
        }
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isDecor(child)) {
                continue;
            }
            int position = adapter == null ? -1 : positionOf(child);
            // Pages stand side by side; unknown views wait out of sight to the right.
            int offset = position < 0 ? OFFSCREEN_PAGES + 1 : position - currentItem;
            int x = left + offset * width;
            child.layout(x, top, x + width, bottom);
        }
    }

    // ------------------------------------------------------------------ swipe

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                dragTo(0);
                dragging = false;
                // Letting go past a quarter of the width turns the page whatever the speed, where
                // the library also turns the page on a fast fling and otherwise decides by how far
                // the drag went.
                if (Math.abs(dx) > getWidth() / 4f) {
                    setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragTo(0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the page views by translation, where the library scrolls the pager itself while it is
     * dragged.
     */
    private void dragTo(float dx) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isDecor(child)) {
                child.setTranslationX(dx);
            }
        }
    }

    // ------------------------------------------------------------------ saved state

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = currentItem;
        state.adapterState = adapter == null ? null : adapter.saveState();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (adapter != null) {
            adapter.restoreState(saved.adapterState, saved.loader);
            currentItem = saved.position;
            populateWhenAttached();
            refreshStrips();
        } else {
            pendingRestore = saved;
        }
    }

    /** The shown page and the adapter's state. */
    static class SavedState extends BaseSavedState {
        int position;
        Parcelable adapterState;
        ClassLoader loader;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            position = in.readInt();
            adapterState = in.readParcelable(loader);
            this.loader = loader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }

        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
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
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout parameters of a pager child; gravity places a decor child at the top or bottom. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity = Gravity.TOP;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.TOP);
            a.recycle();
        }
    }
}
