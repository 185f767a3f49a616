/*
 * Sets up the whole process at launch: it constructs the ad, interstitial and preference helpers
 * with the application context and makes sure an FfmpegInstaller exists. It also initialises the
 * shared image loader and applies the saved language. The installer is reused across launches
 * unless it is missing, has no binary path or its file is gone, and the result is published in
 * ffmpegInstance. applyLanguage and getSecureValue are static helpers that screens call directly;
 * MergeMp3 uses the first before inflating its layout and the second to look up its ffmpeg option
 * names.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.u.securekeys.SecureEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegInstaller;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Mp3EditorApplication extends Application {
    private static Mp3EditorApplication instance;
    public static boolean isInitialized;
    public static FfmpegInstaller ffmpegInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the installer is created, which receives this same object.
        instance = this;
        new AdManager(getApplicationContext());
        new InterstitialAds(getApplicationContext());
        new AppPrefs(getApplicationContext());
        try {
            Mp3EditorApplication app = instance;
            // Reinstall when there is no instance or its binary is gone
            if (FfmpegInstaller.instance == null || FfmpegInstaller.instance.binaryPath == null
                    || !new File(FfmpegInstaller.instance.binaryPath).exists()) {
                FfmpegInstaller.instance = new FfmpegInstaller(app);
            }
            // If the installer throws IOException, this line is skipped and ffmpegInstance keeps
            // its earlier value, which is null on a fresh process.
            ffmpegInstance = FfmpegInstaller.instance;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // build() fills every image loader option left unset with its default.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The configuration takes effect for the shared loader that the adapters get through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
        // Updates the application context's resources here; each screen calls applyLanguage again
        // for its own context.
        applyLanguage(getApplicationContext());
    }

    /**
     * An empty saved code leaves the locale unchanged; otherwise the code becomes both the default
     * Locale and the locale of the given context's resources.
     */
    public static void applyLanguage(Context context) {
        AppPrefs.init(context);
        String languageCode = AppPrefs.getLanguage();
        if (!languageCode.isEmpty())
        {
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Returns whatever SecureEnvironment.a gives for the key; MergeMp3 prefixes the result with
     * "-" to form ffmpeg option names.
     */
    public static String getSecureValue(String key) {
        return SecureEnvironment.a(key);
    }
}
