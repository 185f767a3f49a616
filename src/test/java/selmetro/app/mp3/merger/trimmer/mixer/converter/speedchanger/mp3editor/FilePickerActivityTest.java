/*
 * Exercises the folder browser on a fake device with two songs, one nested a folder below the
 * other. The list loads asynchronously, so open waits for the adapter and tap waits for an
 * expected entry or for the screen to finish. find locates rows by their displayed title, and path
 * reads the current-folder label. The first test reaches the picker from the song selector's
 * request 978 and follows the picked track into the split screen. The others drive onFolderChanged
 * and onBackPressed directly to check how Back climbs the tree and when it closes the screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class FilePickerActivityTest {

    private static FilePickerActivity open(Intent intent) throws Exception {
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // The adapter is null until a listing has been set, so a non-null adapter signals that the
        // first folder is ready.
        Steps.waitUntil(() -> ((RecyclerView) picker.findViewById(R.id.FolderSongRecyclerView)).getAdapter() != null);
        return picker;
    }

    /** The list position of the entry with that name, or -1. */
    private static int find(FilePickerActivity picker, String name) {
        // Walks every adapter position and compares the row's folder_title text, returning the
        // first match, so a duplicate name resolves to the topmost row.
        int count = ((RecyclerView) picker.findViewById(R.id.FolderSongRecyclerView)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(Steps.text(Steps.row(picker, R.id.FolderSongRecyclerView, i), R.id.folder_title))) return i;
        }
        return -1;
    }

    /** Taps the entry and waits until the list shows the expected one (a file's pick runs 10 ms later). */
    private static void tap(FilePickerActivity picker, String name, String expected) throws Exception {
        Steps.row(picker, R.id.FolderSongRecyclerView, find(picker, name)).performClick();
        // Advancing the main looper 10 ms runs the delayed pick; without it a file tap would never
        // finish the screen and the wait below would not end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A file tap ends with the screen finishing, so callers may pass an expected name that
        // never appears, like the empty string used for a.mp3.
        Steps.waitUntil(() -> picker.isFinishing() || find(picker, expected) >= 0);
    }

    private static String path(FilePickerActivity picker) {
        return Steps.text(picker.getWindow().getDecorView(), R.id.CurrentPathTextView);
    }

    @Test
    public void browsesFoldersAndReturnsThePickedTrackToTheSelector() throws Exception {
        Device.setUp();
        Device.addSong("Music/a.mp3", "a", 1);
        Device.addSong("Music/Live/b.mp3", "b", 1);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String music = root + "/Music";
        // ACTION 7 is the split tool, so the picked track should come back and open
        // AudioSplitActivity.
        SongSelector selector = SongSelectorTest.open(new Intent().putExtra("ACTION", 7));
        selector.findViewById(R.id.AppSettingImageView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        // The selector's folder icon asks for a result under request code 978, and that same
        // request is replayed to the selector below.
        assertEquals(978, request.requestCode);

        FilePickerActivity picker = open(request.intent);
        // Each step names an entry to tap and one that only the next folder lists: Music shows
        // Live, Live shows b.mp3, and .. returns to Music, where a.mp3 sits.
        tap(picker, "Music", "Live");
        assertEquals(music, path(picker));
        tap(picker, "Live", "b.mp3");
        assertEquals(music + "/Live", path(picker));
        tap(picker, "..", "a.mp3");
        assertEquals(music, path(picker));
        tap(picker, "a.mp3", "");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result intent is handed back unchanged; the selector then starts the split
        // screen carrying the track as "songmodel".
        shadowOf(selector).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent split = Steps.started(selector);
        assertEquals(AudioSplitActivity.class.getName(), split.getComponent().getClassName());
        assertEquals(music + "/a.mp3", ((Song) split.getSerializableExtra("songmodel")).path);

        // The storage icon lists the storage roots; the one picked is listed, and Back there closes.
        FilePickerActivity again = open(request.intent);
        tap(again, "Music", "Live");
        again.findViewById(R.id.storageSettingImageView).performClick();
        AlertDialog storages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the storage list is the primary external storage directory, and clicking
        // it jumps there from inside Music.
        assertEquals(root, storages.getListView().getAdapter().getItem(0));
        storages.getListView().performItemClick(null, 0, 0);
        Steps.waitUntil(() -> find(again, "Music") >= 0);
        assertEquals(root, path(again));
        // At a storage root Back climbs no further: the screen finishes with RESULT_CANCELED and
        // no data.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void backGoesUpSkippingStorageEmulatedAndStopsAtTheRoot() throws Exception {
        Device.setUp();
        // A plain intent opens the picker with no selector behind it; onFolderChanged then sets
        // the starting folder directly.
        FilePickerActivity picker = open(new Intent());
        picker.onFolderChanged(new File("/storage/emulated/0/Music"));
        // Each Back goes up one level, except that /storage/emulated is skipped: from
        // /storage/emulated/0 the next step is /storage, then /.
        picker.onBackPressed();
        assertEquals("/storage/emulated/0", path(picker));
        picker.onBackPressed();
        assertEquals("/storage", path(picker));
        picker.onBackPressed();
        assertEquals("/", path(picker));

        // The bare /storage/emulated level stands for the primary storage, the root: Back closes.
        picker.onFolderChanged(new File("/storage/emulated"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path(picker));
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void storagePickedBeforeTheListLoadsAndBackFromTheFileSystemRootCloses() throws Exception {
        Device.setUp();
        // The paused executor holds back AsyncTask work, so the storage choice happens before any
        // listing loads. runAll then releases the queued loads, and idle delivers their results.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        picker.findViewById(R.id.storageSettingImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path(picker));

        // /storage is not a storage root, so Back first climbs to the file-system root, and only a
        // Back from / closes the screen.
        picker.onFolderChanged(new File("/storage"));
        picker.onBackPressed();
        assertEquals("/", path(picker));
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
