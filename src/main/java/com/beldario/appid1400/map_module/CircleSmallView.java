/*
 * A small round button for the map screen: it inflates circle_small_view, keeps the inner circle
 * layout and icon, and takes the icon and circle color from XML attributes. The circle gets a
 * two-state background, a fixed light blue while pressed and the given color otherwise. The show
 * and hide methods move the whole view by changing its bottom margin through ShowCircleAnimation
 * and HideCircleAnimation, so the view must sit in a RelativeLayout parent.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Helper;

public class CircleSmallView extends RelativeLayout{
    Context context;
    RelativeLayout circleLayout;
    ImageView icon;

    private void setAttrs(AttributeSet attrs) {
       if (attrs != null) {
            // Attribute 0 is read as the icon drawable and attribute 1 as the circle color, with a
            // fixed default when the color is absent; recycle returns the TypedArray for reuse, so
            // nothing may read it afterwards.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleSmallView, 0, 0);
            setIcon(a.getDrawable(0));
            setCircleBackGround(a.getColor(1, 0xff0000ff));

           a.recycle();
       }
    }

    public void showCircleWithAnimate() {
        Log.d("CircleSmallView", "showCircleWithAnimate");
        this.setVisibility(View.VISIBLE);
        // The margin rises by the truncated pixel value Helper.dipToPixels gives for 80 over 500
        // ms; the animation plays on circleLayout but changes this view's own layout params.
        int offset = (int) Helper.dipToPixels(context, 80);
        int currentMargin = ((RelativeLayout.LayoutParams) this.getLayoutParams()).bottomMargin;
        ShowCircleAnimation anim = new ShowCircleAnimation(this, currentMargin, offset);
        anim.setDuration(500);
        circleLayout.startAnimation(anim);
    }

    public void hideCircleWithAnimate() {
        Log.d("CircleSmallView", "showCircleWithAnimate");
        // Kept visible during the slide down; HideCircleAnimation sets GONE only on its final
        // frame.
        this.setVisibility(View.VISIBLE);
        int offset = (int) Helper.dipToPixels(context, 80);
        int currentMargin = ((RelativeLayout.LayoutParams) this.getLayoutParams()).bottomMargin;
        HideCircleAnimation anim = new HideCircleAnimation(this, currentMargin, offset);
        anim.setDuration(500);
        circleLayout.startAnimation(anim);
    }

    public void setCircleBackGround(int color) {
        GradientDrawable normal = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (normal != null) {
            normal.setColor(color);        //sets the color passed to drawable's background
            // The pressed copy is mutated so that setting its color does not also recolor normal,
            // which shares the same constant state.
            GradientDrawable pressed = (GradientDrawable) normal.getConstantState().newDrawable().mutate();
            int pressedColor = context.getResources().getColor(R.color.LightBlue);
            pressed.setColor(pressedColor);
            StateListDrawable states = new StateListDrawable();

            // Order matters: WILD_CARD matches every state, so the pressed entry must be added
            // first or it would never be chosen.
            states.addState(new int[] {android.R.attr.state_pressed}, pressed);
            states.addState(StateSet.WILD_CARD, normal);

            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
            {
                circleLayout.setBackground(states);              //addition of drawable as background
            }
            else
            {
                circleLayout.setBackgroundDrawable(states);      //addition of statelistdrawable
            }
        }
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    protected CircleSmallView() {
        super(null);
    }

    public CircleSmallView(Context context) {
        this(context, null);
    }

    /**
     * Builds the circle (layout circle_small_view) and applies the XML attributes.
     */
    public CircleSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        android.view.LayoutInflater.from(context).inflate(R.layout.circle_small_view, this, true);
        circleLayout = (RelativeLayout) findViewById(R.id.circle_small_view_layout);
        icon = (ImageView) findViewById(R.id.circle_small_view_icon);
        setAttrs(attrs);
    }

    /**
     * Slides the circle in, unless it is already shown.
     */
    public void showEmptyCircle() {
        // Only animates from GONE or INVISIBLE, so repeated calls do not raise the bottom margin
        // by another offset each time.
        if (getVisibility() != View.VISIBLE) {
            showCircleWithAnimate();
        }
    }
}
