/*
 * Hosts two stacked steps of a moving time-lapse setup: a device location list and a time-lapse
 * parameter panel. Both are created in initViews and pinned to the same spot. showDeviceLocation
 * and showTimeLapse cross-fade between them, and state moves only when the outgoing fade ends.
 * Callbacks from both child views are relayed to one MoveTimeLapseListener held weakly, and each
 * relay is dropped when no listener is set or it has been collected. Location edits from the owner
 * go to the device location view through addLocation, removeLocation and clearLocations.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.JXRegularSliderView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.deviceLocation.JXDeviceLocationView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.timeLapse.about.JXTimeLapseView;

import locationlist.DeviceLocationModel;
import app.playback.PlaybackOptions;
import app.slider.SliderItem;

import java.lang.ref.WeakReference;

/**
 * move time lapse view
 */
public class JXMoveTimeLapseView extends JXBaseConstraintLayout implements JXDeviceLocationView.DeviceLocationListener, JXTimeLapseView.TimeLapseListener, JXRegularSliderView.OnItemSelectedListener
{
    public static final String TAG = "JXMoveTimeLapseView";

    /**
     * Step values for state. The view starts on the device location step, which matches the child
     * visibility set in initViews.
     */
    public static int STATE_DEVICE_LOCATION = 0;
    public static int STATE_TIME_LAPSE = 1;
    /**
     * Written only by the fade-out end handlers, so it lags the visible step by up to 250 ms after
     * a switch.
     */
    public int state = STATE_DEVICE_LOCATION;
    public JXDeviceLocationView deviceLocationView;
    public JXTimeLapseView timeLapseView;
    public ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Outgoing 250 ms fade of the last switch, kept so the next switch can end it first. The 500
     * ms fade-in is not kept.
     */
    public ValueAnimator animator;
    /**
     * Weak so this view does not hold the listener alive. The caller must keep its own strong
     * reference, or every callback is silently dropped.
     */
    public WeakReference<MoveTimeLapseListener> listenerRef;

    @Override
    public void onItemChanged(int i, DeviceLocationModel model) {//回调方法
        if (listenerRef != null && listenerRef.get() != null) {//弱引用监听
            removeLocation(i);
            listenerRef.get().onLocationChanged(i, model);//将结果暴露
        }
    }

    /**
     * Callbacks to the owner. Every one is sent only while listenerRef still yields a listener.
     */
    public interface MoveTimeLapseListener {

        void onLocationChanged(int location, DeviceLocationModel model);

        void onLocationDeleted(int location);

        void onNextStepRequested(int nextStep);

        void onCompleted();

        void onFrameParamsChanged(int total, int speed, SliderItem speedText, int interval, SliderItem intervalText);
    }

    public JXMoveTimeLapseView(@NonNull Context context) {
        this(context, null);
    }

    public JXMoveTimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initView
     */
    @Override
    public void initViews() {
        // The time-lapse panel starts hidden and fully transparent so the device location step
        // shows first. It is added before deviceLocationView, so deviceLocationView is drawn on
        // top of it.
        timeLapseView = new JXTimeLapseView(getContext());
        timeLapseView.setVisibility(INVISIBLE);
        timeLapseView.setAlpha(0f);
        addView(timeLapseView);
        timeLapseView.setListener(this);
        timeLapseView.setSliderListener(this);

        // Both children use the same four root constraints, so they overlap in one place; only
        // visibility and alpha decide which one is seen.
        ConstraintLayout.LayoutParams timeLapseParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        timeLapseParams.leftToLeft = rootId;
        timeLapseParams.rightToRight = rootId;
        timeLapseParams.topToTop = rootId;
        timeLapseParams.bottomToBottom = rootId;
        timeLapseView.setLayoutParams(timeLapseParams);

        timeLapseView.setIntervalItems(PlaybackOptions.buildSpeedOptions());
        timeLapseView.setShootingTimeItems(PlaybackOptions.buildIntervalOptions());

        deviceLocationView = new JXDeviceLocationView(getContext());
        addView(deviceLocationView);
        deviceLocationView.setListener(this);

        ConstraintLayout.LayoutParams deviceLocationParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        deviceLocationParams.leftToLeft = rootId;
        deviceLocationParams.rightToRight = rootId;
        deviceLocationParams.topToTop = rootId;
        deviceLocationParams.bottomToBottom = rootId;
        deviceLocationView.setLayoutParams(deviceLocationParams);
    }

    @Override
    public void onNextStep(int modelCount) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onNextStepRequested(modelCount);//监听
        }
    }

    /**
     * Adds new location information.
     * @param model device location model
     */
    public void addLocation(DeviceLocationModel model) {
        deviceLocationView.addModel(model);
    }

    /**
     * Returns 0 until initViews has created timeLapseView.
     */
    public int getFrameRate() {
        if (timeLapseView != null) {
            return timeLapseView.getFrameRate();
        }
        return 0;
    }

    public void setFrameRate(int frameRate) {
        if (timeLapseView != null) {
            timeLapseView.setFrameRate(frameRate);
        }
    }

    @Override
    public void onParamsSelected(int selectedTotalParamsIdx, SliderItem selectedTotalParams, int selectedGapParamsIdx, SliderItem selectedGapParams) {
        int totalTime = deviceLocationView.getImageModelCount();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFrameParamsChanged(totalTime, selectedTotalParamsIdx, selectedTotalParams, selectedGapParamsIdx, selectedGapParams);
        }
    }

    public void showDeviceLocation() {
        // Only update listeners are removed here; the AnimatorListener added below stays attached.
        // So end() jumps the old fade to alpha 0 and still runs its onAnimationEnd, settling state
        // before the check below.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.end();
            animator = null;
        }

        // Already on this step, so there is nothing to animate. This check must follow the end()
        // above, which may have just changed state.
        if (state == STATE_DEVICE_LOCATION) return;

        // Visibility flips at once; only alpha is animated, with the incoming view going from 0 to
        // 1 over 500 ms.
        deviceLocationView.setVisibility(View.VISIBLE);
        timeLapseView.setVisibility(View.INVISIBLE);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(deviceLocationView, "alpha", 0f, 1f);
        objectAnimator1.setDuration(500);
        objectAnimator1.setRepeatCount(0);
        objectAnimator1.start();

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(timeLapseView, "alpha", 1f, 0f);
        animator = objectAnimator2;
        objectAnimator2.setDuration(250);
        objectAnimator2.setRepeatCount(0);
        objectAnimator2.start();

        // Added after start(), but the end callback comes on a later animation frame, so it is
        // still caught.
        objectAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps the outgoing panel invisible, then detaches this listener from the
                // finished animator.
                timeLapseView.setVisibility(View.INVISIBLE);
                animation.removeAllListeners();
                // A cancelled fade-out never reaches this line, so state keeps its old value.
                // A call within the 250 ms ends this fade first, so its state is in place.
                state = STATE_DEVICE_LOCATION;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Reports the committed step, which flips only after the outgoing fade ends. During the 250 ms
     * after showTimeLapse, it still returns true.
     */
    public boolean isDeviceLocationShown() {
        return state == STATE_DEVICE_LOCATION;
    }

    /**
     * Mirror of showDeviceLocation with the two views swapped. It ends any running fade and
     * returns if already on the time-lapse step. Otherwise it fades the panel in over 500 ms and
     * commits state when the 250 ms fade-out of the location list ends.
     */
    public void showTimeLapse() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.end();
            animator = null;
        }

        if (state == STATE_TIME_LAPSE) return;

        deviceLocationView.setVisibility(View.INVISIBLE);
        timeLapseView.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(timeLapseView, "alpha", 0f, 1f);
        objectAnimator1.setDuration(500);
        objectAnimator1.setRepeatCount(0);
        objectAnimator1.start();

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(deviceLocationView, "alpha", 1f, 0f);
        animator = objectAnimator2;
        objectAnimator2.setDuration(250);
        objectAnimator2.setRepeatCount(0);
        objectAnimator2.start();

        objectAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                deviceLocationView.setVisibility(View.INVISIBLE);
                animation.removeAllListeners();
                state = STATE_TIME_LAPSE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setListener(MoveTimeLapseListener listener) {
        // Passing null yields a reference whose get() is null, which turns every relay off.
        listenerRef = new WeakReference<>(listener);
    }

    public void clearLocations() {
        deviceLocationView.clearModels();
    }

    public void removeLocation(int i) {
        deviceLocationView.removeModel(i);
    }
    /**
     * Asks the panel to start only once the time-lapse step is committed. A call right after
     * showTimeLapse, before its fade-out ends, is ignored.
     */
    public void startTimeLapse() {
        if(isDeviceLocationShown()) {
            return;
        }
        timeLapseView.notifyTimeLapseSelected();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onItemDeleted(int i) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLocationDeleted(i);
        }
    }

    /**
     * callback method
     */
    @Override
    public void onItemSelected(JXRegularSliderView view, int i, SliderItem sliderItem) {
    }

    @Override
    public void onSelectionError() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCompleted();
        }
    }
}
