package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Stand-in for Android's media scanner on the Robolectric host: scanFile reads each file's title
 * and duration with ffprobe, inserts or updates its row in the media provider, then calls back on
 * the calling thread with the row's Uri (null for a missing file). It also tells Robolectric's
 * media player and metadata retriever the file's duration, so the device can play what it scanned.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = new File(path).isFile() ? scan(context, path) : null;
            // The real scan runs in the media service and calls back later on another thread; here
            // the callback has already run when scanFile returns.
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }

    private static Uri scan(Context context, String path) {
        String name = new File(path).getName();
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        long duration = 0;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries",
                    "format=duration:format_tags=title", "-of", "default=nw=1", path).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("duration=")) {
                    try {
                        duration = Math.round(Double.parseDouble(line.substring(9)) * 1000);
                    } catch (NumberFormatException ignored) {
                        // "N/A"
                    }
                } else if (line.startsWith("TAG:title=") && line.length() > 10) {
                    title = line.substring(10);
                }
            }
            p.waitFor();
        } catch (Exception e) {
            throw new RuntimeException("ffprobe failed on " + path, e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // Artist, album and is_music are the same for every file, whereas the real scanner takes
        // them from the file's tags and folder.
        values.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
        values.put(MediaStore.Audio.Media.ALBUM_ID, 0);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] where = {path};
        Cursor c = resolver.query(table, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + " = ?", where, null);
        long id = -1;
        if (c != null) {
            if (c.moveToFirst()) id = c.getLong(0);
            c.close();
        }
        if (id < 0) return resolver.insert(table, values);
        resolver.update(ContentUris.withAppendedId(table, id), values, null, null);
        return ContentUris.withAppendedId(table, id);
    }
}
