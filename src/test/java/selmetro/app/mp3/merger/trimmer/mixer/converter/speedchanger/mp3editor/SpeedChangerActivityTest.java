/*
 * Runs the speed changer twice from the dashboard, once at 2.0x and once at 0.5x. Each run checks
 * the output length, the duration handed to PerformCommand and the preview that is launched. Every
 * pass starts again from the selector row, so each run gets a fresh SpeedChangerActivity and save
 * dialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class SpeedChangerActivityTest {

    @Test
    public void savesTheSongFasterAndSlowerAndPreviewsEach() throws Exception {
        Device.setUp();
        Device.addSong("Music/tone.mp3", "tone", 10);
        DashboardActivityTest.allowWriteSettings(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.ChangeSpeedLayout).performClick();
        SongSelector selector = SongSelectorTest.open(Steps.started(dashboard));

        // speed spinner position (0.5x 0.75x 1.25x 1.5x 2.0x), name, expected seconds
        Object[][] runs = {{4, "fast", 5.0}, {0, "slow", 20.0}};
        for (Object[] run : runs) {
            Steps.row(selector, R.id.SongRecyclerView, 0).findViewById(R.id.SongListLayout).performClick();
            SpeedChangerActivity speed = Robolectric.buildActivity(SpeedChangerActivity.class, Steps.started(selector)).setup().get();
            assertEquals("tone", Steps.text(speed.getWindow().getDecorView(), R.id.SongNameTextView));
            assertEquals("00:10", Steps.text(speed.getWindow().getDecorView(), R.id.totaltime));
            ((Spinner) speed.findViewById(R.id.SpeedSpinner)).setSelection((Integer) run[0]);
            speed.findViewById(R.id.SaveSpeedTextView).performClick();
            // An empty name keeps the dialog open and fills the error label.
            Dialog dialog = Steps.save("");
            assertTrue(dialog.isShowing());
            assertFalse(Steps.text(dialog.getWindow().getDecorView(), R.id.mp3CutnameError).isEmpty());
            Steps.save((String) run[1]);
            assertFalse(dialog.isShowing());

            Intent preview = Mp3TrimmerTest.perform(Steps.started(speed));
            String output = FileUtils.buildFilePath(Constants.SPEED, (String) run[1], ".mp3");
            double expected = (Double) run[2];
            assertEquals(expected, Steps.seconds(output), 0.1);
            // totalDuration is in milliseconds and already scaled by the speed, so 5.0 s is
            // checked as 5000 ms within 100 ms.
            assertEquals(expected * 1000, PerformCommand.totalDuration, 100);
            assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The preview's Song points at the file in the SPEED folder under this run's name.
            assertEquals(output, ((Song) preview.getSerializableExtra("songmodel")).path);
        }
    }
}
