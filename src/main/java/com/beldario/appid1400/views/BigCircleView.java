/*
 * An ImageView whose background is a circle shape tinted with a given colour, which switches to a
 * separate pressed shape while touched. The constructors only pass through to ImageView, so no
 * background is installed until setPressedBackground is called.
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

public class BigCircleView extends ImageView {
    public BigCircleView(Context context) {
        super(context);
    }

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPressedBackground(int color) {
        // mutate gives this view its own drawable state, so setColor does not recolour other views
        // using R.drawable.circle.
        GradientDrawable normalBackground = (GradientDrawable) getResources().getDrawable(R.drawable.circle).mutate();
        if (normalBackground != null) {
            normalBackground.setColor(color);

            // The pressed shape is neither mutated nor recoloured, so it keeps its resource colour
            // whatever color is passed.
            GradientDrawable pressedBackground = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);

            // States are matched in the order added. The pressed entry must come before WILD_CARD,
            // which matches any state; reversed, the pressed look would never show.
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
            stateDrawable.addState(StateSet.WILD_CARD, normalBackground);

            // setBackground exists from API 16 (Jelly Bean) on; older versions need
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                setBackground(stateDrawable);
            else
                setBackgroundDrawable(stateDrawable);
        }
    }
}
