/*
 * Shows a camera zoom control as two stacked children, a compact fold view and a draggable expand
 * view, and switches between them with alpha cross-fades. Touches anywhere on the layout go
 * through onTouch. A horizontal move past touchSlop on the folded control expands it, moves on the
 * expanded control drag its indicator, and a release schedules a timed fold. Zoom values pass
 * between the children and out to a weakly held ZoomListener: drags arrive through
 * onExpandZoomChanged, fold-view picks through onZoomSelected, and outside values through
 * setZoomValue, which is ignored briefly after a release. The rotation follows setOrientation
 * unless showRotatedRight has taken over.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view.JXZoomExpandView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view.JXZoomFoldView;

import app.util.ThreadUtils;
import ui.style.FloatPair;
import ui.style.ViewStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JXZoomView extends JXBaseConstraintLayout implements JXZoomFoldView.ZoomListener, JXZoomExpandView.ExpandListener, View.OnTouchListener {
    public final ViewStyle config;
    /**
     * Screen rectangle of the control; its center seeds the rotation anchors and its size sizes
     * both children.
     */
    public Rect bounds;
    public int orientation;
    public boolean rotated;

    /**
     * folded and expanded are set during a fold or expand animation and cleared when it ends, so
     * isFolded and isExpanded report the target state mid-animation.
     */
    public boolean folded;
    public boolean expanded;
    public boolean touching;

    public long lastTouchUpTime;
    /**
     * touchStart is the origin for expanded drags and downPoint the origin for the slop test on
     * the folded control; both are set on each down.
     */
    public PointF touchStart;
    public PointF downPoint;
    public PointF movePoint;
    public float touchSlop = 30f;

    public JXZoomFoldView foldView;
    public JXZoomExpandView expandView;
    /**
     * Each pair's first value is a zoom value and its second a normalized position along the
     * expand track.
     */
    public ArrayList<FloatPair> stops;
    public Timer timer;
    public float currentZoom;

    /**
     * Each rotation translation is an anchor point minus centerPoint.
     */
    public Point centerPoint = new Point();
    public Point rightPoint = new Point();
    public Point leftPoint = new Point();
    public Point topPoint = new Point();

    public JXZoomView(@NonNull Context context, @Nullable AttributeSet attrs, Rect bounds, ViewStyle config) {
        super(context, attrs);

        this.bounds = bounds;
        this.config = config;
        this.rotated = false;
        this.orientation = 0;

        initState();
        setupViews();
    }

    public boolean isZoomEnabled() {
        return isEnabled();
    }

    /**
     * Clearing touching makes the move and up handlers of a gesture already under way return
     * early.
     */
    public void disableZoom() {
        setEnabled(false);
        touching = false;
        downPoint = null;
        touchStart = null;

        foldView.disableZoom();
    }

    public boolean isExpanded() {
        return expandView.getVisibility() == VISIBLE && expandView.getAlpha() == 1.0 || this.expanded;
    }

    public boolean isFolded() {
        // Also true during a fold animation, because fold sets the flag before the cross-fade
        // starts.
        return foldView.getVisibility() == VISIBLE && foldView.getAlpha() == 1.0 || this.folded;
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Moves the view's center onto topPoint and turns it 90 degrees; until restoreOrientation
     * runs, orientation changes are stored but not applied.
     */
    public void showRotatedRight() {
        rotated = true;

        int dx = topPoint.x - centerPoint.x;
        int dy = topPoint.y - centerPoint.y;

        setTranslationX(dx);
        setTranslationY(dy);
        setRotation(90);
    }


    public void restoreOrientation() {
        rotated = false;
        setOrientation(orientation);
    }

    /**
     * Stored even while rotated so restoreOrientation can apply it later. Before the first layout
     * the width is 0, so the transform is posted to run after measuring.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;

        if (rotated) return;

        Runnable task = () -> applyRotation(orientation);
        if (getWidth() > 0) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Does nothing unless the control counts as folded. The animated path cross-fades over
     * config.alphaStep seconds, e.g. 0.3 gives 300 ms.
     */
    public void expand(boolean isAnimated) {
        if (this.config == null) return;
        if (!isFolded()) return;

        if (!isAnimated) {
            this.folded = false;
            this.expanded = false;
            this.foldView.setVisibility(GONE);
            this.expandView.setVisibility(VISIBLE);
            this.expandView.setAlpha(1.0f);
            return;
        }

        long duration = (long) (this.config.alphaStep * 1000f);

        this.foldView.setVisibility(VISIBLE);
        this.foldView.setAlpha(1.0f);

        this.expandView.setVisibility(VISIBLE);
        this.expandView.setAlpha(0);

        this.folded = false;
        this.expanded = true;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);

        animator.addUpdateListener(this::onExpandAnimation);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                JXZoomView.this.expanded = false;
                JXZoomView.this.foldView.setVisibility(GONE);
                JXZoomView.this.expandView.setVisibility(VISIBLE);
            }
        });

        animator.start();
    }

    /**
     * Collapse views.
     *
     * @param isAnimated To enable animation.
     */
    public void fold(boolean isAnimated) {
        if (this.config == null) return;
        if (isFolded()) return;

        cancelAutoFold();

        if (!isAnimated) {
            this.folded = false;
            this.expanded = false;
            this.foldView.setVisibility(VISIBLE);
            this.foldView.setAlpha(1.0f);
            this.expandView.setVisibility(GONE);
            return;
        }

        long duration = (long) (this.config.alphaStep * 1000f);

        this.foldView.setVisibility(VISIBLE);
        this.foldView.setAlpha(0.0f);

        this.expandView.setVisibility(VISIBLE);
        this.expandView.setAlpha(1.0f);

        // A touch during this fade is handled as a touch on the folded control, and a second fold
        // call returns early.
        this.folded = true;
        this.expanded = false;

        // Running the animator from 1 down to 0 lets the shared alpha formula fade the fold view
        // in and the expand view out.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(duration);

        animator.addUpdateListener(this::onFoldAnimation);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                JXZoomView.this.folded = false;
                JXZoomView.this.foldView.setVisibility(VISIBLE);
                JXZoomView.this.expandView.setVisibility(GONE);
            }
        });

        animator.start();
    }

    private void applyRotation(int orientation) {
        // Orientation 2 anchors at rightPoint with a 90 degree turn and 3 at leftPoint with -90;
        // any other value clears rotation and translation.
        if (orientation == 2) {
            int dx = rightPoint.x - centerPoint.x;
            int dy = rightPoint.y - centerPoint.y;

            setTranslationX(dx);
            setTranslationY(dy);
            setRotation(90);
        } else if (orientation == 3) {
            int dx = leftPoint.x - centerPoint.x;
            int dy = leftPoint.y - centerPoint.y;

            setTranslationX(dx);
            setTranslationY(dy);
            setRotation(-90);
        } else {
            setRotation(0);
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * At progress 0.25 the fold view has alpha 0.75 and the expand view 0.25.
     */
    private void onExpandAnimation(ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        this.foldView.setAlpha(1 - progress);
        this.expandView.setAlpha(progress);
    }

    private void onFoldAnimation(ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        this.foldView.setAlpha(1 - progress);
        this.expandView.setAlpha(progress);
    }

    /**
     * Set timer to collapse views after given time interval.
     */
    public final void scheduleAutoFold() {
        // Replacing an earlier timer keeps at most one fold pending.
        cancelAutoFold();

        this.timer = new Timer();
        // java.util.Timer runs tasks on its own background thread, so the fold goes through
        // ThreadUtils.runOnMainThread. The delay is config.spacing seconds, e.g. 2.5 becomes 2500
        // ms.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnMainThread(() -> {
                    fold(true);
                });
            }
        }, (long) (config.spacing * 1000f));
    }

    /**
     * Cancel auto collapse task.
     */
    public final void cancelAutoFold() {
        if (this.timer != null) {
            this.timer.cancel();
            // A cancelled Timer cannot be rescheduled, so scheduleAutoFold builds a new one.
            this.timer = null;
        }
    }

    public void setZoomValue(float zoom) {
        if (this.stops == null) return;

        final int stopCount = stops.size();
        if (stopCount <= 1) return;

        // Values arriving within config.durationMillis of a release are dropped, leaving the
        // indicator where the touch ended.
        if (System.currentTimeMillis() - lastTouchUpTime < config.durationMillis) return;

        // The range comes from the first and last entries: with stops from 0.5 to 10, an input of
        // 12 becomes 10 and 0.2 becomes 0.5.
        float min = this.stops.get(0).first;
        float max = this.stops.get(stopCount - 1).first;

        float clampedZoom = Math.max(min, Math.min(zoom, max));
        this.currentZoom = clampedZoom;
        this.foldView.updateForZoom(clampedZoom);
        this.expandView.setZoom(clampedZoom);
    }

    public void setStops(ArrayList<FloatPair> stops) {
        this.stops = stops;

        // Folds with animation, rebuilds both children's scales, then runs resetZoom's
        // disable-then-enable cycle if zoom is on.
        fold(true);
        this.foldView.buildLabels(stops);
        this.expandView.setStops(stops);

        if (isZoomEnabled()) {
            resetZoom();
        }
    }

    /**
     * Held weakly, so each notify checks get() for null.
     */
    public WeakReference<ZoomListener> listener;

    public void setListener(ZoomListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onExpandRequested() {
        expand(true);
    }

    @Override
    public void onExpandZoomChanged(float zoom) {
        if (this.foldView != null) {
            this.foldView.updateForZoom(zoom);
        }

        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onZoomChanged(zoom);
        }
    }

    @Override
    public void onZoomSelected(float zoom) {
        if (this.expandView != null) {
            // A pick on the fold view moves the expand view's indicator to match before the
            // listener is told.
            this.expandView.setZoom(zoom);
        }

        if (this.foldView != null) {
            this.foldView.updateForZoom(zoom);
        }

        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onZoomChanged(zoom);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initState() {
        int cx = bounds.centerX();
        int cy = bounds.centerY();

        centerPoint.set(cx, cy);
        rightPoint.set(cx, cy);
        leftPoint.set(cx, cy);

        this.folded = false;
        this.expanded = false;
        this.touching = false;
        this.currentZoom = 0;
        this.lastTouchUpTime = 0;

        setOnTouchListener(this);
    }

    public final void setupViews() {
        createExpandView();
        createFoldView();
        // Runs after both children exist, because fold reads and changes both.
        fold(false);
    }

    public final void createExpandView() {
        int cx = bounds.width();
        int cy = bounds.height();

        Size boundsSize = new Size(cx, cy);

        this.expandView = new JXZoomExpandView(context, null, boundsSize, this.config);
        this.expandView.setListener(this);
        // Added first, so the fold view added next is drawn above it.
        this.expandView.setVisibility(INVISIBLE);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;

        this.expandView.setLayoutParams(layoutParams);
        addView(this.expandView);
    }

    public final void createFoldView() {
        int cx = bounds.width();
        int cy = bounds.height();

        Size buttonSize = new Size(cx, cy);
        Size boundsSize = new Size(cx, cy);

        this.foldView = new JXZoomFoldView(context, null, buttonSize, boundsSize, this.config);
        this.foldView.setListener(this);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;

        this.foldView.setLayoutParams(layoutParams);
        addView(this.foldView);
    }

    public interface ZoomListener { void onZoomChanged(float zoom); }
    public float getCurrentZoomValue() { return currentZoom; }
    /**
     * Enable zoom functionality.
     */
    public void enableZoom() {
        setEnabled(true);
        foldView.enableZoom();
    }

    /**
     * Reset zoom state.
     */
    public void resetZoom() {
        disableZoom();
        enableZoom();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-pointer events are consumed without effect; returning true for every event keeps
        // the rest of the gesture coming here.
        if (event.getPointerCount() != 1) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends like a release, including label selection and the auto-fold
            // timer.
            case MotionEvent.ACTION_CANCEL: {
                this.onTouchUp(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.onTouchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.onTouchMove(event);
                break;
            }
        }

        return true;
    }

    public final void onTouchDown(MotionEvent event) {
        this.downPoint = new PointF(event.getX(), event.getY());
        this.touching = true;
        this.touchStart = new PointF(event.getX(), event.getY());

        this.cancelAutoFold();

        // When expanded, the indicator's current frame becomes the drag origin.
        if (!isFolded()) {
            this.expandView.saveBounds();
        }
    }

    public final void onTouchMove(MotionEvent event) {
        if (!this.touching) return;

        if (!isFolded()) {
            // Measured from touchStart, so each move applies the total offset since the down event
            // to the saved origin, not a per-event step.
            float deltaX = event.getX() - touchStart.x;
            this.expandView.dragBy(deltaX);
        } else {
            this.movePoint = new PointF(event.getX(), event.getY());

            // Only horizontal travel counts: from a down at x=100, a move to x=125 (25 px) is
            // ignored and one to x=135 (35 px) expands the control.
            float distance = Math.abs(movePoint.x - downPoint.x);
            if (distance < touchSlop) {
                return;
            }

            if (this.foldView != null) {
                this.foldView.lock();
            }

            // expand clears folded, so later moves take the drag branch; dragBy's first call only
            // saves the origin.
            this.expand(true);
        }
    }

    public final void onTouchUp(MotionEvent event) {
        if (!this.touching) return;

        this.touching = false;
        this.touchStart = null;

        if (this.foldView != null) {
            this.foldView.selectLabelAt(event);
        }

        // After an expanded interaction the fold timer restarts and the drag origin is dropped, so
        // the next gesture saves a fresh one.
        if (!isFolded() || isExpanded()) {
            this.scheduleAutoFold();
            this.expandView.clearBounds();
        }

        this.lastTouchUpTime = System.currentTimeMillis();
    }
}
