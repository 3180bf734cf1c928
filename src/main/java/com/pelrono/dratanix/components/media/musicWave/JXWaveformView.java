/*
 * Paints a waveform: a palette-coloured background, an optional centre line, then one vertical
 * line per amplitude sample, spaced pixelsPerSample apart. setSoundFile caches the frame count and
 * the amplitudes. Heights scaled to the view are computed on the first draw after setSoundFile or
 * setPixelsPerSample clears them. onDraw records the view's size, and the frame, pixel and
 * millisecond conversions scale linearly between numFrames and that recorded width, so their
 * results depend on a draw having happened.
 */
package com.pelrono.dratanix.components.media.musicWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ui.color.ArgbColor;

import sound.SoundFile;

public class JXWaveformView extends View {
    public static final String TAG = "JXWaveformView";
    public static final int STYLE_CENTERED = 0;
    public static final int STYLE_BOTTOM_ALIGNED = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawStyle {

    }


    public SoundFile soundFile;
    public float[] amplitudes;
    public int[] scaledHeights;
    public float pixelsPerSample;

    public Paint paint;
    public long numFrames;
    public int offset;
    public int viewWidth;
    public int viewHeight;
    public int paddingBottom = 0;
    /**
     * When this is 1, the next onDraw clears the sound file, resets the flag and draws nothing for
     * that frame.
     */
    public int resetRequested = 0;
    public int drawStyle = STYLE_CENTERED;

    public Context context;
    public ArgbColor palette;

    public JXWaveformView(Context context, AttributeSet attrs, ArgbColor palette) {
        super(context, attrs);
        this.context = context;
        this.palette = palette;

        setFocusable(false);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(this.palette.accent);

        resetState();
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public void clearSoundFile() {
        // Only the sound file reference is dropped; amplitudes and numFrames remain, so
        // conversions still use the previous frame count, and onDraw stops after the background
        // and centre line.
        soundFile = null;
    }

    public final void resetState() {
        soundFile = null;
        amplitudes = null;
        scaledHeights = null;
        offset = 0;
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public int getNumFrames() {
        return (int) numFrames;
    }

    public int getSampleCount() {
        return amplitudes.length;
    }

    public final void computeScaledHeights() {
        // An amplitude of 1.0 reaches halfHeight pixels on each side of the centre. Example: a
        // measured height of 101 gives a halfHeight of 49, so an amplitude of 0.5 becomes 24 after
        // truncation.
        int halfHeight = (getMeasuredHeight() / 2) - 1;
        int sampleCount = getSampleCount();
        scaledHeights = new int[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            scaledHeights[i] = (int) (amplitudes[i] * halfHeight);
        }
    }

    public int framesToPixels(int frames) {
        // Scales frames linearly to the last drawn width. Example: with viewWidth 1000 and
        // numFrames 500, 100 frames map to 200 pixels. With numFrames 0 the double division gives
        // infinity, so any positive frame count casts to Integer.MAX_VALUE.
        return (int) ((1.0 * viewWidth / numFrames * frames));
    }

    public int pixelsToFrames(long pixels) {
        // Pixels are clamped to the range 0 to viewWidth before scaling. In the example above, 200
        // pixels gives 100 frames and 1500 pixels gives 500.
        if (pixels < 0L) {
            pixels = 0L;
        }
        if (pixels > viewWidth) {
            pixels = viewWidth;
        }
        return (int) (pixels * numFrames * 1.0 / viewWidth);
    }

    public double pixelsToMillis(int pixels) {
        // Uses the same scaling as pixelsToFrames but without clamping, multiplies by 1000 and
        // truncates to int before widening back to double.
        return (int) (pixels * numFrames * 1.0 / viewWidth * 1000);
    }

    public void setPixelsPerSample(float pixelsSample) {
        scaledHeights = null;
        pixelsPerSample = pixelsSample;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int _viewHeight = measuredHeight - paddingBottom;

        viewWidth = measuredWidth;
        viewHeight = measuredHeight;
        // The width and height are recorded before this early return, so the conversions stay
        // current even on a reset frame.
        if (resetRequested == 1) {
            soundFile = null;
            resetRequested = 0;
            return;
        }

        canvas.drawARGB(palette.alpha, palette.red, palette.green, palette.blue);

        if (drawStyle == STYLE_CENTERED) {
            // Line at center
            Paint _p = new Paint();
            _p.setColor(palette.accent);
            float mid = 0.5f * _viewHeight;
            canvas.drawLine(0, mid + paddingBottom / 2, measuredWidth, mid + paddingBottom / 2, _p);
        }

        if (soundFile == null) {
            return;
        }

        if (scaledHeights == null) {
            computeScaledHeights();
        }

        // resetState sets offset to 0, and with offset 0 sample i is drawn at x = i *
        // pixelsPerSample; every cached sample is drawn, whether or not it falls inside the view.
        int i = offset;
        int x = 0;
        int ctr = measuredHeight / 2;

        Paint paint = this.paint;
        // The stroke width equals the spacing between samples, so neighbouring lines touch without
        // gaps.
        paint.setStrokeWidth(1 * pixelsPerSample);
        while (x < scaledHeights.length) {
            if (drawStyle == STYLE_CENTERED) {
                int _x = (int) (x * pixelsPerSample);
                int h = scaledHeights[i];
                drawVerticalLine(canvas, _x, ctr - h, ctr + 1 + h, paint);
            } else if (drawStyle == STYLE_BOTTOM_ALIGNED) {
                int _x = (int) (x * pixelsPerSample);
                int h = scaledHeights[i];
                // Bottom-aligned bars rise 2h from the bottom edge, close to the centred style's
                // length of 2h + 1.
                drawVerticalLine(canvas, _x, measuredHeight - h * 2, measuredHeight, paint);
            }
            x++;
            i++;
        }
    }

    public void drawVerticalLine(Canvas canvas, int x, int top, int bottom, Paint paint) {
        canvas.drawLine(x, top, x, bottom, paint);
    }

    public void setSoundFile(SoundFile soundFile) {
        // Nothing is invalidated here; JXHorizontalWaveView follows this call with
        // setPixelsPerSample, which triggers the redraw, and clearing scaledHeights makes that
        // draw rescale the new amplitudes.
        this.numFrames = soundFile.getNumFrames();
        this.soundFile = soundFile;
        this.amplitudes = soundFile.getAmplitudes();
        scaledHeights = null;
    }
}
