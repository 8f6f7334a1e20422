// Stand-in for Play services ads' AdListener: the callbacks an ad reports to; each does nothing
// unless the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
