/*
 * Checks that the Convert flow builds the right ffmpeg command without running it. convertDialog
 * goes from the dashboard to SongSelector, taps the only song, and sets the format, bitrate and
 * save-as spinners in the dialog that opens. After a valid name is saved, the test reads the
 * static fields PerformCommand was given: the command, the output path, the duration and the
 * save-as type. PerformCommand itself is never launched.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class SongSelectorConvertTest {

    /**
     * convertDialog sets this field so that the test can later read the intent the selector
     * started after saving.
     */
    private SongSelector selector;

    /** Opens Convert from the dashboard, taps the song and picks format, bitrate and save-as type. */
    private Dialog convertDialog(DashboardActivity dashboard, int format, int bitrate, int saveAs) throws Exception {
        dashboard.findViewById(R.id.Mp3ConvertLayout).performClick();
        selector = SongSelectorTest.open(Steps.started(dashboard));
        Steps.row(selector, R.id.SongRecyclerView, 0).findViewById(R.id.SongListLayout).performClick();
        // This is the dialog that tapping the row opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.FileTypeSpinner)).setSelection(format);
        ((Spinner) dialog.findViewById(R.id.SampleRateSpinner)).setSelection(bitrate);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(saveAs);
        return dialog;
    }

    @Test
    public void savesTheSongInTheChosenFormatAndBitrate() throws Exception {
        Device.setUp();
        Song song = Device.addSong("Music/tone.mp3", "tone", 3);
        DashboardActivityTest.allowWriteSettings(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // m4a (3) at 64k (1), saved as Ringtone (3)
        Dialog dialog = convertDialog(dashboard, 3, 1, 3);
        // The name field starts filled with a name beginning with the song's title.
        assertTrue(((EditText) dialog.findViewById(R.id.filename)).getText().toString().startsWith("tone"));
        // A name of one space is rejected with the filename_validation message, and the dialog
        // stays open.
        Steps.save(" ");
        assertTrue(dialog.isShowing());
        assertEquals(dashboard.getString(R.string.filename_validation), Steps.text(dialog.getWindow().getDecorView(), R.id.mp3CutnameError));
        Steps.save("tone");
        assertFalse(dialog.isShowing());
        assertEquals(PerformCommand.class.getName(), Steps.started(selector).getComponent().getClassName());
        List<String> args = PerformCommand.ffmpegCommand.getArguments();
        // The input path is the argument right after "-i", and the output path is the last
        // argument.
        assertEquals(song.path, args.get(args.indexOf("-i") + 1));
        assertTrue(args.contains("64k"));
        assertEquals(FileUtils.buildFilePath(Constants.CONVERT, "tone", ".m4a"), PerformCommand.outputFile);
        assertEquals(PerformCommand.outputFile, args.get(args.size() - 1));
        // For a format conversion, totalDuration is the song's duration unchanged. In the speed
        // test it scales with the speed instead.
        assertEquals(song.duration, PerformCommand.totalDuration);
        assertEquals(4, PerformCommand.saveAsType); // SongPreviewActivity: 4 sets the ringtone

        // wav (1) with 64k picked: no bitrate in the command
        convertDialog(dashboard, 1, 1, 0);
        Steps.save("tone");
        args = PerformCommand.ffmpegCommand.getArguments();
        assertEquals(song.path, args.get(args.indexOf("-i") + 1));
        assertFalse(args.contains("64k"));
        assertEquals(FileUtils.buildFilePath(Constants.CONVERT, "tone", ".wav"), PerformCommand.outputFile);
        assertEquals(PerformCommand.outputFile, args.get(args.size() - 1));
        // Save-as position 0 gives saveAsType 1.
        assertEquals(1, PerformCommand.saveAsType);
    }
}
