/*
 * Tests SongSelector's listing of device songs and its title search. open builds the activity and
 * waits until the list has an adapter, and rowText reads one view from a laid-out row. The other
 * SongSelector tests use both helpers.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.Device;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.host.ShadowMediaScannerConnection;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class SongSelectorTest {

    static SongSelector open(Intent intent) throws Exception {
        final SongSelector selector = Robolectric.buildActivity(SongSelector.class, intent).setup().get();
        Steps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // setup alone does not ensure the list's adapter is set, so this check is polled
                // until it is.
                return ((RecyclerView) selector.findViewById(R.id.SongRecyclerView)).getAdapter() != null;
            }
        });
        return selector;
    }

    static String rowText(SongSelector selector, int position, int viewId) {
        return Steps.text(Steps.row(selector, R.id.SongRecyclerView, position), viewId);
    }

    @Test
    public void listsTheDeviceSongsAndTheSearchNarrowsThemByTitle() throws Exception {
        Device.setUp();
        Device.addSong("Music/tone.mp3", "tone", 2);
        Device.addSong("Music/beep.mp3", "Beep", 1);
        SongSelector selector = open(new Intent().putExtra("ACTION", 5));
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Beep comes first even though it was added second.
        assertEquals("Beep", rowText(selector, 0, R.id.SongTitleTextView));
        // The subtitle is the duration, then " - ", then the artist. addSong gives no artist,
        // hence "<unknown>".
        assertEquals("00:01 - <unknown>", rowText(selector, 0, R.id.SongSubTitleTextView));

        ((EditText) selector.findViewById(R.id.SearchEditText)).setText("TO");
        // "TO" matches the lowercase "tone", so the search ignores case. Later, "none" matches
        // nothing and empties the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("tone", rowText(selector, 0, R.id.SongTitleTextView));
        ((EditText) selector.findViewById(R.id.SearchEditText)).setText("");
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) selector.findViewById(R.id.SearchEditText)).setText("none");
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
