/*
 * A single object plays two roles on the RecyclerView. As touch listener it starts a drag on a
 * down event inside a row's handle and tracks the finger. As decoration it draws the row moved by
 * that offset. On lift it works out the target row and reports both positions. draggedView is the
 * shared state: while it is set, later events are consumed and the copy is drawn; clearing it ends
 * both.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user reorder RecyclerView rows by dragging a handle view. Add it both as item
 * decoration, to draw the dragged row under the finger, and as item touch listener. The move is
 * only reported when the finger lifts; the listener must reorder the data itself.
 */
public class ItemDragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /** Called when a row is dropped at another adapter position. */
    public interface OnItemMoveListener {
        void onItemMoved(int from, int to);
    }

    /** Id of the view inside each row that starts a drag when touched. */
    public int dragHandleId;
    public OnItemMoveListener onItemMoveListener;

    /** The row being dragged, or null when no drag is going on. */
    private View draggedView;
    /**
     * Adapter position of the dragged row, taken at the down event.
     */
    private int fromPosition;
    /**
     * Y of the down event, in RecyclerView coordinates.
     */
    private float startY;
    /**
     * How far the finger has moved vertically since the down event; onDrawOver shifts the copy by
     * this.
     */
    private float offsetY;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // RecyclerView keeps the down event for itself and sends later events here first; only
            // after this returns true for one of them do the rest go to onTouchEvent.
            if (draggedView == null) {
                return false;
            }
            onTouchEvent(rv, e);
            return true;
        }
        // A down event starts a drag only when it lands on a row and inside that row's handle
        // view. Any other touch is left to the list.
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        // The handle's bounds are in its own coordinates, so they are moved into the
        // RecyclerView's coordinates before being compared with the event position.
        rv.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        draggedView = row;
        fromPosition = rv.getChildAdapterPosition(row);
        startY = e.getY();
        // Clearing the offset stops a value from an earlier drag from shifting the new copy.
        offsetY = 0;
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (draggedView == null) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Example: a down event at y = 200 and a move to y = 260 give an offset of 60, so the
            // copy is drawn 60 px below the row's place.
            offsetY = e.getY() - startY;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared before any report, so a cancel ends the drag without a move and onDrawOver
            // stops drawing the copy.
            draggedView = null;
            if (action == MotionEvent.ACTION_UP) {
                int to = positionUnder(rv, e.getY());
                // Dropping the row back at its own position reports nothing.
                if (to != fromPosition && onItemMoveListener != null) {
                    onItemMoveListener.onItemMoved(fromPosition, to);
                }
            }
        }
        // Redraws the list so onDrawOver moves the copy or, after the drag ends, removes it.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Draws a copy of the dragged row over the list, moved by the finger's offset. */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (draggedView == null) {
            return;
        }
        c.save();
        // View.draw paints at the view's own origin, so the canvas is moved to the row's place in
        // the list plus the finger offset.
        c.translate(draggedView.getLeft(), draggedView.getTop() + offsetY);
        draggedView.draw(c);
        c.restore();
    }

    /**
     * Returns the adapter position of the row at height y. Rows are laid out top to bottom, so a
     * gap between two rows counts for the upper one. Above the first row gives 0 and below the
     * last row gives the last adapter position.
     */
    static int positionUnder(RecyclerView rv, float y) {
        // Works only on the attached children, which are the rows currently laid out.
        int last = rv.getChildCount() - 1;
        if (last < 0 || y < rv.getChildAt(0).getTop()) {
            return 0;
        }
        if (y >= rv.getChildAt(last).getBottom()) {
            return rv.getAdapter().getItemCount() - 1;
        }
        // Walks up from the last row to the first whose top is at or above y. Example: rows with
        // tops 0, 100 and 200 and y = 150 pass row 2 (200 > 150) and stop at row 1. The walk
        // always stops by row 0, because y is not above its top here.
        int i = last;
        while (rv.getChildAt(i).getTop() > y) {
            i--;
        }
        return rv.getChildAdapterPosition(rv.getChildAt(i));
    }
}
