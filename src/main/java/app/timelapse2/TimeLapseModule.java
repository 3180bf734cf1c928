/*
 * Runs a time-lapse video mode in which the user picks a speed and a duration on a slider view.
 * The module turns the speed into a recorder speed mode and the duration into a millisecond limit
 * held in the inherited orientation field. updateState works as a toggle: it can start a countdown
 * or a recording, stop a running countdown, or cancel an active recording. Progress past the limit
 * clears state on the handler, and app events hide, show or re-rate the view while the module is
 * active.
 */
package app.timelapse2;

import android.content.Intent;
import android.view.View;

import app.pause.CountDownManager;
import app.pause.OrientationManager;
import app.playback.PlaybackOptions;
import app.slider.SliderItem;
import app.timelapse.TimeLapsePresenter;
import views.ViewHelper;
import camera.protocol.DeviceMessage;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.timeLapse.about.JXTimeLapseView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.medialibrary.recorder.params.RecordParams;
import com.pelrono.medialibrary.recorder.params.SpeedMode;
import tracking.TrackingDlgPanel;

public class TimeLapseModule extends VideoModuleBase implements JXTimeLapseView.TimeLapseListener {
    public static final String TAG = "a";
    public TimeLapsePresenter presenter;
    public JXTimeLapseView timeLapseView;
    public SpeedMode speedMode;

    /**
     * Hides the shared tracking panel if it exists and is on screen; nothing else is stopped here.
     */
    public final void cancelCountdown() {
        TrackingDlgPanel trackingDlgPanel = AppManager.getInstance().getTrackingPanel();
        if (trackingDlgPanel != null && trackingDlgPanel.isShown()) {
            trackingDlgPanel.hide();
        }
    }

    public final void hideView() {
        if (timeLapseView != null && timeLapseView.getVisibility() == View.VISIBLE) {
            timeLapseView.setVisibility(View.INVISIBLE);
        }
    }

    public final void showView() {
        if (timeLapseView != null) {
            if (timeLapseView.getVisibility() != View.VISIBLE) {
                timeLapseView.setVisibility(View.VISIBLE);
            }
            // Rotation is applied on every call, even when the view was already visible, so it
            // follows the current device orientation.
            ViewHelper.rotateToOrientation(timeLapseView, OrientationManager.getInstance().getOrientation());
        }
    }

    public final void resetTimeLapse() {
        startRecordWithRetry();
    }

    /**
     * The presenter and its view are created only once, and the view reports its events back to
     * this module.
     */
    @Override
    public void bindRecordPresenter() {
        super.bindRecordPresenter();
        if (presenter == null) {
            presenter = new TimeLapsePresenter(context, this, cameraHost.getResolutionAndFrameManager());
            timeLapseView = presenter.getTimeLapseView();
            timeLapseView.setListener(this);
        }

    }


    @Override
    public void onAttached() {
        super.onAttached();

        // Uses presenter, which is created in bindRecordPresenter, so binding must happen before
        // attaching.
        attachView(presenter.getViewGroup());

        // The view's frame rate starts from the fps of the function's current resolution entry.
        int mode = cameraHost.getResolutionAndFrameManager().getFunctionModel().currentModel.fps;
        timeLapseView.setFrameRate(mode);

        showView();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void onRecordProgress(long time) {

        // For example, a slider tag of 5 sets a limit of 5000, so progress at 5000 ms or later
        // posts clearAllState to the handler instead of reporting progress.
        if (time >= orientation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearAllState();
                }
            });
        } else {
            super.onRecordProgress(time);
        }
    }

    @Override
    public void resetRecordState() {

        clearAllState();
    }

    @Override
    public void onOrientationStateChanged(int angle, int previousAngle) {
        if (timeLapseView != null && timeLapseView.isShown()) {
            ViewHelper.rotateView(timeLapseView, angle);
        }
    }

    @Override
    public boolean isStabilized() {
        return recordPresenter == null || !recordPresenter.isRecording();
    }

    @Override
    public void onParamsSelected(int leftIndex, SliderItem leftItem, int rightIndex, SliderItem rightItem) {
        // Selections less than 1000 ms after the last accepted one are dropped. The timestamp is
        // updated before the view check.
        long curTime = System.currentTimeMillis();
        if (curTime - lastSelectTime < 1000) {
            return;
        }
        lastSelectTime = curTime;
        if (timeLapseView == null) {
            return;
        }
        // The right tag times 1000 becomes the limit checked in onRecordProgress. The left tag and
        // the view's frame rate build the speed mode.
        orientation = (Integer) rightItem.getTag() * 1000;
        speedMode = PlaybackOptions.createSpeedMode((Integer) leftItem.getTag(), timeLapseView.getFrameRate());

        updateState();
    }

    @Override
    public void onRecordParamsReady(RecordParams params) {
        // The speed mode is null if no selection was ever accepted.
        params.useFastStart = false;
        params.speedMode = speedMode;
        params.audioSource = 0;
    }

    @Override
    public void onRecordFinishedHook() {

        cancelCountdown();
        showView();
    }

    @Override
    public void onEnterTimeLapse() {
        if (timeLapseView != null) {
            timeLapseView.notifyTimeLapseSelected();
        }
    }

    @Override
    public void onFinish(int count) {
        // A finished countdown starts recording only when a presenter exists and is not already
        // recording.
        if (recordPresenter == null) {
            return;
        }
        if (!recordPresenter.isRecording()) {
            resetTimeLapse();
        }
    }

    @Override
    public void onReset() {
        // While a track is current, the view is left as it is.
        if (AppManager.getInstance().getCurrentTrack() != null) {
            return;
        }

        if (timeLapseView != null && timeLapseView.getVisibility() != View.VISIBLE) {
            timeLapseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionError() {
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onAppEvent(String eventKey, Intent intent) {
        // On hide, the view returns only when no recording is under way and no countdown with a
        // valid time is running.
        if (eventKey.equals("Key_CameraActivity_View_TrackChoiceView_Show")) {
            if (active) {
                hideView();
            }
        } else if (eventKey.equals("Key_CameraActivity_View_TrackChoiceView_Hidden")) {
            if (active) {
                if (recordPresenter != null && recordPresenter.isRecording()) {
                    return;
                }
                CountDownManager countDown = AppManager.getCountDownManager();
                if (countDown != null && countDown.hasValidTime() && countDown.isRunning()) {
                    return;
                }
                showView();
            }
        } else if (eventKey.equals("Key_CameraActivity_FpsWillReset")) {
            if (active) {
                int fps = intent.getIntExtra("ValueKey_Fps", 0);
                if (timeLapseView != null) {
                    timeLapseView.setFrameRate(fps);
                }
            }
        } else if (eventKey.equals("Key_CameraActivity_OnStop")) {
            // Activity stop cancels recording whether or not the module is active.
            cancelRecord();
        }
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isGridVisible() {
        return true;
    }

    public final void updateState() {
        // A zero limit only shows the view. When idle with a valid countdown, a running countdown
        // is stopped and the view shown, and a stopped one is started. With no valid countdown,
        // recording starts at once, and while recording the call cancels it.
        if (orientation == 0) {
            showView();
        } else if (recordPresenter == null) {
            return;
        } else if (!recordPresenter.isRecording()) {
            CountDownManager countDown = AppManager.getCountDownManager();
            if (countDown != null && countDown.hasValidTime()) {
                hideView();
                if (countDown.isRunning()) {
                    showView();
                    countDown.stop();
                } else {
                    hideView();
                    countDown.start(context);
                }
            } else {
                hideView();
                resetTimeLapse();
            }
        } else {
            cancelRecord();
        }
    }

    @Override
    public int getMode() {
        return 30;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Device data on any channel is ignored by this mode.
     */
    @Override
    public void onDataReceived(int channel, JXDeviceModel model, byte[] data, DeviceMessage message) {
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }
}
