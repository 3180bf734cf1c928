/*
 * Switches one area between a device-location picker and the time-lapse settings, and forwards
 * both children's callbacks to a weakly held TimeLapseViewListener. The two children overlap in
 * the same place. onInit starts with the location view shown and the time-lapse view hidden at
 * alpha 0, matching currentState. switchToLocation and switchToTimeLapse cross-fade them, and
 * currentState changes only when the outgoing fade ends, so isLocationMode and startTimeLapse
 * still see the old mode while a switch is under way.
 */
package com.pelrono.dratanix.components.camera.timeLapse;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.timeLapse.deviceLocation.JXDeviceLocationView;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;

import location.DeviceLocationModel;
import app.camera.settings.CameraSettings;
import slider.SliderItemData;

import java.lang.ref.WeakReference;

/**
 * 移动延时 该类作为TimeLapseView  LocationView 的一个容器
 * 包含对两个View 的统一处理
 */
public class JXMoveTimeLapseView extends JXBaseConstraintLayout implements JXDeviceLocationView.Listener, JXTimeLapseView.TimeLapseCallback, JXRegularSliderView.OnItemSelectListener {

    public static final String TAG = "JXMoveTimeLapseView";

    public static int STATE_LOCATION = 0; //定位状态

    public static int STATE_TIMELAPSE = 1; //延时状态

    /**
     * Either STATE_LOCATION or STATE_TIMELAPSE; it is written only by the fade-out end callbacks.
     */
    public int currentState = STATE_LOCATION;

    public WeakReference<TimeLapseViewListener> listener;

    public JXTimeLapseView timeLapseView;

    public JXDeviceLocationView deviceLocationView;

    public ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * The running fade-out of the outgoing view, kept so that the next switch can end it first;
     * null when no fade is pending.
     */
    public ValueAnimator alphaAnimator; //透明度动画

    public JXMoveTimeLapseView(@NonNull Context context) {
        this(context, null);
    }

    public JXMoveTimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

    }

    @Override
    public void onInit() {
        timeLapseView = new JXTimeLapseView(getContext());
        // Hidden and transparent at the start, so the first switchToTimeLapse fades it in from 0.
        timeLapseView.setVisibility(INVISIBLE);
        timeLapseView.setAlpha(0);
        addView(timeLapseView);
        timeLapseView.setCallback(this);
        timeLapseView.setSliderListener(this);
        ConstraintLayout.LayoutParams timeLapseViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Both children tie all four edges to this view, so they sit centred over each other at
        // full width.
        timeLapseViewParams.leftToLeft = viewId;
        timeLapseViewParams.rightToRight = viewId;
        timeLapseViewParams.topToTop = viewId;
        timeLapseViewParams.bottomToBottom = viewId;
        timeLapseView.setLayoutParams(timeLapseViewParams);
        // The slider choices come from CameraSettings before either view is shown.
        timeLapseView.setIntervalItems(CameraSettings.getIntervalItems());
        timeLapseView.setDurationItems(CameraSettings.getDurationItems());
        deviceLocationView = new JXDeviceLocationView(getContext());
        this.addView(deviceLocationView);
        deviceLocationView.setListener(this);
        ConstraintLayout.LayoutParams deviceLocationViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        deviceLocationViewParams.leftToLeft = viewId;
        deviceLocationViewParams.rightToRight = viewId;
        deviceLocationViewParams.topToTop = viewId;
        deviceLocationViewParams.bottomToBottom = viewId;
        deviceLocationView.setLayoutParams(deviceLocationViewParams);
    }

    @Override
    public void onNextStep(int intervalIndex) {
        // The interval index from the location step is reported to the listener as a location
        // change.
        if (listener != null && listener.get() != null) listener.get().onLocationChanged(intervalIndex);
    }

    @Override
    public void onSelectionInvalid() {
        if (listener != null && listener.get() != null) listener.get().onRefresh();
    }

    @Override
    public void onSelectionConfirmed(int intervalIndex, SliderItemData interval, int durationIndex, SliderItemData duration) {
        // Adds how many location images have been placed, so the listener gets the full parameter
        // set in one call.
        int selectedCount = deviceLocationView.getImageModelCount();
        if (listener != null && listener.get() != null)
            listener.get().onParamsChanged(selectedCount, intervalIndex, interval, durationIndex, duration);
    }

    /**
     * 新增定点模型
     */
    public void setLocationParam(DeviceLocationModel model) {
        deviceLocationView.addImageModel(model);
    }


    /**
     * 切换到定点
     */
    public void switchToLocation() {
        // Update listeners come off before end(). A pending fade-out is finished at once, so its
        // state change is applied before the check below.
        if (alphaAnimator != null) {
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.end();
            alphaAnimator = null;
        }
        // currentState changes only when the 250 ms fade-out finishes. A fade still running is
        // ended above, so its state is already in place here.
        if (currentState == STATE_LOCATION) {
            return;
        }
        // The incoming view is shown at once and fades in over 500 ms, while the outgoing view is
        // hidden immediately, so its 250 ms fade to 0 is not seen.
        deviceLocationView.setVisibility(VISIBLE);
        timeLapseView.setVisibility(INVISIBLE);
        {
            /*
             * 透明度
             */
            ObjectAnimator animator = ObjectAnimator.ofFloat(deviceLocationView, "alpha", 0, 1f);
            animator.setDuration(500);
            animator.setRepeatCount(0);
            animator.start();
        }
        {
            /*
             * 透明度
             */
            ObjectAnimator animator = ObjectAnimator.ofFloat(timeLapseView, "alpha", 1f, 0f);
            alphaAnimator = animator;
            animator.setDuration(250);
            animator.setRepeatCount(0);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    getTimeLapseViewOf(JXMoveTimeLapseView.this).setVisibility(INVISIBLE);
                    animator.removeAllListeners();
                    currentState = STATE_LOCATION;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled fade only drops its listeners and leaves currentState at the old
                    // mode.
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public boolean isLocationMode() {
        return currentState == STATE_LOCATION;
    }

    /**
     * 切换到延时
     */
    public void switchToTimeLapse() {
        // end() fires onAnimationEnd, which commits the pending fade's state. If switchToLocation
        // started 100 ms earlier, its fade is finished here, currentState becomes STATE_LOCATION,
        // and this switch goes ahead.
        if (alphaAnimator != null) {
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.end();
            alphaAnimator = null;
        }
        if (currentState == STATE_TIMELAPSE) {
            return;
        }
        deviceLocationView.setVisibility(INVISIBLE);
        timeLapseView.setVisibility(VISIBLE);
        {
            /*
             * 透明度
             */
            ObjectAnimator animator = ObjectAnimator.ofFloat(timeLapseView, "alpha", 0, 1f);
            animator.setDuration(500);
            animator.setRepeatCount(0);
            animator.start();
        }
        {
            /*
             * 透明度
             */
            ObjectAnimator animator = ObjectAnimator.ofFloat(deviceLocationView, "alpha", 1f, 0f);
            alphaAnimator = animator;
            animator.setDuration(250);
            animator.setRepeatCount(0);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    getDeviceLocationViewOf(JXMoveTimeLapseView.this).setVisibility(INVISIBLE);
                    animator.removeAllListeners();
                    currentState = STATE_TIMELAPSE;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Discards the images collected in the location view.
     */
    public void refreshLocation() {
        deviceLocationView.clear();
    }

    public void startTimeLapse() {
        // Also does nothing during the 250 ms fade toward time-lapse, because currentState stays
        // STATE_LOCATION until that fade ends.
        if (isLocationMode()) return;
        timeLapseView.onStartClicked();
    }

    public void setListener(TimeLapseViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setLocationIndex(int index) {
        // Removes the image model at the given index from the location view.
        deviceLocationView.removeImageModel(index);
    }

    public void setFrameIndex(int index) {
        if (timeLapseView != null) timeLapseView.setFrameRate(index);
    }

    public int getFrameRate() {
        // Returns 0 when the time-lapse view has not been created yet.
        return timeLapseView != null ? timeLapseView.getFrameRate() : 0;
    }

    /**
     * Slider selections that arrive through this callback are ignored; frame-rate changes reach
     * the listener through the index-only onItemSelected.
     */
    @Override
    public void onItemSelected(JXRegularSliderView view, int index, SliderItemData data) {

    }

    @Override
    public void onItemSelected(int index) {
        if (listener != null && listener.get() != null) listener.get().onFrameRateChanged(index);
    }

    @Override
    public void onImageChanged(int index, DeviceLocationModel imageModel) {
        // The image at index is removed only when a listener is alive; with none, the location
        // view is left unchanged.
        if (listener != null && listener.get() != null) {
            setLocationIndex(index);
            listener.get().onFrameSelected(index, imageModel);
        }
    }

    public interface TimeLapseViewListener {

        void onRefresh();

        void onFrameRateChanged(int index);

        void onFrameSelected(int index, DeviceLocationModel model);

        void onLocationChanged(int index);

        void onParamsChanged(int locationCount, int intervalIndex, SliderItemData interval, int durationIndex, SliderItemData duration);

    }

    /**
     * Static accessors that the fade callbacks use to reach the child views of the given
     * container.
     */
    public static JXTimeLapseView getTimeLapseViewOf(JXMoveTimeLapseView moveTimeLapseView) {
        return moveTimeLapseView.timeLapseView;
    }

    public static JXDeviceLocationView getDeviceLocationViewOf(JXMoveTimeLapseView moveTimeLapseView) {
        return moveTimeLapseView.deviceLocationView;
    }

}
