/*
 * Checks ItemDragHelper on a real RecyclerView laid out at 500 by 500 px. It first maps y
 * coordinates to drop positions with positionUnder, then feeds whole drag gestures through
 * dispatchTouchEvent. For the drags the helper is added as both item decoration and touch
 * listener, and its onItemMoveListener records each reported move as a from>to string. Every row
 * is a plain frame with a left handle view carrying android.R.id.icon, the id the helper is given
 * as dragHandleId.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemDragHelperTest {

    /** Rows 100 px high with a 10 px gap below each: 0-100, 110-210, 220-320; handle on the left 50 px. */
    private static RecyclerView list(final int rows) {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(parent.getContext());
                // A fixed 100 px height puts the row edges at known y values.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                View handle = new View(parent.getContext());
                // The helper's dragHandleId is set to this id, so a drag should start only from a
                // touch inside this 50 px wide view.
                handle.setId(android.R.id.icon);
                row.addView(handle, new FrameLayout.LayoutParams(50, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The 10 px bottom offset on every row makes the gaps that the drop positions are
                // tested against.
                outRect.set(0, 0, 0, 10);
            }
        });
        // EXACTLY 500 fixes the list's size, and all three rows end by 320 px, so every row is
        // laid out and can be found under a y.
        int exactly500 = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        rv.measure(exactly500, exactly500);
        rv.layout(0, 0, 500, 500);
        return rv;
    }

    private static void touch(RecyclerView rv, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aRowDropsOnTheRowUnderTheFingerAndGapsCountForTheRowAbove() {
        assertEquals(0, ItemDragHelper.positionUnder(list(0), 50));
        RecyclerView rv = list(3);
        StringBuilder at = new StringBuilder();
        // above the first row, in a row, in the gap below it, the next row, the next gap, below the last
        for (float y : new float[]{-5, 50, 105, 150, 215, 400}) {
            // By the row bounds above: -5 and 105 give 0 (105 lies in row 0's gap, 100-110), 215
            // gives 1 (gap 210-220), and 400, below the last row, gives the last position, 2.
            at.append(ItemDragHelper.positionUnder(rv, y));
        }
        assertEquals("000112", at.toString());

        final List<String> moves = new ArrayList<>();
        ItemDragHelper helper = new ItemDragHelper();
        helper.dragHandleId = android.R.id.icon;
        helper.onItemMoveListener = new ItemDragHelper.OnItemMoveListener() {
            @Override
            public void onItemMoved(int from, int to) {
                moves.add(from + ">" + to);
            }
        };
        rv.addItemDecoration(helper);
        rv.addOnItemTouchListener(helper);
        // Each triple is x, down y, up y: 50 to 400 drags row 0 below the last row, giving 0>2,
        // and 250 to 60 drags row 2 (220-320) onto row 0, giving 2>0.
        int[][] gestures = {{25, 50, 105}, {25, 50, 400}, {300, 150, 10}, {25, 250, 60}};
        for (int[] g : gestures) {
            touch(rv, MotionEvent.ACTION_DOWN, g[0], g[1]);
            // A single move jumps straight to the drop y before the finger is lifted.
            touch(rv, MotionEvent.ACTION_MOVE, g[0], g[2]);
            touch(rv, MotionEvent.ACTION_UP, g[0], g[2]);
        }
        // dropped in its own gap: no move; off the handle (x 300): no drag
        assertEquals(Arrays.asList("0>2", "2>0"), moves);
    }
}
