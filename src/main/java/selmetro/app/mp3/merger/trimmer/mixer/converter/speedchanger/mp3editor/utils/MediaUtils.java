/*
 * Static helpers the screens call for media and app tasks: formatting and parsing times in the
 * forms ffmpeg uses, media store Uris, scanning, setting ringtones, deleting and sharing songs,
 * toasts and store links. No state is kept between calls. Song ids are media store row ids, which
 * setAsRingtone, deleteSongs and shareSong turn into content Uris under the external audio table.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;
import java.util.Locale;

public final class MediaUtils {
    private static final String STORE_APP_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_PUBLISHER_URL = "market://search?q=pub:";
    private static final String PUBLISHER = "selmetro";

    /**
     * Ads are asked for only while the device is online.
     */
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so both a missing service and
        // no network answer false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on, e.g. 90500 gives "01:30". ffmpeg
     * reads both forms as a time.
     */
    public static String formatDuration(long millis) {
        // Integer division drops the fraction, e.g. 90999 ms gives 90 s and "01:30".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // Example: 3725000 ms is 3725 s, which gives 1 h, 3725 / 60 % 60 = 2 min and 5 s, so
            // "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reads a time such as "00:01:30.50" (hours, minutes, seconds with a decimal fraction) as
     * milliseconds, here 90500. Text that is not a time, such as ffmpeg's "N/A", gives 0.
     */
    public static long parseTime(String pattern, String time) {
        try {
            double seconds = 0;
            // Each colon-separated part multiplies the running total by 60 before being added. For
            // "00:01:30.50" the total goes 0, then 1, then 1 * 60 + 30.5 = 90.5 s. A plain "90"
            // gives 90000. A null time throws NullPointerException, which is not caught.
            for (String part : time.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            // Rounds to the nearest millisecond, so 90.5 s gives 90500 and not a truncated value.
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name a save dialog suggests, e.g. ("tone", "mute") gives "tone_mute".
     */
    public static String buildFileName(String title, String suffix) {
        return title + "_" + suffix;
    }

    /**
     * The media store's album art for the song's album.
     */
    public static Uri getAlbumArtUri(long songId, long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static Drawable toDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static MediaPlayer createMediaPlayer(Context context) {
        return new MediaPlayer();
    }

    /**
     * Has the media scanner add the file to the media store; the client hears when it is done.
     */
    public static void scanFile(Context context, String path, MediaScannerConnection.MediaScannerConnectionClient client) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, client);
    }

    /**
     * Makes the file the system default of the given RingtoneManager type: 1 ringtone, 2
     * notification, 4 alarm.
     */
    public static void setAsRingtone(Context context, String path, int type) {
        Song song = SongFinder.findByPath(path, context);
        if (song == null) {
            return;
        }
        // The default is stored as the song's media store content Uri, not as its file path.
        // Writing this system setting needs the app to be allowed to modify system settings.
        RingtoneManager.setActualDefaultRingtoneUri(context, type,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id));
    }

    /**
     * Deletes the songs' files and their media store rows.
     */
    public static void deleteSongs(Context context, long[] songIds) {
        for (long songId : songIds) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            // Reads the row's DATA column to get the file path. This has to happen before the row
            // is deleted, because afterwards the path can no longer be looked up.
            android.database.Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    new File(cursor.getString(0)).delete();
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
            // The row is deleted even when no path was found or the file could not be deleted;
            // File.delete reports failure only through a return value that is not read here.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public static void shareSong(Context context, long songId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // Shares the media store content Uri of the song, not its file path.
        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_audio)));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void openMoreApps(Activity activity) {
        // Opens the store app's publisher search. startActivity throws ActivityNotFoundException
        // when no app handles the market scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PUBLISHER_URL + PUBLISHER)));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a newline, then the https store link for this package,
        // which opens in any browser.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n" + STORE_WEB_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_text)));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + activity.getPackageName())));
    }
}
