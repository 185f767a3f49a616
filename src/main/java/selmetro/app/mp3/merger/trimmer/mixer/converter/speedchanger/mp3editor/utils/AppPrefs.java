/*
 * Keeps the app's settings in one private SharedPreferences file held in a static field. init, or
 * the constructor that calls it, must run before any getter, or the getters fail on a null field.
 * Clicks are counted by registerClick and tested by isInterstitialDue, which turns true on each
 * multiple of three.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The app's saved settings. init must run once before the static getters are used; the
 * Application does that at start.
 */
public class AppPrefs {
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ROOT_PATH = "root_path";
    private static final String KEY_CLICKS = "clicks";
    private static final String KEY_OPEN_DASHBOARD = "open_dashboard";
    /** An interstitial is due on every third counted click. */
    private static final int CLICKS_PER_INTERSTITIAL = 3;
    /**
     * Static, so every caller, including the instance methods, reads and writes the same store.
     */
    private static SharedPreferences prefs;

    public AppPrefs(Context context) {
        init(context);
    }

    public static void init(Context context) {
        // The application context is stored, so no activity is kept alive by this static field.
        prefs = context.getApplicationContext().getSharedPreferences("mp3editor_prefs", Context.MODE_PRIVATE);
    }

    /** The saved language code, or "" to follow the device. */
    public static String getLanguage() {
        // Returns "" when nothing has been saved.
        return prefs.getString(KEY_LANGUAGE, "");
    }

    public static void setLanguage(String languageCode) {
        prefs.edit().putString(KEY_LANGUAGE, languageCode).apply();
    }

    /** The folder the file picker opens at. */
    public static String getRootPath() {
        // When no path is saved, the default is the root of external storage.
        return prefs.getString(KEY_ROOT_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void registerClick() {
        // Reads, adds one and writes back; apply saves to disk in the background.
        prefs.edit().putInt(KEY_CLICKS, prefs.getInt(KEY_CLICKS, 0) + 1).apply();
    }

    public static boolean isInterstitialDue() {
        int clicks = prefs.getInt(KEY_CLICKS, 0);
        // Counts 3, 6 and 9 give true; 0, 4 and 5 give false. The clicks > 0 test stops a count of
        // 0 from counting as due.
        return clicks > 0 && clicks % CLICKS_PER_INTERSTITIAL == 0;
    }

    public boolean shouldOpenDashboard() {
        return prefs.getBoolean(KEY_OPEN_DASHBOARD, false);
    }

    /**
     * Only writes false; nothing in this class sets it to true.
     */
    public void clearOpenDashboard() {
        prefs.edit().putBoolean(KEY_OPEN_DASHBOARD, false).apply();
    }
}
