/*
 * Shows the user's saved output in one tab per editing tool: cut, mix, merge, convert, speed, mute
 * and split. Tabs are built only once storage permission is held; otherwise onCreate asks for it
 * and returns early, skipping the banner, and onRequestPermissionsResult builds the tabs when the
 * dialog closes. Each tab's fragment comes from TabFragmentFactory by a Constants key and is
 * paired with its title in CollectionPagerAdapter, and the TabLayout mirrors the ViewPager. When
 * ads are enabled, a banner is placed at the top or bottom and follows the activity's pause,
 * resume and destroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends AppCompatActivity {

  private TextView titleText;
  private ImageView backButton;
  private ViewPager viewPager;

  // Top Banner Ad
  private LinearLayout topBannerLayout;
  // Bottom Banner Ad
  private LinearLayout bottomBannerLayout;

  private AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Mp3EditorApplication.applyLanguage(this);
    InterstitialAds.init();
    setContentView(R.layout.activity_my_collection);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
          checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        setupTabs();
      } else {
        ActivityCompat.requestPermissions(MyCollectionActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 101);
        // Returning here skips the banner setup below for this activity instance; the tabs are
        // built later from onRequestPermissionsResult.
        return;
      }
    } else {
      setupTabs();
    }

    topBannerLayout = findViewById(R.id.TopBannerAdLayout);
    bottomBannerLayout = findViewById(R.id.BottomBannerAdLayout);

    if (MediaUtils.shouldShowAds(MyCollectionActivity.this)) {
      adView = AdManager.createBanner(MyCollectionActivity.this);

      if (adView != null) {

        int bannerAdSwitch = AdManager.getAdCount();
        // Even ad counts place the banner on top and odd ones at the bottom, so a count of 2 gives
        // top and 5 gives bottom.
        if (bannerAdSwitch % 2 == 0) {
          topBannerLayout.addView(adView);
        } else {
          bottomBannerLayout.addView(adView);
        }
      }
    }
  }

  private void setupTabs() {
    titleText = findViewById(R.id.ActivityTitleTextview);
    titleText.setText(getResources().getString(R.string.collection_text));
    backButton = findViewById(R.id.ToolbarBackImageView);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    viewPager = findViewById(R.id.CollectionViewPager);
    final TabLayout tabLayout = findViewById(R.id.CollectionTabLayout);
    // Linking the TabLayout to the pager lets it show one tab per page, with titles taken from
    // getPageTitle.
    tabLayout.setupWithViewPager(viewPager);

    // Setup ViewPager
    if (viewPager != null) {
      CollectionPagerAdapter pagerAdapter =
          new CollectionPagerAdapter(getSupportFragmentManager());

      TabFragmentFactory tabFragmentFactory = new TabFragmentFactory();
      // Page order follows the addPage calls, so cut is position 0 and split is position 6.
      Fragment cutTab = tabFragmentFactory.createTab(Constants.CUT);
      String cutTitle = getResources().getString(R.string.cut_text);
      pagerAdapter.addPage(cutTab, cutTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment mixTab = tabFragmentFactory.createTab(Constants.MIX);
      String mixTitle = getResources().getString(R.string.mix_text);
      pagerAdapter.addPage(mixTab, mixTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment mergeTab = tabFragmentFactory.createTab(Constants.MERGE);
      String mergeTitle = getResources().getString(R.string.merge_text);
      pagerAdapter.addPage(mergeTab, mergeTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment convertTab = tabFragmentFactory.createTab(Constants.CONVERT);
      String convertTitle = getResources().getString(R.string.convert_text);
      pagerAdapter.addPage(convertTab, convertTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment speedTab = tabFragmentFactory.createTab(Constants.SPEED);
      String speedTitle = getResources().getString(R.string.speed_text);
      pagerAdapter.addPage(speedTab, speedTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment muteTab = tabFragmentFactory.createTab(Constants.MUTE);
      String muteTitle = getResources().getString(R.string.mute_text);
      pagerAdapter.addPage(muteTab, muteTitle);

      tabFragmentFactory = new TabFragmentFactory();
      Fragment splitTab = tabFragmentFactory.createTab(Constants.SPLIT);
      String splitTitle = getResources().getString(R.string.split_text);
      pagerAdapter.addPage(splitTab, splitTitle);

      viewPager.setAdapter(pagerAdapter);
      // Keeps up to two pages on each side of the current one alive, rather than the default of
      // one.
      viewPager.setOffscreenPageLimit(2);
    }


    // Further tab configuration
    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = vg.getChildCount();
    for (int j = 0; j < tabsCount; j++) {
      ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
      int tabChildsCount = vgTab.getChildCount();
      for (int i = 0; i < tabChildsCount; i++) {
        View tabViewChild = vgTab.getChildAt(i);
        if (tabViewChild instanceof TextView) {
          Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Regular.ttf");
          ((TextView) tabViewChild).setTypeface(myTypeface);
        }
      }
    }
  }

  @Override
  @SuppressLint("Override")
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      // setupTabs runs whatever the grant result, so the tabs appear even when permission is
      // denied.
      case 101: {
        setupTabs();
        return;
      }
    }
  }

  /**
   * Keeps fragments and titles in two parallel lists that addPage fills together, so one position
   * indexes both; getCount follows the fragment list.
   */
  static final class CollectionPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public CollectionPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * setupTabs adds all pages before calling setAdapter, and nothing here calls
     * notifyDataSetChanged, so the pager would not learn of pages added later.
     */
    public void addPage(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // adView stays null when ads are off, when banner creation returned nothing, or when onCreate
    // returned early for permissions, hence the null checks.
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }
}
