/*
 * A round map button with an icon and a text label: it inflates circle_view, keeps the inner
 * circle layout, icon and text, and applies the icon, circle color and text color from XML
 * attributes. The circle background switches to a fixed light blue while pressed. vibrate and the
 * rotation helpers play animation resources on the inner circle only, leaving the outer layout
 * unmoved.
 */
package com.beldario.appid1400.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;

public class CircleView extends LinearLayout{
    Context context;
    RelativeLayout circleLayout;
    ImageView icon;
    TextView text;

    private void rotateAroundCenter180() {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        circleLayout.startAnimation(a);
    }

    private void rotateAroundCenter360() {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        circleLayout.startAnimation(a);
    }

    private void setAttrs(AttributeSet attrs) {
       if (attrs != null) {
            // Indexes 0, 1 and 2 give the icon, circle color and text color; each color falls back
            // to a fixed default when its attribute is missing.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
            setIcon(a.getDrawable(0));
            setCircleBackGround(a.getColor(1, 0xff0000ff));
            setCircleTextColor(a.getColor(2, 0xffffffff));
           a.recycle();
       }
    }

    public void vibrate() {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.vibrate);
        circleLayout.startAnimation(shake);
    }

    public void setCircleBackGround(int color) {
        GradientDrawable normal = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (normal != null) {
            normal.setColor(color);        //sets the color passed to drawable's background
            // Copy from the shared constant state, then mutate it, so setting the pressed color
            // does not change normal.
            GradientDrawable pressed = (GradientDrawable) normal.getConstantState().newDrawable().mutate();
            int pressedColor = context.getResources().getColor(R.color.LightBlue);
            pressed.setColor(pressedColor);
            StateListDrawable states = new StateListDrawable();

            // Pressed goes first because WILD_CARD matches any state and would otherwise always
            // win.
            states.addState(new int[] {android.R.attr.state_pressed}, pressed);
            states.addState(StateSet.WILD_CARD, normal);

            // setBackground needs API 16 or later; older devices take setBackgroundDrawable.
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

    public void setCircleText(String text) {
        this.text.setText(text);
    }

    public void setCircleTextColor(int color) {
            text.setTextColor(color);
    }

    public void setCircleTextWithAnimate(String text){
        rotateAroundCenter180();
        // The text changes at once; the rotations started around it only change how circleLayout
        // is drawn, not when the text appears.
        this.text.setText(text);

        rotateAroundCenter360();
    }
    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    protected CircleView() {
        super(null);
    }

    public CircleView(Context context) {
        this(context, null);
    }

    /**
     * Builds the circle (layout circle_view) and applies the XML attributes.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        android.view.LayoutInflater.from(context).inflate(R.layout.circle_view, this, true);
        circleLayout = (RelativeLayout) findViewById(R.id.circle_view_layout);
        icon = (ImageView) findViewById(R.id.circle_view_icon);
        // The child views are looked up before setAttrs, which writes into icon, circleLayout and
        // text.
        text = (TextView) findViewById(R.id.circle_view_text);
        setAttrs(attrs);
    }
}
