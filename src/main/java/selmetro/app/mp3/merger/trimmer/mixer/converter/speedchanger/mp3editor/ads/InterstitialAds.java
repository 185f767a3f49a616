/*
 * Keeps one shared interstitial in static fields. The constructor stores the context that init
 * needs, so it must run before init.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one full-screen ad of the app. The Application sets the context at start.
 */
public class InterstitialAds {
    public static InterstitialAd interstitial;
    private static Context appContext;

    public InterstitialAds(Context context) {
        // An instance constructor that sets the static context every other method uses.
        appContext = context;
    }

    public static void init() {
        loadInterstitial(appContext);
    }

    public static void loadInterstitial(Context context) {
        // Created only once; later calls keep the existing ad object.
        if (interstitial == null) {
            interstitial = new InterstitialAd(context.getApplicationContext());
        }
    }

    /** Shows the ad when one is loaded; otherwise asks for the next one. */
    public static void showInterstitial(Context context) {
        // The null check covers a show call made before anything has been created.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            loadInterstitial(context);
        }
    }
}
