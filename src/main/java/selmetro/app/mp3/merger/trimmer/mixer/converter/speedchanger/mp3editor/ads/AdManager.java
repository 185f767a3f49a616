/*
 * Counts banners in a static field that every screen shares.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Builds the banner ads. Screens put each new banner in the top slot when getAdCount is even and
 * in the bottom slot when it is odd.
 */
public class AdManager {
    private static int adCount;

    public AdManager(Context context) {
        // This constructor sets the shared static count back to zero, even though it is an
        // instance constructor.
        adCount = 0;
    }

    public static AdView createBanner(Activity activity) {
        // The count goes up before the banner is returned.
        adCount++;
        return new AdView(activity);
    }

    /** The number of banners built so far. */
    public static int getAdCount() {
        return adCount;
    }
}
