/*
 * Shows the tap-to-focus marker: a square focus frame centred in this layout, with a
 * JXFocusVerticalSeekBar beside it. The whole layout is moved by translation to the tapped point
 * and faded out by a timer. showAtPoint clamps the position so the frame stays inside the preview,
 * picks the seek bar's side, sets STATE_AUTO_FOCUS and starts the hide timer. showManual instead
 * holds the marker in STATE_MANUAL with no timer running. The timer posts ticks to the main
 * looper, where advanceHideCounter steps through STATE_FADING and STATE_FADED and then calls hide,
 * which notifies the weakly held OnFocusListener. initScreenMetrics must run before onInit because
 * onInit reads the seek bar margin it sets.
 */
package com.pelrono.dratanix.components.camera.focus;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ViewRotationUtils;

public class JXFocusView extends JXBaseConstraintLayout {

    public interface OnFocusListener {
        /**
         * When the timer hides the view, autoFocusing is the autoFocus flag passed to the last
         * showAtPoint.
         */
        void onFocusHidden(JXFocusView view, boolean autoFocusing);
    }

    /**
     * STATE_HIDDEN is the initial marker and the only state in which restartHideTimer does
     * nothing.
     */
    public static final int STATE_MANUAL = 0;
    public static final int STATE_AUTO_FOCUS = 1;
    public static final int STATE_FADING = 2;
    public static final int STATE_FADED = 3;
    public static final int STATE_HIDDEN = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusMarker {}

    public ImageView focusFrame;
    public JXFocusVerticalSeekBar seekBar;

    public float seekBarMargin;
    /**
     * True while the seek bar sits to the right of the frame, as onInit first lays it out. The
     * align methods flip this flag so layout params are rewritten only when the side actually
     * changes.
     */
    public boolean seekBarOnStart = true;

    @FocusMarker public int marker = STATE_HIDDEN;
    public boolean autoFocusing;

    public WeakReference<OnFocusListener> listener;

    /**
     * Milliseconds before the first hide tick and between later ticks.
     */
    public int hideDelay = 500;
    public int hidePeriod = 500;
    public Timer hideTimer;
    /**
     * Counts ticks since the timer was last cancelled, and cancelHideTimer resets it to 0.
     */
    public int hideCounter = 0;

    public JXFocusView(Context context) {
        this(context, null);
    }

    public JXFocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static void onHideTick(JXFocusView fb) {
        fb.advanceHideCounter();
    }

    private void setSelfAlpha(float alpha) {
        if (this.getAlpha() != alpha) {
            this.setAlpha(alpha);
        }
    }

    /**
     * Calls made while already hidden are ignored, so the listener hears about each hide only
     * once. Cancelling the timer here stops further ticks from reaching a hidden view.
     */
    public void hide(boolean finished) {
        if (this.marker == STATE_HIDDEN)
            return;

        this.marker = STATE_HIDDEN;

        this.setVisibility(GONE);

        cancelHideTimer();
        if (listener != null && listener.get() != null)
            listener.get().onFocusHidden(this, finished);
    }

    public boolean isHidden() {
        return this.marker == STATE_HIDDEN;
    }

    public boolean isAutoFocusing() {
        return this.marker == STATE_AUTO_FOCUS;
    }

    public void performFeedback(int focusResult, int counter) {
        ViewRotationUtils.animateRotation(this, focusResult);
    }

    /**
     * Restores full opacity after a fade and hides the seek bar lines. showManual shows the lines
     * again right after this.
     */
    public final void show() {
        if (this.getVisibility() != VISIBLE)
            this.setVisibility(VISIBLE);

        setSelfAlpha(1);
        seekBar.hideBars();
    }

    /**
     * Returns at once if the marker is already manual. Cancelling the timer afterwards keeps the
     * manual marker from fading out.
     */
    public void showManual() {
        if (this.marker == STATE_MANUAL) {
            return;
        }

        show();
        seekBar.showBars();
        // Puts the thumb in the middle of the track.
        seekBar.setProgress(0.5f);

        this.marker = STATE_MANUAL;

        cancelHideTimer();
    }

    public void showAtPoint(float x, float y,
                            Rect previewSurface, int screenOrientation, boolean autoFocus) {
        // Half-sizes of this layout and of the centred frame. Clamping uses the frame's half-size,
        // so it is the frame, not the whole layout, that is kept inside the preview.
        float halfSelfW = this.getWidth() / 2.f;
        float halfSelfH = this.getHeight() / 2.f;

        float halfFocusFrameW = focusFrame.getWidth() / 2.f;
        float halfFocusFrameH  = focusFrame.getHeight() / 2.f;

        float previewWidth = previewSurface.width();
        float previewHeight = previewSurface.height();

        float previewTop = previewSurface.top;
        float previewBottom = previewHeight + previewTop;

        float selfX, selfY;

        // Taps above or below the preview are ignored without moving or showing anything.
        if (y < previewTop)
            return;

        if (y > previewBottom)
            return;

        // For orientations 2 and 3 the layout's half width is applied along y and its half height
        // along x; other values use them directly. A tap close to an edge moves the layout so the
        // frame's edge lies on the preview's edge. With previewBottom 1000 and halves of 100 and
        // 60, a tap at y 980 gives selfY 840, a centre of 940 and a frame spanning 880..1000. A
        // tap at y 920 gives selfY 820, centred on the tap.
        switch (screenOrientation) {
            case 2:
            case 3:
                if (y + halfSelfW >= previewBottom) {
                    if (y + halfFocusFrameW >= previewBottom) {
                        selfY = previewBottom - halfFocusFrameW - halfSelfW;
                    } else {
                        selfY = y - halfSelfW;
                    }
                    // Near the bottom the seek bar switches to the frame's left side; everywhere
                    // else it goes back to the right.
                    alignSeekBarEnd();
                } else if (y - halfSelfW <= previewTop) {
                    if (y - halfFocusFrameW <= previewTop) {
                        selfY = -halfSelfW + halfFocusFrameW + previewTop;
                    } else {
                        selfY = y - halfSelfW;
                    }
                    alignSeekBarStart();
                } else {
                    selfY = y - halfSelfW;
                    alignSeekBarStart();
                }

                // Horizontal clamping uses 0 and previewWidth as bounds rather than the preview's
                // left edge.
                if (x + halfSelfH >= previewWidth) {
                    if (x + halfFocusFrameH >= previewWidth) {
                        selfX = previewWidth - halfFocusFrameH - halfSelfH;
                    } else {
                        selfX = x - halfSelfH;
                    }
                }  else {
                    if (x - halfSelfH <= 0) {
                        if (x - halfFocusFrameH <= 0) {
                            selfX = halfFocusFrameH - halfSelfH;
                        } else {
                            selfX = x - halfSelfH;
                        }
                    } else {
                        selfX = x - halfSelfH;
                    }
                }
                break;
            default:
                // Near the right edge the seek bar switches to the frame's left side; everywhere
                // else it stays on the right.
                if (x + halfSelfW >= previewWidth) {
                    if (x + halfFocusFrameW >= previewWidth) {
                        selfX = previewWidth - halfFocusFrameW - halfSelfW;
                    } else {
                        selfX = x - halfSelfW;
                    }
                    alignSeekBarEnd();
                } else {
                    selfX = x - halfSelfW;
                    if (selfX <= 0) {
                        if (x - halfFocusFrameW <= 0) {
                            selfX = halfFocusFrameW - halfSelfW;
                        }
                        alignSeekBarStart();
                    } else {
                        alignSeekBarStart();
                    }
                }

                if (y + halfSelfH >= previewBottom) {
                    if (y + halfFocusFrameH >= previewBottom) {
                        selfY = previewBottom - halfFocusFrameH - halfSelfH;
                    } else {
                        selfY = y - halfSelfH;
                    }
                }  else {
                    selfY = y - halfSelfH;
                    if (selfY <= previewTop) {
                        if (y - halfFocusFrameH <= previewTop) {
                            selfY = -halfSelfH + halfFocusFrameH + previewTop;
                        } else {
                            selfY = y - halfSelfH;
                        }
                    }
                }
                break;
        }

        this.setTranslationX(selfX);
        this.setTranslationY(selfY);

        this.show();
        // The marker is set to STATE_AUTO_FOCUS before restartHideTimer runs, and that method
        // skips only STATE_HIDDEN, so a fresh timer is always scheduled here.
        this.marker = STATE_AUTO_FOCUS;
        this.autoFocusing = autoFocus;

        restartHideTimer();
        // Passes 0.5, which setSeekBarProgress inverts back to 0.5, centring the thumb.
        this.setSeekBarProgress(1 - 0.5f);
    }

    public void restartHideTimer() {
        if (this.marker == STATE_HIDDEN)
            return;

        scheduleHideTimer();
    }

    public void alignSeekBarEnd() {
        if (seekBarOnStart) {
            // -1 is ConstraintLayout's UNSET and clears the constraints for the opposite side. The
            // seek bar then spans from this layout's left edge to the frame's left edge, with the
            // margin on its right.
            ConstraintLayout.LayoutParams seekBarLp =
                    (ConstraintLayout.LayoutParams)seekBar.getLayoutParams();

            seekBarLp.leftToLeft = viewId;
            seekBarLp.leftToRight = -1;
            seekBarLp.rightToLeft = focusFrame.getId();
            seekBarLp.rightToRight = -1;
            seekBarLp.leftMargin = 0;
            seekBarLp.rightMargin = (int)seekBarMargin;

            seekBar.setLayoutParams(seekBarLp);

            seekBarOnStart = false;
        }
    }

    public void alignSeekBarStart() {
        if (!seekBarOnStart) {
            ConstraintLayout.LayoutParams seekBarLp =
                    (ConstraintLayout.LayoutParams)seekBar.getLayoutParams();

            // Mirror of alignSeekBarEnd: the seek bar spans from the frame's right edge to this
            // layout's right edge, with the margin on its left, matching onInit's layout.
            seekBarLp.leftToLeft = -1;
            seekBarLp.leftToRight = focusFrame.getId();
            seekBarLp.rightToLeft = -1;
            seekBarLp.rightToRight = viewId;
            seekBarLp.leftMargin = (int)seekBarMargin;
            seekBarLp.rightMargin = 0;

            seekBar.setLayoutParams(seekBarLp);

            seekBarOnStart = true;
        }
    }

    // Focus timer
    public final void advanceHideCounter() {
        // With a 500ms delay and period, tick 5 lands at 2.5s and halves the opacity. Tick 9 at
        // 4.5s hides the seek bar lines. Tick 11 at 5.5s hides the view, passing autoFocusing as
        // finished.
        ++hideCounter;

        if (hideCounter == 5) {
            this.marker = STATE_FADING;
            setSelfAlpha(0.5f);
        } else if (hideCounter == 9) {
            this.marker = STATE_FADED;
            seekBar.hideBars();
        } else if (hideCounter == 11) {
            hide(autoFocusing);
        }
    }

    /**
     * Timer runs the task on its own background thread, so each tick is posted to the main looper,
     * where the view changes are made.
     */
    public final TimerTask createHideTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Runnable onTick = new Runnable() {
                    @Override
                    public void run() {
                        onHideTick(JXFocusView.this);
                    }
                };
                new Handler(Looper.getMainLooper()).post(onTick);
            }
        };
    }

    /**
     * purge removes the cancelled task from the timer's queue. A cancelled Timer cannot accept new
     * tasks, so scheduleHideTimer creates a new one each time.
     */
    public final void cancelHideTimer() {
        hideCounter = 0;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
    }

    public final void scheduleHideTimer() {
        // Cancelling first resets the counter and stops any earlier timer, so ticks from two
        // timers never add up.
        cancelHideTimer();

        hideTimer = new Timer();
        TimerTask targetTask = createHideTask();
        hideTimer.schedule(targetTask, hideDelay, hidePeriod);
    }

    // Focus listener

    public void setListener(OnFocusListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setSeekBarProgress(float progress) {
        // Inverted so that a higher value moves the thumb up
        if (seekBar != null) {
            // For example, 0.8 becomes 0.2, giving a short upper line and a thumb near the top.
            // Values outside 0..1 after inversion are ignored rather than clamped.
            progress = 1 - progress;

            if (progress >= 0 && progress <= 1)
                seekBar.setProgress(progress);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // 5dp, used as the gap between the frame and the seek bar.
        seekBarMargin = 5 * density;
    }

    @Override
    public void onInit() {
        focusFrame = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(focusFrame);
        int focusFrameId = focusFrame.getId();

        focusFrame.setImageResource(R.drawable.camera_focusframe);

        ConstraintLayout.LayoutParams focusFrameLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The frame is 60% of this layout's width, kept square and centred by constraints on all
        // four sides.
        focusFrameLp.matchConstraintPercentWidth = 0.6f;
        focusFrameLp.dimensionRatio = "H,1:1";
        focusFrameLp.leftToLeft = viewId;
        focusFrameLp.topToTop = viewId;
        focusFrameLp.bottomToBottom = viewId;
        focusFrameLp.rightToRight = viewId;
        addView(focusFrame, focusFrameLp);

        seekBar = new JXFocusVerticalSeekBar(getContext());

        ConstraintLayout.LayoutParams noneLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The seek bar starts out filling the space from the frame's right edge to this layout's
        // right edge, the side that seekBarOnStart being true describes.
        noneLp.topToTop = viewId;
        noneLp.bottomToBottom = viewId;
        noneLp.leftToRight = focusFrameId;
        noneLp.rightToRight = viewId;
        noneLp.leftMargin = (int)seekBarMargin;
        addView(seekBar, noneLp);
    }
}
