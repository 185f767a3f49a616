/*
 * Exercises the song list's search box and each row's popup menu in SongSelector. It covers
 * filtering by title, setting the alarm default with and without write-settings permission,
 * opening playback, and deleting a song. The menu helper taps the row's menu button, fires the
 * item by id, and then idles the main looper so queued work finishes before any checks. Permission
 * is switched through DashboardActivityTest.allowWriteSettings, once before Device.setUp and again
 * partway through.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class SongListAdapter2Test {

    /** Opens the row's menu and picks the item. */
    private static void menu(SongSelector selector, int position, int itemId) {
        Steps.row(selector, R.id.SongRecyclerView, position).findViewById(R.id.PopupMenu).performClick();
        // performIdentifierAction runs the item as if it were tapped, without showing the popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAndRowMenuPlaySetAlarmAndDelete() throws Exception {
        DashboardActivityTest.allowWriteSettings(false);
        Device.setUp();
        Device.addSong("Music/beep.mp3", "Beep", 1);
        Song ringtone = Device.addSong("Music/ringtone.mp3", "Ringtone", 1);
        Device.addSong("Music/tonic.mp3", "Tonic", 2);
        // The "ACTION" extra of 5 is the same one SongSelectorTest uses to open the plain song
        // list.
        SongSelector selector = SongSelectorTest.open(new Intent().putExtra("ACTION", 5));
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        EditText search = selector.findViewById(R.id.SearchEditText);

        // The filter matches anywhere in the title and ignores case. "ton" keeps Ringtone and
        // Tonic and drops Beep.
        search.setText("ton");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ringtone", SongSelectorTest.rowText(selector, 0, R.id.SongTitleTextView));
        assertEquals("Tonic", SongSelectorTest.rowText(selector, 1, R.id.SongTitleTextView));
        search.setText("");
        // Clearing the box restores all three songs. With no filter, position 1 is Ringtone, which
        // the menu calls below act on.
        assertEquals(3, list.getAdapter().getItemCount());

        // Without write-settings the permission dialog shows and the alarm stays as it was.
        menu(selector, 1, R.id.popup_song_alarm);
        AlertDialog permission = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        assertEquals(selector.getString(R.string.permission_text), Steps.text(permission.getWindow().getDecorView(), R.id.alertTitle));
        // The alarm default is still null, because nothing was set while permission was missing.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(selector, RingtoneManager.TYPE_ALARM));
        permission.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        DashboardActivityTest.allowWriteSettings(true);
        // Once permission is granted, the same item sets the alarm default to the song's media
        // store Uri. That Uri is the external audio content Uri with the song's id appended.
        menu(selector, 1, R.id.popup_song_alarm);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone.id),
                RingtoneManager.getActualDefaultRingtoneUri(selector, RingtoneManager.TYPE_ALARM));

        menu(selector, 1, R.id.popup_song_play);
        // The playback dialog is a DialogFragment, looked up by its tag.
        DialogFragment playback = (DialogFragment) selector.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertTrue(playback.getDialog().isShowing());
        assertEquals("Ringtone", Steps.text(playback.getView(), R.id.SongTitleTextView));
        // For the 1 s song, the total time reads 00:01.
        assertEquals("00:01", Steps.text(playback.getView(), R.id.TotaltimeTextview));
        playback.dismiss();

        menu(selector, 1, R.id.popup_song_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(ringtone.path).exists());
        assertNull(SongFinder.findByPath(ringtone.path, selector));
        // After the confirmed delete, the file and its media store entry are gone and the list
        // shrinks from three rows to two. Tonic moves up into position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tonic", SongSelectorTest.rowText(selector, 1, R.id.SongTitleTextView));
    }
}
