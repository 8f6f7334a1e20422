/*
 * An ImageView with a coloured circle background that turns into a fixed pressed shape while
 * touched. The logic matches BigCircleView. Each constructor also passes its context to
 * storeContext, which keeps it in the context field.
 */
package com.beldario.appid1400.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.beldario.appid1400.R;

public class SmallCircleView extends ImageView {
    final String tag="SmallCircleView";
    Context context =null;
    public SmallCircleView(Context context) {
        super(context);
        storeContext(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        storeContext(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        storeContext(context);
    }
    private void storeContext(Context context){
        this.context=context;
    }
    /**
     * Builds a two-state background and installs it. Until this is called, the view keeps whatever
     * background its layout or style gave it.
     */
    public void setPressedBackground(int color) {
        // Without mutate, setColor would change the shared state of R.drawable.circle and recolour
        // every other view drawn from it.
        GradientDrawable normalBackground = (GradientDrawable) getResources().getDrawable(R.drawable.circle).mutate();
        if (normalBackground != null) {
            normalBackground.setColor(color);
            GradientDrawable pressedBackground = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);
            StateListDrawable stateDrawable = new StateListDrawable();
            // Order matters: the first matching state wins and WILD_CARD matches all, so the
            // pressed entry goes first.
            stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
            stateDrawable.addState(StateSet.WILD_CARD, normalBackground);
            // On versions before Jelly Bean (API 16), setBackground is unavailable, so the older
            // setBackgroundDrawable is used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                setBackground(stateDrawable);
            else
                setBackgroundDrawable(stateDrawable);
        }
    }
}
