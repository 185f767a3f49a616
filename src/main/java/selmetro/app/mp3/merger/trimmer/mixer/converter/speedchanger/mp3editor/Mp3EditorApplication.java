package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.d$1;
import com.u.securekeys.SecureEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdManager;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.InterstitialAds;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.AppPrefs;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegInstaller;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Sets up app-wide state once per process: ad and preference helpers, the ffmpeg binary, the image
 * loader configuration, and the saved language.
 */
public class Mp3EditorApplication extends Application {
    private static Mp3EditorApplication instance;
    public static boolean isInitialized;
    public static FfmpegInstaller ffmpegInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the ffmpeg setup below reads it.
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
            ffmpegInstance = FfmpegInstaller.instance;
        } catch (IOException e) {
            e.printStackTrace();
        }

        e_2.a builder = new e_2.a(this);
        // Fill in defaults for every image loader option left unset
        if (builder.c == null) {
            builder.c = com.a.a.b.a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.e = true;
        }
        if (builder.d == null) {
            builder.d = com.a.a.b.a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.f = true;
        }
        if (builder.o == null) {
            if (builder.p == null) {
                builder.p = new com.a.a.a.a.b.b();
            }
            builder.o = com.a.a.b.a_2.a(builder.b, builder.p, builder.l, builder.m);
        }
        if (builder.n == null) {
            int memoryCacheSize = builder.k;
            if (memoryCacheSize == 0) {
                // Used only when no memory cache size was configured.
                ActivityManager activityManager = (ActivityManager) builder.b.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                // The larger memory class is used only when the manifest asks for a large heap, on
                // API 11 or later.
                if (Build.VERSION.SDK_INT >= 11
                        && (builder.b.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                    memoryClass = activityManager.getLargeMemoryClass();
                }
                // An eighth of the app's memory class, in bytes
                memoryCacheSize = 1048576 * memoryClass / 8;
            }
            builder.n = new com.a.a.a.b.a.b(memoryCacheSize);
        }
        if (builder.i) {
            builder.n = new com.a.a.a.b.a.a(builder.n, new d$1());
        }
        if (builder.q == null) {
            builder.q = new com.a.a.b.d.a(builder.b);
        }
        if (builder.r == null) {
            builder.r = new com.a.a.b.b.a(builder.t);
        }
        if (builder.s == null) {
            builder.s = new com.a.a.b.c_2.a().a();
        }
        e_2 config = new e_2(builder, (byte) 0);
        // The configuration takes effect for the shared loader that the adapters get through
        // d_2.a().
        d_2.a().a(config);
        applyLanguage(getApplicationContext());
    }

    /**
     * Applies the saved language to the given context's resources and to the default Locale. An
     * empty code leaves the device language as it is.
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
     * Returns the value stored under key in SecureEnvironment. The merge command reads its ffmpeg
     * option names from here.
     */
    public static String getSecureValue(String key) {
        return SecureEnvironment.a(key);
    }
}
