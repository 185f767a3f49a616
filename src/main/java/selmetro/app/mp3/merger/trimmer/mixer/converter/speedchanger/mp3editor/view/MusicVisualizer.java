/*
 * Draws the waveform of an audio session. setPlayer attaches an Android Visualizer to the session
 * id and enables waveform capture only. Each capture replaces waveform and schedules a redraw, and
 * onDraw spreads that buffer's samples across the view's width as centred vertical lines. Calling
 * setPlayer again releases the previous Visualizer before creating a new one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Shows the waveform of a playing audio session as vertical lines, one per captured sample.
 */
public class MusicVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current capture effect, or null before setPlayer or when creating it failed.
     */
    private Visualizer visualizer;
    /**
     * The latest captured buffer, written by the capture callback and read by onDraw. While it is
     * null nothing is drawn.
     */
    private byte[] waveform;

    public MusicVisualizer(Context context) {
        super(context);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Captures the waveform of the given session, replacing any session set before. Without the
     * record audio permission, or on a device without the effect, this only logs the error and the
     * view stays empty.
     */
    public void setPlayer(int audioSessionId) {
        if (visualizer != null) {
            // Releases the earlier effect before a new one is made for another session.
            visualizer.release();
            visualizer = null;
        }
        try {
            visualizer = new Visualizer(audioSessionId);
            // Uses the largest capture size the device allows, so each frame has the most samples
            // and lines.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    waveform = bytes;
                    // postInvalidate can be called from any thread, unlike invalidate.
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("MusicVisualizer", "Visualizer not available", e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        for (int i = 0; i < waveform.length; i++) {
            // Samples are unsigned 8-bit values where 128 is silence, so the line height is the
            // distance from 128, centred vertically.
            float amplitude = Math.abs((waveform[i] & 0xFF) - 128) / 128f * height;
            // Sample i is placed at the fraction i / length of the width, so the whole buffer
            // always fills the view.
            float x = width * i / waveform.length;
            canvas.drawLine(x, (height - amplitude) / 2, x, (height + amplitude) / 2, paint);
        }
    }
}
