// Stand-in for Play services ads' AdRequest and its Builder: only the members this app calls. A
// request carries no targeting here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
