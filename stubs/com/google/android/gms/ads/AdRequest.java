// Stand-in for the ad service's request (not the real ads SDK): an empty request that AdView's
// loadAd takes and ignores.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
