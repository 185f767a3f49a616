/*
 * Serves as the app's home screen: it inflates a grid of tappable layouts and turns each tap into
 * the launch of another screen, with transition animations turned off. Five of the tiles open the
 * same SongSelector screen and differ only in the integer "ACTION" extra on the intent. Mixing,
 * merging, the collection and settings each open their own activity. A banner ad is created once
 * in onCreate when ads are allowed, and the lifecycle callbacks then pause, resume and destroy
 * that same adView field, which is why each of them checks it for null. Returning to the screen
 * may also show an interstitial.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

public class DashboardActivity extends AppCompatActivity {

    private LinearLayout topBannerLayout, bottomBannerLayout;
    private LinearLayout trimLayout, mixLayout, moreAppLayout, shareLayout, rateLayout, splitLayout;
    private LinearLayout mergeLayout, convertLayout, muteLayout, creationLayout, speedLayout;
    /**
     * Stays null when ads are disabled or when AdManager.createBanner returns null; onPause,
     * onResume and onDestroy rely on that null to skip the ad lifecycle calls.
     */
    private AdView adView;
    private ImageView settingsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place before the layout and its
        // strings are inflated.
        Mp3EditorApplication.applyLanguage(this);
        setContentView(R.layout.activity_main);

        // Every view looked up here must exist in activity_main, because the listeners below are
        // attached without null checks.
        trimLayout = findViewById(R.id.Mp3TrimLayout);
        mixLayout = findViewById(R.id.Mp3MixLayout);
        mergeLayout = findViewById(R.id.Mp3MergeLayout);
        convertLayout = findViewById(R.id.Mp3ConvertLayout);
        speedLayout = findViewById(R.id.ChangeSpeedLayout);
        creationLayout = findViewById(R.id.mp3CreationLayout);
        muteLayout = findViewById(R.id.Mp3MuteLayout);
        topBannerLayout = findViewById(R.id.TopBannerAdLayout);
        bottomBannerLayout = findViewById(R.id.BottomBannerAdLayout);
        rateLayout = findViewById(R.id.RateLayout);
        moreAppLayout = findViewById(R.id.MoreAppLayout);
        splitLayout = findViewById(R.id.Mp3SplitLayout);
        shareLayout = findViewById(R.id.ShareAppLayout);
        settingsImage = findViewById(R.id.AppSettingImageView);


        // The banner is built only when MediaUtils.shouldShowAds allows it, and it goes into the
        // top banner container.
        if (MediaUtils.shouldShowAds(this)) {
            adView = AdManager.createBanner(this);
            if (adView != null) topBannerLayout.addView(adView);
        }


        trimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each in-app navigation tap calls registerClick before starting its screen; the
                // more-apps, share and rate tiles do not.
                AppPrefs.registerClick();

                // Trimming needs permission to write system settings on Android 6.0+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Settings.System.canWrite exists only from API 23, which is why this call
                    // sits inside the SDK check.
                    boolean permission = Settings.System.canWrite(DashboardActivity.this);
                    if (permission) {
                        Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                        intent.putExtra("ACTION",1);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                    } else {
                        // Without the permission, the tile opens the system screen that grants
                        // write-settings access to this package instead of opening the selector.
                        // Nothing here listens for a result, so the user must tap the tile again
                        // after granting access.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getApplicationContext() .getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else {
                    // Below API 23 no runtime check is needed, and the selector opens directly
                    // with the same ACTION value 1 as the granted branch.
                    Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                    intent.putExtra("ACTION",1);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                }

            }
        });

        // Mixing, merging, the collection and settings open dedicated activities with no extra,
        // unlike the SongSelector tiles.
        mixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, Mp3Mixer.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        mergeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, MergeMp3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        // Convert, split, speed and mute reuse SongSelector and are told apart only by the ACTION
        // values 6, 7, 4 and 5. SongSelector must read the same key and values, so renumbering one
        // side breaks the other.
        convertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                intent.putExtra("ACTION",6);
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        splitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                intent.putExtra("ACTION",7);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                intent.putExtra("ACTION",4);
                startActivity(intent);
                overridePendingTransition(0,0);

            }
        });

        creationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, MyCollectionActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, SongSelector.class);
                intent.putExtra("ACTION",5);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openMoreApps(DashboardActivity.this);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.shareApp(DashboardActivity.this);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.rateApp(DashboardActivity.this);
            }
        });

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.registerClick();
                Intent intent = new Intent(DashboardActivity.this, AppSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
    }

    /**
     * AdView.pause and AdView.resume follow the host activity's lifecycle as the Google Mobile Ads
     * SDK expects, so the banner stops its work while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy releases the banner once the activity is gone; the ad view must not be used
        // after this call.
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // isInterstitialDue is checked first, and shouldShowAds runs only if it returns true. Both
        // must pass for the interstitial to appear when the screen comes back to the foreground,
        // and that includes the first resume after onCreate.
        if (AppPrefs.isInterstitialDue() && MediaUtils.shouldShowAds(this)) {
            InterstitialAds.showInterstitial(this);
        }
    }
}
