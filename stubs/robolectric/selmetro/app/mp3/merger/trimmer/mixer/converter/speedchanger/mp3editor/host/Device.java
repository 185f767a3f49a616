package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host;

import android.Manifest;
import android.app.Application;
import android.media.MediaScannerConnection;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device's state on the Robolectric host (shared by the tests and StartApp): the
 * media provider, storage permissions, and songs made with Debian's ffmpeg and scanned in.
 */
public final class Device {

    public static void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A sine tone of that many seconds at relativePath under external storage, scanned in. */
    public static Song addSong(String relativePath, String title, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try {
            int rc = new ProcessBuilder("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i",
                    "sine=frequency=440:duration=" + seconds, "-metadata", "title=" + title, file.getPath())
                    .inheritIO().start().waitFor();
            if (rc != 0) throw new IllegalStateException("ffmpeg exit " + rc + " for " + file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        MediaScannerConnection.scanFile(app, new String[]{file.getPath()}, null, null);
        return SongFinder.findByPath(file.getPath(), app);
    }
}
