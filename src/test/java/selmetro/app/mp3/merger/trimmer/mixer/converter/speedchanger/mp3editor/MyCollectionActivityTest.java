/*
 * Makes one cut file and one sped-up file, then checks that My Collection shows each under its own
 * tab. It also checks that deleting from a row's menu only takes effect after the user confirms.
 * tab switches the ViewPager and lays out that tab's RecyclerView so that rows exist as view
 * holders, and delete walks the row menu and the confirmation dialog. The files come from
 * SongPreviewActivityTest.trim and Mp3TrimmerTest.perform.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongFinder;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.Song;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.Constants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.utils.FileUtils;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class MyCollectionActivityTest {

    /** Shows the tab and returns its list, laid out. */
    static RecyclerView tab(MyCollectionActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.CollectionViewPager);
        pager.setCurrentItem(position);
        // Idling the main looper lets the pager attach the fragment and create its view before
        // getView() is called on it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.SongRecyclerView);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null. The 1080 by 1920 bounds leave room
        // for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the first row's menu, taps delete and the dialog's button. */
    private static void delete(RecyclerView list, int button) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.PopupMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the delete item, just as a tap on that entry
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_song_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the button lets work posted by its handler run before the caller checks the
        // file, the media store and the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabListsItsToolsSavesAndTheMenuDeletesAfterConfirming() throws Exception {
        Device.setUp();
        Song tone = Device.addSong("Music/tone.mp3", "tone", 4);
        // Trims 1–3 s of the 4 s song into "cut one" with save-as type position 0.
        SongPreviewActivityTest.trim(tone, "cut one", 0);
        SpeedChangerActivity speed = Robolectric.buildActivity(SpeedChangerActivity.class,
                new Intent().putExtra("songmodel", (Parcelable) tone)).setup().get();
        ((Spinner) speed.findViewById(R.id.SpeedSpinner)).setSelection(4);
        // Spinner position 4 is 2.0x, so the 4 s song becomes 2 s, as checked below.
        speed.findViewById(R.id.SaveSpeedTextView).performClick();
        Steps.save("fast one");
        Mp3TrimmerTest.perform(Steps.started(speed));
        String cutPath = FileUtils.buildFilePath(Constants.CUT, "cut one", ".mp3");
        assertEquals(2.0, Steps.seconds(FileUtils.buildFilePath(Constants.SPEED, "fast one", ".mp3")), 0.1);

        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Tab 0 lists cut files and tab 4 lists speed-changed files. Each holds exactly the one
        // file made above.
        RecyclerView cut = tab(activity, 0);
        assertEquals(1, cut.getAdapter().getItemCount());
        assertEquals("cut one", Steps.text(cut.findViewHolderForAdapterPosition(0).itemView, R.id.SongTitleTextView));
        RecyclerView fast = tab(activity, 4);
        assertEquals(1, fast.getAdapter().getItemCount());
        assertEquals("fast one", Steps.text(fast.findViewHolderForAdapterPosition(0).itemView, R.id.SongTitleTextView));

        // Tab 0 is fetched and laid out again after tab 4 was shown, so the delete acts on the
        // list as it now stands.
        cut = tab(activity, 0);
        // Cancelling leaves the file on disk, its media store entry and the row all in place.
        delete(cut, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(cutPath).exists());
        assertNotNull(SongFinder.findByPath(cutPath, activity));
        assertEquals(1, cut.getAdapter().getItemCount());

        // Confirming removes the file, its media store entry and the row, which leaves the tab
        // empty.
        delete(cut, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(cutPath).exists());
        assertNull(SongFinder.findByPath(cutPath, activity));
        assertEquals(0, cut.getAdapter().getItemCount());
    }
}
