/*
 * Drives the split screen under Robolectric with media scanning shadowed, on a fake device holding
 * a 10-second tone. Each test reads the split point back as the seek bar's upper value plus its
 * time label, after taps on the one-second buttons or drags of the bar. Tapping split shows a
 * loading dialog and runs ffmpeg through the recorder from AudioMuteActivityTest. The test checks
 * where each output's time options sit among the captured arguments. The arguments and the
 * dialog's closing arrive asynchronously, so both are waited for before being checked, and each
 * failing command must end with the same error toast.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.LoadingDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class AudioSplitActivityTest {

    /** The split point as "value (label)". */
    private static String point(AudioSplitActivity split) {
        // The split point is the bar's selected max value, so only the upper thumb matters here.
        // The label comes from the screen's own duration text, so each assertion checks the value
        // and what the user sees together.
        return ((RangeSeekBar) split.findViewById(R.id.SplitPointProgressSeekbar)).getSelectedMaxValue()
                + " (" + Steps.text(split.getWindow().getDecorView(), R.id.SplitPointDurationTextview) + ")";
    }

    /**
     * Clicks one step button and returns the point afterwards, so each assertion shows the effect
     * of exactly one tap.
     */
    private static String tap(AudioSplitActivity split, int buttonId) {
        split.findViewById(buttonId).performClick();
        return point(split);
    }

    /** Drags the point's thumb from right of the middle to that fraction of the bar. */
    private static void drag(AudioSplitActivity split, float fraction) {
        RangeSeekBar bar = split.findViewById(R.id.SplitPointProgressSeekbar);
        // A 1000-pixel width maps touch x straight to a fraction. x = 600 grabs the thumb sitting
        // right of centre, and fraction 0 or 1 releases it at x = 0 or x = 1000, the bar's two
        // ends.
        bar.layout(0, 0, 1000, 40);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fraction * 1000, 20, 0));
    }

    @Test
    public void splitsAtTheChosenPointWithOneCommandOfTwoOutputs() throws Exception {
        Device.setUp();
        Song tone = Device.addSong("Music/tone.mp3", "tone", 10);
        // The launch intent comes from Steps.pickFirstSong with the split tile, so the screen is
        // reached with the first listed song rather than a hand-built extra.
        AudioSplitActivity split = Robolectric.buildActivity(AudioSplitActivity.class, Steps.pickFirstSong(R.id.Mp3SplitLayout)).setup().get();
        // For the 10-second tone the point starts at half the duration, labelled 00:05. One tap up
        // adds 1000 to the value and moves the label to 00:06.
        assertEquals((tone.duration / 2) + " (00:05)", point(split));
        assertEquals((tone.duration / 2 + 1000) + " (00:06)", tap(split, R.id.SplitPointUpImageView));

        // Created before the click so the split command is captured by this recorder; its
        // arguments stay null until a command has run, which the wait below relies on.
        final AudioMuteActivityTest.RecordingFfmpeg ffmpeg = new AudioMuteActivityTest.RecordingFfmpeg();
        split.findViewById(R.id.SplitAudioTextView).performClick();
        // Fetched straight after the click, before any command finishes, so it is the loading
        // dialog and must still be showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ffmpeg.arguments != null;
            }
        });
        List<String> arguments = ffmpeg.arguments;
        // Both outputs share the name built from the song title and differ only in the _1 and _2
        // suffix; the endsWith check pins that shape.
        String first = FileUtils.buildFilePath(Constants.SPLIT, "BESplit tone", "_1.mp3");
        String second = FileUtils.buildFilePath(Constants.SPLIT, "BESplit tone", "_2.mp3");
        assertTrue(first.endsWith("/BESplit tone_1.mp3") && second.endsWith("/BESplit tone_2.mp3"));
        // Any index is -1 when its tokens are absent, which fails the ordering check below, since
        // input must be at least 0 and each later index must be larger.
        int input = Collections.indexOfSubList(arguments, Arrays.asList("-i", tone.path));
        int limit = Collections.indexOfSubList(arguments, Arrays.asList("-t", "00:06"));
        int firstOutput = arguments.indexOf(first);
        int start = Collections.indexOfSubList(arguments, Arrays.asList("-ss", "00:06"));
        // ffmpeg applies an output option to the next output named.
        assertTrue(arguments.toString(), 0 <= input && input < limit && limit < firstOutput && firstOutput < start);
        // The second part carries no -t, so it runs from 00:06 to the song's end and is named
        // last.
        assertEquals(second, arguments.get(arguments.size() - 1));
        // ffmpeg refuses the command here (hidden option names): the loading dialog closes and the user is told.
        waitUntilClosed(loading);
        assertEquals(split.getString(R.string.error_command), ShadowToast.getTextOfLatestToast());

        // So is a command that cannot start at all.
        ffmpeg.binaryPath = new File(ffmpeg.binaryPath, "missing").getPath();
        // Cleared so the toast checked below can only come from this second attempt, not from the
        // first failure.
        ShadowToast.reset();
        split.findViewById(R.id.SplitAudioTextView).performClick();
        // This attempt shows a new loading dialog, so the latest one is waited on, not the dialog
        // already closed.
        waitUntilClosed(ShadowDialog.getLatestDialog());
        assertEquals(split.getString(R.string.error_command), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Blocks the test until the given dialog stops showing, which is how the command's failure
     * path is observed.
     */
    private static void waitUntilClosed(final Dialog dialog) throws Exception {
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void theOneSecondButtonsMoveThePointWithinTheSong() throws Exception {
        Device.setUp();
        Song tone = Device.addSong("Music/tone.mp3", "tone", 10);
        // Opened with the song passed directly as the "songmodel" parcelable extra; the controller
        // is kept so the screen can be destroyed at the end.
        ActivityController<AudioSplitActivity> screen = Robolectric.buildActivity(AudioSplitActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) tone)).setup();
        AudioSplitActivity split = screen.get();
        int half = tone.duration / 2;

        // One tap down then one up returns exactly to half: half less 1000 reads 00:04, then back
        // to 00:05.
        assertEquals((half - 1000) + " (00:04)", tap(split, R.id.SplitPointDownImageView));
        assertEquals(half + " (00:05)", tap(split, R.id.SplitPointUpImageView));
        // No step back from 0, and none forward from the song's end.
        drag(split, 0);
        // After dragging to the bar's start the value is 0, and a tap down leaves it there rather
        // than going below.
        assertEquals("0 (00:00)", tap(split, R.id.SplitPointDownImageView));
        drag(split, 1);
        // At the far end the value equals the whole duration, and a tap up stays there.
        assertEquals(tone.duration + " (00:10)", tap(split, R.id.SplitPointUpImageView));

        // Ends by destroying the screen through the kept controller with
        // Steps.destroyReleasesPlayer.
        Steps.destroyReleasesPlayer(screen);
    }
}
