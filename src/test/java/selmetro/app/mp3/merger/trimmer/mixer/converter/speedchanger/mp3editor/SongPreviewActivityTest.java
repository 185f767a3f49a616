/*
 * Checks that SongPreviewActivity applies the save-as type it receives as soon as it opens. It
 * also checks that the activity sets the notification and shares the file when asked. trim
 * produces a real file through Mp3Trimmer and PerformCommand and returns the preview intent, and
 * the other tool tests reuse it to make files. system reads the current default Uri for one
 * RingtoneManager type, which the assertions compare with the saved song's media store Uri.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class SongPreviewActivityTest {

    /** Trims 1 s to 3 s of the song, saves it under the name with the save-as type's position; returns the preview's intent. */
    static Intent trim(Song song, String name, int typePosition) throws Exception {
        // Opens the trimmer directly on the song's path, passed under the "key" extra, so the song
        // selector is skipped.
        Mp3Trimmer trimmer = Robolectric.buildActivity(Mp3Trimmer.class,
                new Intent(RuntimeEnvironment.getApplication(), Mp3Trimmer.class).putExtra("key", song.path)).setup().get();
        RangeSeekBar range = trimmer.findViewById(R.id.MutePointProgressSeekbar);
        // The range 1000 to 3000 ms keeps 2 s of the song.
        range.setSelectedMinValue(1000);
        range.setSelectedMaxValue(3000);
        trimmer.findViewById(R.id.MuteAudioTextView).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(typePosition);
        Steps.save(name);
        return Mp3TrimmerTest.perform(Steps.started(trimmer));
    }

    private static Uri system(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void appliesTheSaveAsTypeOnArrivalAndSetsAndSharesOnRequest() throws Exception {
        Device.setUp();
        Intent preview = trim(Device.addSong("Music/tone.mp3", "tone", 4), "ring one", 3);
        Song song = (Song) preview.getSerializableExtra("songmodel");
        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id);
        // Save-as spinner position 3 arrives as saveastype 4. The convert test shows position 0
        // becoming 1, so the extra is the position plus one.
        assertEquals(4, preview.getIntExtra("saveastype", 0));

        // Music: no default changes.
        Robolectric.buildActivity(SongPreviewActivity.class, new Intent(preview).putExtra("saveastype", 1)).setup();
        // With saveastype 1, none of these three defaults may point at the song.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int type : types) {
            assertNotEquals(songUri, system(type));
        }

        // Ringtone: the ringtone default is this song, the alarm default is not.
        SongPreviewActivity activity = Robolectric.buildActivity(SongPreviewActivity.class, preview).setup().get();
        assertEquals("ring one", Steps.text(activity.getWindow().getDecorView(), R.id.CreatedSongNameTextView));
        // Opening the unchanged preview intent, which carries saveastype 4, sets only the ringtone
        // default.
        assertEquals(songUri, system(RingtoneManager.TYPE_RINGTONE));
        assertNotEquals(songUri, system(RingtoneManager.TYPE_ALARM));
        assertNotEquals(songUri, system(RingtoneManager.TYPE_NOTIFICATION));

        // The notification button asks first. The positive button confirms, and idling lets the
        // change land before it is read back.
        activity.findViewById(R.id.NotificationTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(songUri, system(RingtoneManager.TYPE_NOTIFICATION));

        activity.findViewById(R.id.ShareMp3TextView).performClick();
        Intent chooser = Steps.started(activity);
        // Sharing starts a chooser, which wraps the send intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content Uri from the app's file provider, whose authority is the package
        // name plus ".fileprovider". The send intent grants read access to that Uri.
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The provider resolves the Uri to the saved file.
        Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null);
        // The provider's query returns the display name, which is the chosen name plus ".mp3". It
        // also returns the size, which must equal the saved file's length.
        cursor.moveToFirst();
        assertEquals("ring one.mp3", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(new File(song.path).length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();

        // A fresh preview is built here so that destroyReleasesPlayer can take it through destroy
        // on its own.
        Steps.destroyReleasesPlayer(Robolectric.buildActivity(SongPreviewActivity.class, preview).setup());
    }
}
