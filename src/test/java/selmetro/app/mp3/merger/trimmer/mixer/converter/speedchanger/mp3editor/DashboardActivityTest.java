/*
 * Checks that the dashboard comes up only after the application has installed the ffmpeg binary
 * and set up the image loader, and that each tile starts the right screen. clickTile clicks a view
 * and pops the next started intent, so each call sees only the intent its own click started.
 * allowWriteSettings sets the write-settings app-op mode that gates the trim tile. When it is
 * denied, the tile opens the system write-settings screen; when it is allowed, the tile opens the
 * song selector.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegInstaller;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private Intent clickTile(DashboardActivity activity, int tileId) {
        activity.findViewById(tileId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The user's write-settings switch for this app, as the system settings screen sets it. */
    static void allowWriteSettings(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        // The mode is keyed on this app's own uid and package name; a denied switch is recorded as
        // MODE_ERRORED and an allowed one as MODE_ALLOWED.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                context.getApplicationInfo().uid, context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void startsAfterTheApplicationAndEachTileOpensItsScreen() {
        // Denied before the activity is built, so the first trim tap finds no permission.
        allowWriteSettings(false);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // The Application ran first: the ffmpeg binary is installed and the image loader is set up.
        assertTrue(new File(FfmpegInstaller.instance.binaryPath).canExecute());
        assertTrue(ImageLoader.getInstance().isInited());

        Intent intent = clickTile(activity, R.id.Mp3TrimLayout);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        allowWriteSettings(true);
        intent = clickTile(activity, R.id.Mp3TrimLayout);
        assertEquals(SongSelector.class.getName(), intent.getComponent().getClassName());
        // The selector learns which tool follows from an int ACTION extra. Trim is 1, and the
        // default of 0 makes a missing extra fail.
        assertEquals(1, intent.getIntExtra("ACTION", 0));

        // Pairs of tile id and expected ACTION code: convert 6, split 7, speed 4, mute 5.
        int[][] selectorTiles = {{R.id.Mp3ConvertLayout, 6}, {R.id.Mp3SplitLayout, 7}, {R.id.ChangeSpeedLayout, 4}, {R.id.Mp3MuteLayout, 5}};
        for (int[] tile : selectorTiles) {
            intent = clickTile(activity, tile[0]);
            assertEquals(SongSelector.class.getName(), intent.getComponent().getClassName());
            assertEquals(tile[1], intent.getIntExtra("ACTION", 0));
        }
        // These tiles open their screens directly, without going through the selector.
        assertEquals(Mp3Mixer.class.getName(), clickTile(activity, R.id.Mp3MixLayout).getComponent().getClassName());
        assertEquals(MergeMp3.class.getName(), clickTile(activity, R.id.Mp3MergeLayout).getComponent().getClassName());
        assertEquals(MyCollectionActivity.class.getName(), clickTile(activity, R.id.mp3CreationLayout).getComponent().getClassName());
        assertEquals(AppSettingActivity.class.getName(), clickTile(activity, R.id.AppSettingImageView).getComponent().getClassName());
    }
}
