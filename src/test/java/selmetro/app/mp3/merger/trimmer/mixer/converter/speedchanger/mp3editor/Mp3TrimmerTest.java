/*
 * Drives the trim flow end to end under Robolectric. A 10 s song is added to the simulated device,
 * opened in Mp3Trimmer, narrowed to 2–5 s and named through the save dialog. The intent the
 * trimmer starts is handed to perform, which runs PerformCommand and returns the intent that opens
 * the preview. The other tool tests also use perform, so a change in how PerformCommand signals
 * that it is done affects all of them.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class Mp3TrimmerTest {

    /** Runs PerformCommand on what the tool left in its fields until it opens the preview. */
    static Intent perform(Intent performIntent) throws Exception {
        // setup() takes the activity through create, start and resume, so the command begins here.
        // The wait then polls until the activity finishes itself, which is the only signal that
        // the work is done.
        final PerformCommand perform = Robolectric.buildActivity(PerformCommand.class, performIntent).setup().get();
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return perform.isFinishing();
            }
        });
        // Even after finishing, the progress label must still end in a percent sign.
        assertTrue(Steps.text(perform.getWindow().getDecorView(), R.id.PercentageTextView).endsWith("%"));
        return Steps.started(perform);
    }

    @Test
    public void cutsTheSelectedRangeAndPreviewsTheResult() throws Exception {
        Device.setUp();
        Device.addSong("Music/tone.mp3", "tone", 10);
        Mp3Trimmer trimmer = Robolectric.buildActivity(Mp3Trimmer.class, Steps.pickFirstSong(R.id.Mp3TrimLayout)).setup().get();
        assertEquals("tone", Steps.text(trimmer.getWindow().getDecorView(), R.id.SongNameTextView));
        assertEquals("00:10", Steps.text(trimmer.getWindow().getDecorView(), R.id.totaltime));
        RangeSeekBar range = trimmer.findViewById(R.id.MutePointProgressSeekbar);
        // The range is in milliseconds: 2000 to 5000 keeps 3000 ms, which is why the output is
        // expected to last 3.0 s within 0.1 s.
        range.setSelectedMinValue(2000);
        range.setSelectedMaxValue(5000);
        trimmer.findViewById(R.id.MuteAudioTextView).performClick();
        // A name made only of spaces counts as empty, so the dialog stays open and the error label
        // gets text.
        Dialog dialog = Steps.save("  ");
        assertTrue(dialog.isShowing());
        assertFalse(Steps.text(dialog.getWindow().getDecorView(), R.id.mp3CutnameError).isEmpty());
        Steps.save("cut one");
        assertFalse(dialog.isShowing());

        // The trimmer's started intent carries the job to PerformCommand. What perform returns is
        // the intent that opens the preview.
        Intent preview = perform(Steps.started(trimmer));
        String output = FileUtils.buildFilePath(Constants.CUT, "cut one", ".mp3");
        assertEquals(3.0, Steps.seconds(output), 0.1);
        SongPreviewActivity previewActivity = Robolectric.buildActivity(SongPreviewActivity.class, preview).setup().get();
        assertEquals("cut one", Steps.text(previewActivity.getWindow().getDecorView(), R.id.CreatedSongNameTextView));
        // The preview receives the Song under "songmodel". Its path must be the file built from
        // the CUT folder, the name and ".mp3".
        assertEquals(output, ((Song) preview.getSerializableExtra("songmodel")).path);
    }
}
