/*
 * Checks that the rate, share and more-apps links leave the app through store intents built from
 * the app's package name. It also checks that none of these clicks moves the interstitial counter
 * in AppPrefs. Steps.started reads the intent each click launched, one per click.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinksTest {

    @Test
    public void rateShareAndMoreAppsOpenTheStoreWithoutCountingAClick() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String pkg = dashboard.getPackageName();

        dashboard.findViewById(R.id.RateLayout).performClick();
        Intent rate = Steps.started(dashboard);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the market details page for this exact package.
        assertEquals(Uri.parse("market://details?id=" + pkg), rate.getData());

        dashboard.findViewById(R.id.ShareAppLayout).performClick();
        Intent chooser = Steps.started(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser wrapping a plain ACTION_SEND, whose text carries the
        // store's web link for the package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + pkg));

        dashboard.findViewById(R.id.MoreAppLayout).performClick();
        Intent more = Steps.started(dashboard);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More apps is a market search whose q parameter names the publisher instead of a package.
        assertEquals("market", more.getData().getScheme());
        assertEquals("pub:selmetro", more.getData().getQueryParameter("q"));

        // Three clicks would make the interstitial due; these count none.
        assertFalse(AppPrefs.isInterstitialDue());
    }
}
