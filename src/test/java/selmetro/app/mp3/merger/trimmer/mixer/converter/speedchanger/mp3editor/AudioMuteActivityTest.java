/*
 * Robolectric tests of the mute screen. The first picks a 10 s song, checks that muting the whole
 * song only warns, and sets a 2–5 s range. It saves under a blank name and then a valid one, and
 * checks the command and fields handed to PerformCommand. It then runs PerformCommand against a
 * recording ffmpeg to confirm the same arguments arrive and that both a refused command and a
 * binary that cannot start end in the error toast. The second test checks the one-second buttons
 * against the song's ends and against each other.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegInstaller;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class AudioMuteActivityTest {

    /** The app's ffmpeg, recording the arguments of the command it is given before running it. */
    static class RecordingFfmpeg extends FfmpegInstaller {
        /**
         * volatile because execute may run on a thread other than the test's, which reads the
         * value after waitUntil.
         */
        volatile List<String> arguments;

        RecordingFfmpeg() throws IOException {
            super(RuntimeEnvironment.getApplication());
            // Registering as Mp3EditorApplication.ffmpegInstance makes this instance the one the
            // screen under test uses, as the arguments check below shows.
            Mp3EditorApplication.ffmpegInstance = this;
        }

        @Override
        public void execute(Command command, FfmpegCallbacks.Listener listener) throws IOException, InterruptedException {
            arguments = command.getArguments();
            // Runs the real command after recording it, so its failure still comes back through
            // the listener.
            super.execute(command, listener);
        }
    }

    /** Taps the button and returns the range as "start-end (start label-end label)". */
    private static String tap(Activity mute, int buttonId) {
        mute.findViewById(buttonId).performClick();
        RangeSeekBar range = mute.findViewById(R.id.MutePointProgressSeekbar);
        View screen = mute.getWindow().getDecorView();
        // Example result: "3000-5000 (00:03-00:05)", the seek bar values in ms followed by the two
        // time labels.
        return range.getSelectedMinValue() + "-" + range.getSelectedMaxValue() + " ("
                + Steps.text(screen, R.id.MuteStartPointTextview) + "-" + Steps.text(screen, R.id.MuteEndPointTextview) + ")";
    }

    @Test
    public void mutesTheChosenRangeThroughPerformCommand() throws Exception {
        Device.setUp();
        Song tone = Device.addSong("Music/tone.mp3", "tone", 10);
        AudioMuteActivity mute = Robolectric.buildActivity(AudioMuteActivity.class, Steps.pickFirstSong(R.id.Mp3MuteLayout)).setup().get();

        // The whole song is still selected, so muting only shows the warning toast and opens no
        // save dialog.
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        assertEquals(mute.getString(R.string.warning_mute_1), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        RangeSeekBar range = mute.findViewById(R.id.MutePointProgressSeekbar);
        range.setSelectedMinValue(2000);
        range.setSelectedMaxValue(5000);
        mute.findViewById(R.id.MuteAudioTextView).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(3);
        // A blank name keeps the dialog open and shows a non-empty name error.
        Dialog dialog = Steps.save(" ");
        assertTrue(dialog.isShowing());
        assertFalse(Steps.text(dialog.getWindow().getDecorView(), R.id.mp3CutnameError).isEmpty());
        Steps.save("quiet");
        assertFalse(dialog.isShowing());

        // Builds the path the same way the screen does, so the two must match exactly.
        String output = FileUtils.buildFilePath(Constants.MUTE, "quiet", ".mp3");
        assertTrue(output.endsWith("/quiet.mp3"));
        assertEquals(output, PerformCommand.outputFile);
        assertEquals(tone.duration, PerformCommand.totalDuration);
        assertEquals(4, PerformCommand.saveAsType); // ringtone, as SongPreviewActivity reads it
        List<String> arguments = PerformCommand.ffmpegCommand.getArguments();
        assertEquals(output, arguments.get(arguments.size() - 1));
        assertTrue(Collections.indexOfSubList(arguments, Arrays.asList("-i", tone.path)) >= 0);
        // The 2000–5000 ms range becomes 2 to 5 seconds in ffmpeg's volume filter, with the volume
        // at 0 between them.
        assertTrue(Collections.indexOfSubList(arguments, Arrays.asList("-af", "volume=enable='between(t,2,5)':volume=0")) >= 0);

        final RecordingFfmpeg ffmpeg = new RecordingFfmpeg();
        // The progress screen is built from the mute screen through Steps.started. Its total label
        // shows the song's 10 s as "00:10".
        final PerformCommand perform = Robolectric.buildActivity(PerformCommand.class, Steps.started(mute)).setup().get();
        assertEquals("00:10", Steps.text(perform.getWindow().getDecorView(), R.id.TotalTextView));
        // Polls until the screen finishes, which it does after ffmpeg returns.
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return perform.isFinishing();
            }
        });
        // The arguments that reached ffmpeg equal the ones stored on the static command.
        assertEquals(arguments, ffmpeg.arguments);
        // ffmpeg refuses the command here (hidden option names): no preview of a missing song, the user is told.
        assertNull(shadowOf(perform).getNextStartedActivity());
        assertEquals(mute.getString(R.string.error_command), ShadowToast.getTextOfLatestToast());

        // A command that cannot start at all is told too, and the progress screen closes.
        ffmpeg.binaryPath = new File(ffmpeg.binaryPath, "missing").getPath();
        // Clears the earlier toast so the next assertion can only pass on a new one.
        ShadowToast.reset();
        final PerformCommand failed = Robolectric.buildActivity(PerformCommand.class).setup().get();
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.isFinishing();
            }
        });
        assertEquals(mute.getString(R.string.error_command), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOneSecondButtonsMoveStartAndEndKeepingThemOverOneSecondApart() throws Exception {
        Device.setUp();
        Song tone = Device.addSong("Music/tone.mp3", "tone", 10);
        ActivityController<AudioMuteActivity> screen = Robolectric.buildActivity(AudioMuteActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) tone)).setup();
        AudioMuteActivity mute = screen.get();
        int end = tone.duration;

        // The start takes no step back at 0; the end takes none past the song.
        assertEquals("0-" + end + " (00:00-00:10)", tap(mute, R.id.MuteStartDownImageView));
        RangeSeekBar range = mute.findViewById(R.id.MutePointProgressSeekbar);
        mute.findViewById(R.id.MuteEndUpImageView).performClick();
        // At the song's end the end stays at tone.duration.
        assertEquals(end, range.getSelectedMaxValue().intValue());

        range.setSelectedMinValue(2000);
        range.setSelectedMaxValue(5000);
        // Start and end are 3 s apart, so the start moves 2000 → 3000, leaving 2 s.
        assertEquals("3000-5000 (00:03-00:05)", tap(mute, R.id.MuteStartUpImageView));
        // Start and end now 2 s apart: neither moves towards the other.
        assertEquals("3000-5000 (00:03-00:05)", tap(mute, R.id.MuteStartUpImageView));
        assertEquals("3000-5000 (00:03-00:05)", tap(mute, R.id.MuteEndDownImageView));
        // Moving away from the start is always allowed within the song: 5000 → 6000.
        assertEquals("3000-6000 (00:03-00:06)", tap(mute, R.id.MuteEndUpImageView));
        assertEquals("3000-5000 (00:03-00:05)", tap(mute, R.id.MuteEndDownImageView));
        // Stepping the start down widens the gap, 3000 → 2000.
        assertEquals("2000-5000 (00:02-00:05)", tap(mute, R.id.MuteStartDownImageView));

        // Destroys the screen and checks its player is released.
        Steps.destroyReleasesPlayer(screen);
    }
}
