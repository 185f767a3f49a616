/*
 * Stand-in for the ad service's full-screen ad. It is never loaded, so show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        // Always false; the real ad turns true once loaded.
        return false;
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
