// Stand-in for the support library v7 ActionBar under its ProGuard-shortened name a_2: a thin name
// over ActionBar (what e_2.getSupportActionBar() hands back, so both names can hold it).
package android.support.v7.app;

public class a_2 extends ActionBar {

    a_2(android.app.ActionBar frame) {
        super(frame);
    }
}
