/*
 * Builds a merge list through the add-audio path and the file picker's result, reorders it by
 * dragging, removes a row, and saves under a name. It then checks the ffmpeg command handed to
 * PerformCommand. addAudio goes through SongSelector with ACTION 3 and returns its result to the
 * merge screen. touch sends raw motion events to the list so the drag handle sees a real gesture,
 * and title reads a row's song title. The save dialog must refuse an empty name before it accepts
 * one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class MergeMp3Test {

    /** "add audio", then a tap on the song at that row of SongSelector, whose result comes back. */
    private static void addAudio(MergeMp3 merge, int row) throws Exception {
        merge.findViewById(R.id.AddAudioLayout).performClick();
        // The selector is opened with the very intent the merge screen started, and its result
        // code and data are passed back under that same request.
        Intent request = Steps.started(merge);
        assertEquals(3, request.getIntExtra("ACTION", 0));
        SongSelector selector = SongSelectorTest.open(request);
        Steps.row(selector, R.id.SongRecyclerView, row).findViewById(R.id.SongListLayout).performClick();
        shadowOf(merge).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // The current uptime is used for both the down time and the event time of each event.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String title(Activity merge, int row) {
        return Steps.text(Steps.row(merge, R.id.AudioContainerRecyclerView, row), R.id.SongTitleTextView);
    }

    @Test
    public void joinsTheSongsInTheOrderShown() throws Exception {
        Device.setUp();
        Song a = Device.addSong("Music/a.mp3", "a", 2);
        Song b = Device.addSong("Music/b.mp3", "b", 3);
        Song c = Device.addSong("Other/c.mp3", "c", 4);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.Mp3MergeLayout).performClick();
        MergeMp3 merge = Robolectric.buildActivity(MergeMp3.class, Steps.started(dashboard)).setup().get();

        addAudio(merge, 0);
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        // With a single track, merging is refused with a toast before any dialog opens.
        assertEquals("Minimum 2 tracks are required for merging.", ShadowToast.getTextOfLatestToast());
        addAudio(merge, 1);
        merge.findViewById(R.id.AppSettingImageView).performClick();
        Intent pick = Steps.started(merge);
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The third song arrives as the file picker's "selectedtrack" result, the song from
        // Other/.
        shadowOf(merge).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedtrack", (Parcelable) c));

        // Drag the third row by its handle onto the first, then remove the second row.
        RecyclerView list = merge.findViewById(R.id.AudioContainerRecyclerView);
        View third = Steps.row(merge, R.id.AudioContainerRecyclerView, 2);
        View handle = third.findViewById(R.id.DragImageView);
        // The handle's centre in list coordinates is the row's left plus the handle's left plus
        // half its width; y is built the same way from the tops and the height.
        float x = third.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, third.getTop() + handle.getTop() + handle.getHeight() / 2f);
        // Moving to y = 10, inside the first row, and releasing there puts c on top and pushes a
        // and b down.
        touch(list, MotionEvent.ACTION_MOVE, x, 10);
        touch(list, MotionEvent.ACTION_UP, x, 10);
        assertEquals(Arrays.asList("c", "a", "b"), Arrays.asList(title(merge, 0), title(merge, 1), title(merge, 2)));
        // The row's PopupMenu control removes that row here, dropping a and leaving c, b.
        Steps.row(merge, R.id.AudioContainerRecyclerView, 1).findViewById(R.id.PopupMenu).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("b", title(merge, 1));

        merge.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name keeps the dialog open and fills its error text.
        Steps.save("");
        assertTrue(dialog.isShowing());
        assertFalse(Steps.text(dialog.getWindow().getDecorView(), R.id.mp3CutnameError).isEmpty());
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(2);
        // Spinner position 2 is stored as saveAsType 3; the mixer test sees position 1 become 2
        // the same way.
        Steps.save("joined");
        assertFalse(dialog.isShowing());
        assertEquals(PerformCommand.class.getName(), Steps.started(merge).getComponent().getClassName());

        List<String> args = PerformCommand.ffmpegCommand.getArguments();
        int in = args.indexOf("-i");
        // Inputs follow the order shown, c then b, with a gone.
        assertEquals(Arrays.asList("-i", c.path, "-i", b.path), args.subList(in, in + 4));
        // One argument separates the last input path from the concat filter, which joins the two
        // audio streams into one output.
        assertEquals(in + 4, args.indexOf("[0:a][1:a]concat=n=2:v=0:a=1[out]") - 1);
        assertEquals(FileUtils.buildFilePath(Constants.MERGE, "joined", ".mp3"), PerformCommand.outputFile);
        assertEquals(PerformCommand.outputFile, args.get(args.size() - 1));
        // The expected length is the sum of both inputs: the 4-second c plus the 3-second b.
        assertEquals(c.duration + b.duration, PerformCommand.totalDuration);
        assertEquals(3, PerformCommand.saveAsType); // SongPreviewActivity: 3 sets the notification sound
    }
}
