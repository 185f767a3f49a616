package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for Android's media provider (authority "media") on the Robolectric host: answers
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI and its item Uris from one in-memory SQLite table.
 */
public class MediaProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " artist TEXT, album_id INTEGER DEFAULT 0, duration INTEGER, _data TEXT,"
                        + " is_music INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The item's id for …/media/<id>, else null. */
    private static String itemId(Uri uri) {
        return uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        if (itemId(uri) == null) return selection;
        return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = itemId(uri);
        if (id == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 0, n);
        all[n] = id;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every Uri under the authority reads this one audio table, whatever volume or media kind
        // it names, unlike the real provider.
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // The given Uri is ignored; the new row always comes back as an external audio item.
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every item is audio/mpeg here; the real provider reports each item's own type.
        return itemId(uri) == null ? "vnd.android.cursor.dir/audio" : "audio/mpeg";
    }
}
