/*
 * Helpers that drive the app's real activities under Robolectric and measure what they produce
 * with the host's ffprobe. Background work only reports back through the main looper, so a flow
 * test calls waitUntil after any step that starts it, and waitUntil keeps running the looper until
 * the test's condition holds. pickFirstSong goes from the dashboard through the song list to the
 * first song by reading each started Intent in turn. destroyReleasesPlayer reads the activity's
 * private mediaPlayer field by reflection before tearing the activity down.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a user and the device do in the flow tests. */
public final class Steps {

    /** Runs the main looper until background work (AsyncTasks, ffmpeg) has given its result. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 60 s of wall-clock time; fail throws an AssertionError, so the loop ends
        // there.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs what has been posted to the main looper, so results handed back by
            // background threads reach their listeners; the 20 ms sleep lets those threads go on
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted in the pass that made the condition true, so the
        // caller sees a settled main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dashboard tile, then the first song of the SongSelector it opens; returns what that starts. */
    public static Intent pickFirstSong(int tileId) throws Exception {
        DashboardActivityTest.allowWriteSettings(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(tileId).performClick();
        // started fails the test if the tile tap launched nothing, so a wrong tileId shows up
        // here.
        SongSelector selector = SongSelectorTest.open(started(dashboard));
        row(selector, R.id.SongRecyclerView, 0).findViewById(R.id.SongListLayout).performClick();
        return started(selector);
    }

    /** Lays the list out and returns the row view at that position. */
    public static android.view.View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView makes no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Null, and so a NullPointerException, for a position that does not fit in the 1920 px it
        // was laid out in.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * under parent has that id.
     */
    public static String text(android.view.View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    /** Types the name in the shown save dialog and taps save; returns the dialog. */
    public static Dialog save(String name) {
        // Takes whichever dialog Robolectric saw last, so the save dialog must be the most recent
        // one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    /** The activity that the given one started last, or fails. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity takes the Intent out of the shadow's record, so each start can be
        // read only once and a second call for it fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            fail("nothing started");
        }
        return intent;
    }

    /** Closes the screen as the system does (a rotation: no Back) and checks that its player was released. */
    public static void destroyReleasesPlayer(ActivityController<?> screen) {
        // Read before the teardown, so the player can still be checked even if the activity clears
        // the field while it is destroyed.
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        screen.pause().stop().destroy();
        // END is the state ShadowMediaPlayer enters once release has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The file's length in seconds, as ffprobe reads it. */
    public static double seconds(String path) throws Exception {
        // Needs ffprobe on the host's PATH; nw=1:nk=1 makes it print only the value, with no
        // section wrapper or key.
        Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).start();
        // Only the first line is read; if ffprobe prints nothing, line is null and parseDouble
        // throws, and "N/A" throws NumberFormatException.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        process.waitFor();
        return Double.parseDouble(line);
    }
}
