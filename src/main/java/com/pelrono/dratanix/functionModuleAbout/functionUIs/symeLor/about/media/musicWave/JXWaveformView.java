/*
 * Paints a waveform of per-frame gains and maps between pixel positions and frame indices.
 * setSoundFile takes the frame count and gains from a SoundFile and drops the cached bar heights.
 * onDraw records the measured size, fills the background and, in centre mode, draws a baseline. It
 * then rebuilds the bar heights from the current height if needed and draws one vertical line per
 * frame, starting at frameOffset. The pixel and frame conversions are linear over viewWidth, which
 * is set only during onDraw, so they need a draw pass first.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.musicWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import wave.WaveColorConfig;

import audio.SoundFile;

public class JXWaveformView extends View {

    public static final String TAG = JXWaveformView.class.getSimpleName();

    public Context context;
    public SoundFile soundFile;
    public float[] frameGains;
    public int[] scaledGains;

    public float zoomScale;

    public Paint wavePaint;

    public int viewWidth;

    public int viewHeight;
    public int frameOffset;
    public long totalFrames;

    public WaveColorConfig colors;

    public int verticalOffset = 0;
    /**
     * When this is 1, the next onDraw clears the sound file, resets the flag and skips all drawing
     * for that pass.
     */
    public int resetRequested = 0;

    public static final int MODE_CENTER = 0;
    public static final int MODE_BOTTOM = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface WaveMode {}

    @WaveMode
    public int mode = MODE_CENTER;

    public JXWaveformView(Context context, AttributeSet attrs, WaveColorConfig colors) {
        super(context, attrs);
        this.context = context;
        this.colors = colors;

        this.setFocusable(false);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(this.colors.waveColor);
        resetState();
    }

    public void clearSoundFile() {
        soundFile = null;
    }

    /**
     * Linear scale: with viewWidth 2000 and 1000 total frames, frame 250 maps to pixel 500.
     */
    public int getPixelForFrame(int frameIndex) {
        return (int) (viewWidth * 1.0 / totalFrames * frameIndex);
    }

    /**
     * Clamps the pixel to the range 0 to viewWidth before scaling, so pixel 2500 on a 2000-pixel
     * view with 1000 frames gives frame 1000.
     */
    public int getFrameForPixel(long index) {
        if(index < 0) {
            index = 0;
        }
        index = (index > viewWidth) ? viewWidth : index;
        return (int) (index * totalFrames * 1.0 / viewWidth);
    }

    public int getTotalFrames() {
        return (int) totalFrames;
    }

    public double getTimeMsForPixel(int frameIndex) {
        // Computes index * totalFrames / viewWidth * 1000, truncated to int before widening. For
        // example, 500 with 1000 frames over 2000 pixels gives 250000.
        int timeInMillis = (int) (frameIndex * totalFrames * 1.0 / viewWidth * 1000);
        return timeInMillis;
    }


    public void setZoomScale(float scale) {
        scaledGains = null;
        zoomScale = scale;
        this.invalidate();
    }

    public final void resetState() {
        soundFile = null;
        frameGains = null;
        scaledGains = null;
        frameOffset = 0;
    }

    public int getFrameCount() {
        return frameGains.length;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int maxY = height - verticalOffset;

        this.viewWidth = width;
        this.viewHeight = height;

        if (resetRequested == 1) {
            soundFile = null;
            resetRequested = 0;
            return;
        }

        canvas.drawARGB(colors.alpha, colors.red, colors.green, colors.blue);

        if(mode == MODE_CENTER) {
            Paint paint = new Paint();
            paint.setColor(colors.waveColor);
            float midY = maxY * 0.5f;
            canvas.drawLine(0, midY + verticalOffset / 2, width, midY + verticalOffset / 2, paint);
        }


        if (soundFile == null) {
            return;
        }

        if (scaledGains == null) {
            computeScaledGains();
        }

        int firstVisibleIndex = this.frameOffset;
        final int midY = height / 2;

        Paint paint = this.wavePaint;

        // With zoomScale 2, each frame's bar is 2 pixels wide and bars start 2 pixels apart, so
        // neighbouring bars touch.
        float lineWidth = (float) (1.0f * zoomScale);

        paint.setStrokeWidth(lineWidth);

        for (int i = 0; firstVisibleIndex + i < scaledGains.length; i++) {
            if (mode == MODE_CENTER) {
                int x = (int) (i * zoomScale);
                int y = scaledGains[firstVisibleIndex + i];
                // In centre mode each bar spans y above and y + 1 below the middle. For example,
                // height 101 and gain 0.5 give halfHeight 49 and y 24, so the line runs from 26 to
                // 75.
                drawVerticalLine(canvas, x, midY - y, midY + 1 + y, paint);
            } else if (mode == MODE_BOTTOM) {
                int x = (int) (i * zoomScale);
                int y = scaledGains[firstVisibleIndex + i] * 2;
                // Bottom mode doubles the bar height and grows it up from the bottom edge, so y 24
                // draws from 53 to 101 on a 101-pixel view.
                drawVerticalLine(canvas, x, height - y, height, paint);
            }
        }
    }

    public void drawVerticalLine(Canvas canvas, int x, int yTop, int yBottom, Paint paint) {
        canvas.drawLine((float) x, (float) yTop, (float) x, (float) yBottom, paint);
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public final void computeScaledGains() {
        int mh = getMeasuredHeight();
        // A gain of 1.0 maps to halfHeight, which keeps a centre-mode bar inside the view. The
        // cache reflects the height at the time it is built.
        int halfHeight = mh / 2 - 1;

        int measuredWidth = getFrameCount();

        scaledGains = new int[measuredWidth];
        for (int i = 0; i < measuredWidth; i++) {
            scaledGains[i] = (int) (frameGains[i] * halfHeight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(SoundFile soundFile) {
        // soundFile must be non-null. Nothing is invalidated here, so a redraw needs a separate
        // call such as setZoomScale.
        this.totalFrames = soundFile.getNumFrames();

        this.soundFile = soundFile;
        frameGains = soundFile.getFrameGains();
        scaledGains = null;

    }

}
