/*
 * A custom View that keeps four ints: the range ends and the two selected values. toX and toValue
 * map between values and pixels across a track that is inset by the thumb radius and the padding.
 * A down event picks the nearer thumb; moves and the lift drag it, clamped against the other
 * thumb, and the listener is called on lift and optionally during moves. The setters do the same
 * clamping, and setRangeValues resets both thumbs.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider with two thumbs that select a part of an integer range, here milliseconds of
 * a song. The min thumb never passes the max thumb.
 */
public class RangeSeekBar extends View {

    /** Receives the selected values while dragging (if enabled) and when the finger lifts. */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(Number minValue, Number maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius of 10 dp in pixels. It also insets the track, so a thumb at either end stays
     * fully inside the view.
     */
    private final float radius;
    private int rangeMin;
    /**
     * Until setRangeValues is called the range is 0 to 100 with both ends selected.
     */
    private int rangeMax = 100;
    private int selectedMin;
    private int selectedMax = 100;
    private boolean notifyWhileDragging;
    /**
     * True from a down event until lift or cancel; moves that arrive when it is false are ignored.
     */
    private boolean dragging;
    /**
     * Which thumb the current drag moves, chosen at the down event.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the range and moves the thumbs to its two ends. */
    public void setRangeValues(int min, int max) {
        rangeMin = min;
        rangeMax = max;
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Values outside the range min and the max thumb are clamped to them. */
    public void setSelectedMinValue(Number value) {
        // The min is clamped against the current max, so to move both thumbs upward set the max
        // first. Example: with the max at 5000, setting the min to 7000 gives 5000.
        selectedMin = (int) Math.max(rangeMin, Math.min(value.longValue(), selectedMax));
        invalidate();
    }

    /** Values outside the min thumb and the range max are clamped to them. */
    public void setSelectedMaxValue(Number value) {
        // Clamped against the current min. Example: with the min at 3000, setting the max to 1000
        // gives 3000.
        selectedMax = (int) Math.min(rangeMax, Math.max(value.longValue(), selectedMin));
        invalidate();
    }

    /** Returns an Integer, so toString() gives a plain integer. */
    public Number getSelectedMinValue() {
        return selectedMin;
    }

    /** Returns an Integer, so toString() gives a plain integer. */
    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a thumb's diameter plus vertical padding. resolveSize keeps the height
        // within what the parent allows.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** Width in pixels between the centres of the thumbs at the two ends of the range. */
    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
    }

    private float toX(int value) {
        // An empty range (max equal to min) puts every value at the left end and avoids dividing
        // by zero. Example: range 0 to 10000, a track of 960 px, radius 20 and no padding put 2500
        // at 20 + 0.25 * 960 = 260.
        float fraction = rangeMax == rangeMin ? 0 : (float) (value - rangeMin) / (rangeMax - rangeMin);
        return getPaddingLeft() + radius + fraction * trackWidth();
    }

    private int toValue(float x) {
        // Reverses toX. With the example above, x = 260 gives the fraction 0.25.
        float fraction = (x - getPaddingLeft() - radius) / trackWidth();
        fraction = Math.max(0, Math.min(1, fraction));
        // Positions left or right of the track are clamped to the range ends. The difference is
        // taken as a long so wide ranges do not overflow int.
        return rangeMin + Math.round(fraction * ((long) rangeMax - rangeMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = toX(selectedMin);
        float maxX = toX(selectedMax);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        // The grey line covers the whole range; the coloured line and the thumbs are drawn over it
        // for the selected part.
        canvas.drawLine(toX(rangeMin), y, toX(rangeMax), y, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, radius, paint);
        canvas.drawCircle(maxX, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is the one on the touch's side of the midpoint between them.
                // When the thumbs meet, touching left of them moves the min thumb.
                draggingMin = x < (toX(selectedMin) + toX(selectedMax)) / 2;
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap therefore makes the nearer thumb jump to the touch point right away.
                moveThumb(x);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumb(x);
                    dragging = false;
                    // The listener is always told when the finger lifts, even when
                    // notifyWhileDragging is off.
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without telling the listener, and the thumb stays where
                // the last move put it.
                dragging = false;
                break;
        }
        // Consuming every event makes the view receive the moves and the lift that follow a down
        // event.
        return true;
    }

    private void moveThumb(float x) {
        int value = toValue(x);
        if (draggingMin) {
            // The min thumb stops at the max thumb and never passes it; the next line does the
            // same for the max thumb.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(selectedMin, selectedMax);
        }
    }
}
