/*
 * Drives the mixer from the dashboard: two songs are chosen by search, the one-song and three-song
 * limits are checked, and the second slot is refilled from the file picker. nextDelivered captures
 * the intent that opens PreviewMixing by parceling it as Android would, because the mixer later
 * clears the extras on the object it passed. The preview then sets volumes and a length mode. The
 * save dialog hands PerformCommand the command, output path, duration and save type checked at the
 * end. The second test builds the preview directly to check the playback error, playing both
 * songs, and full volume.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class Mp3MixerTest {

    /** The next start as Android delivers it, parceled (Robolectric keeps the extras Mp3Mixer then clears). */
    private static Intent[] nextDelivered() {
        // A one-element array lets the anonymous monitor store the intent and the caller read it
        // once the start has happened.
        final Intent[] delivered = new Intent[1];
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Only the first start is kept; later starts pass through without being copied.
                if (delivered[0] != null) {
                    return null;
                }
                // Writing the intent to a parcel and reading it back copies its extras at start
                // time, so later changes to the original do not reach this copy.
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                delivered[0] = Intent.CREATOR.createFromParcel(parcel);
                // Song's class loader is set so the song extras can be unparceled when they are
                // read.
                delivered[0].setExtrasClassLoader(Song.class.getClassLoader());
                // Returning null does not intercept the start, so the activity launch still goes
                // ahead.
                return null;
            }
        });
        return delivered;
    }

    /** Searches the title and taps the row found. */
    private static void tapSong(Mp3Mixer mixer, String title) {
        ((EditText) mixer.findViewById(R.id.SearchEditText)).setText(title);
        // Row 0 is the first row left after the list is filtered by the search text.
        Steps.row(mixer, R.id.MixSongRecyclerView, 0).findViewById(R.id.SongListLayout).performClick();
    }

    @Test
    public void mixesTwoSongsAtTheirVolumesToTheChosenLength() throws Exception {
        Device.setUp();
        Song ten = Device.addSong("Music/ten.mp3", "ten", 10);
        Song six = Device.addSong("Music/six.mp3", "six", 6);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.Mp3MixLayout).performClick();
        final Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class, Steps.started(dashboard)).setup().get();
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) mixer.findViewById(R.id.MixSongRecyclerView)).getAdapter() != null;
            }
        });
        View screen = mixer.getWindow().getDecorView();

        // Searching in upper case still finds "ten", so the search ignores case.
        tapSong(mixer, "TEN");
        assertEquals("ten", Steps.text(screen, R.id.FirstAudioname));
        mixer.findViewById(R.id.MixNowImageView).performClick();
        // One song alone is refused with the minimum-tracks toast.
        assertEquals(mixer.getString(R.string.minimun_track_error_mix), ShadowToast.getTextOfLatestToast());
        tapSong(mixer, "six");
        assertEquals("six", Steps.text(screen, R.id.SecondAudioname));
        tapSong(mixer, "ten");
        // With both slots full, a third pick is refused with the maximum-tracks toast.
        assertEquals(mixer.getString(R.string.maximun_track_error_mix), ShadowToast.getTextOfLatestToast());
        mixer.findViewById(R.id.SecondCancelImageView).performClick();
        assertEquals("", Steps.text(screen, R.id.SecondAudioname));
        mixer.findViewById(R.id.AppSettingImageView).performClick();
        Intent pick = Steps.started(mixer);
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The file picker's "selectedtrack" result fills the emptied second slot.
        shadowOf(mixer).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedtrack", (Parcelable) six));
        assertEquals("six", Steps.text(screen, R.id.SecondAudioname));

        // Registered before the click so the monitor catches the start that click triggers.
        Intent[] delivered = nextDelivered();
        mixer.findViewById(R.id.MixNowImageView).performClick();
        // The preview is built from the parceled copy, since the extras on the mixer's own intent
        // may be gone by now.
        PreviewMixing preview = Robolectric.buildActivity(PreviewMixing.class, delivered[0]).setup().get();
        View shown = preview.getWindow().getDecorView();
        // The 10- and 6-second songs show durations of 00:10 and 00:06.
        assertEquals("ten 00:10 six 00:06", Steps.text(shown, R.id.FirstSong_title) + " " + Steps.text(shown, R.id.FirstSongDurationTextView) + " "
                + Steps.text(shown, R.id.SecondSong_title) + " " + Steps.text(shown, R.id.SecondSongDurationTextView));
        ((SeekBar) preview.findViewById(R.id.FirstVolumeSeekbar)).setProgress(40);
        ((SeekBar) preview.findViewById(R.id.SecondVolumeSeekbar)).setProgress(30);
        // Short mode ends the mix with the shorter song, so the duration checked below is six's.
        preview.findViewById(R.id.ShortRadioButton).performClick();
        preview.findViewById(R.id.mixLinearlayout).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(1);
        Steps.save("blend");
        assertEquals(PerformCommand.class.getName(), Steps.started(preview).getComponent().getClassName());

        List<String> args = PerformCommand.ffmpegCommand.getArguments();
        int in = args.indexOf("-i");
        // Inputs keep the chosen order: ten follows the first -i, and six comes two places later.
        assertEquals(ten.path + " " + six.path, args.get(in + 1) + " " + args.get(in + 3));
        // Progress 40 and 30 show up in the filter as volumes 0.4 and 0.3.
        assertTrue(args.toString().contains("=0.4[a0];") && args.toString().contains("=0.3"));
        assertEquals(FileUtils.buildFilePath(Constants.MIX, "blend", ".mp3"), PerformCommand.outputFile);
        assertEquals(PerformCommand.outputFile, args.get(args.size() - 1));
        assertEquals(six.duration, PerformCommand.totalDuration);
        assertEquals(2, PerformCommand.saveAsType); // SongPreviewActivity: 2 sets the alarm

        // "longest" is the default mode
        preview = Robolectric.buildActivity(PreviewMixing.class, delivered[0]).setup().get();
        // The same parceled copy opens a fresh preview; with no radio button tapped, the saved
        // duration is the longer song's.
        preview.findViewById(R.id.mixLinearlayout).performClick();
        Steps.save("blend");
        assertEquals(ten.duration, PerformCommand.totalDuration);
    }

    @Test
    public void previewPlaysBothSongsOrSaysItCannotAndTheTopOfAVolumeBarIsFullVolume() {
        ArrayList<Song> pair = new ArrayList<>();
        for (String path : new String[]{"/a.mp3", "/b.mp3"}) {
            // Songs are built by hand with a duration of 1000, at paths that have no media info
            // yet.
            pair.add(new Song(pair.size() + 1, 0, path, "", path, 1000));
        }
        Intent intent = new Intent().putParcelableArrayListExtra("MixerList", pair);
        PreviewMixing preview = Robolectric.buildActivity(PreviewMixing.class, intent).setup().get();
        // The shadow media player knows no media for these paths, so playback fails and the error
        // toast shows.
        assertEquals(preview.getString(R.string.error_play_song), ShadowToast.getTextOfLatestToast());

        for (Song song : pair) {
            // Registering 1000 ms of media for each path lets both players start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        preview = Robolectric.buildActivity(PreviewMixing.class, intent).setup().get();
        // The players are private fields, read by reflection under the names firstPlayer and
        // secondPlayer.
        MediaPlayer first = ReflectionHelpers.getField(preview, "firstPlayer");
        MediaPlayer second = ReflectionHelpers.getField(preview, "secondPlayer");
        assertTrue(first.isPlaying() && second.isPlaying());
        SeekBar bar = preview.findViewById(R.id.FirstVolumeSeekbar);
        // The listener is invoked directly, as from the user, with progress at the bar's max; the
        // first player's left volume must then be exactly 1.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        assertEquals(1f, shadowOf(first).getLeftVolume(), 0f);
    }
}
