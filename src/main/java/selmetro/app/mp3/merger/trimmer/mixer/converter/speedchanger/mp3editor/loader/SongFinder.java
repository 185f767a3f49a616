/*
 * Queries the external audio table of the media store. getSongs and findByPath differ only in
 * their selection, and both go through query. query reads the fixed COLUMNS by index into Song
 * objects, sorted by title.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.util.ArrayList;

/**
 * Reads songs from the device's media store.
 */
public final class SongFinder {
    /**
     * The column order fixes the cursor indices 0 to 5 used in query.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION};

    /**
     * All music on the device, sorted by title.
     */
    public static ArrayList<Song> getSongs(Context context) {
        // IS_MUSIC != 0 leaves out audio the store does not mark as music.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    /**
     * The song stored for that file, or null when the media store has no row for it.
     */
    public static Song findByPath(String path, Context context) {
        // The path is bound as an argument and must match exactly; if several rows match, the
        // first one by title is returned.
        ArrayList<Song> songs = query(context, MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
        return songs.isEmpty() ? null : songs.get(0);
    }

    private static ArrayList<Song> query(Context context, String selection, String[] selectionArgs) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        // The resolver can return null, for example when the provider is unavailable; the result
        // is then an empty list.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // The indices follow COLUMNS: id, album id, title, artist, path, duration.
            songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5)));
        }
        // Closed only after every row has been read.
        cursor.close();
        return songs;
    }
}
