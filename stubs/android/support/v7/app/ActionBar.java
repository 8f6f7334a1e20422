// Stand-in for the support library v7 ActionBar: only the members this app calls, under their real
// names (setTitle) and the ProGuard-shortened ones it also calls on this type (a(CharSequence) =
// setTitle, a(Drawable) = setBackgroundDrawable, a(boolean) = setDisplayHomeAsUpEnabled). A wrapper
// that hands on to the framework's android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    final android.app.ActionBar frame;

    ActionBar(android.app.ActionBar frame) {
        this.frame = frame;
    }

    public void setTitle(CharSequence title) {
        frame.setTitle(title);
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        setTitle(title);
    }

    /** setBackgroundDrawable(Drawable) */
    public void a(Drawable background) {
        frame.setBackgroundDrawable(background);
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void a(boolean showHomeAsUp) {
        frame.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
