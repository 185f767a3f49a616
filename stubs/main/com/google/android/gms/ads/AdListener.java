/*
 * Stand-in for the ad service's listener. The stand-in interstitial never loads, so nothing calls
 * it here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
