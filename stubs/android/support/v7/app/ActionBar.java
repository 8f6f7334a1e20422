// Stand-in for the support library v7 ActionBar: only the members this app calls (setTitle,
// setBackgroundDrawable, setDisplayHomeAsUpEnabled). A wrapper that hands on to the framework's
// android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * The support library's ActionBar is abstract; this stub is a concrete class that can only be
 * built over a framework ActionBar.
 */
public class ActionBar {

    final android.app.ActionBar frame;

    ActionBar(android.app.ActionBar frame) {
        this.frame = frame;
    }

    public void setTitle(CharSequence title) {
        frame.setTitle(title);
    }

    public void setBackgroundDrawable(Drawable background) {
        frame.setBackgroundDrawable(background);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        frame.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
