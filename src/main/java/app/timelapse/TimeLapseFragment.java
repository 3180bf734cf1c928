/*
 * Runs a time-lapse recording mode on top of the video module base. Confirming a slider item
 * stores its tag times 1000 in recordState and picks a SpeedMode, then syncViewState shows the
 * view, stops a recording, starts recording directly, or starts or stops a countdown. While
 * ticking, onTick clears all state once the elapsed value reaches recordState, and
 * onRecordParamsReady passes the chosen speed mode to the recorder. onModuleStart must run before
 * syncCameraState, which uses the page and view it builds without checks.
 */
package app.timelapse;

import android.content.Intent;
import android.view.View;

import app.camera.settings.CameraSettings;
import app.camera.pages.TimeLapsePage;
import app.device.CountDownManager;
import app.device.OrientationManager;
import app.util.ViewRotationUtils;
import tracking.TrackingDlg;
import slider.SliderItemData;
import protocol.FrameInfo;

import com.pelrono.dratanix.components.camera.timeLapse.JXTimeLapseView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;
import com.pelrono.medialibrary.recorder.params.RecorderParams;
import com.pelrono.medialibrary.recorder.params.SpeedMode;

/**
 * 延时摄影模块
 */
public class TimeLapseFragment extends VideoModuleBase implements JXTimeLapseView.TimeLapseCallback {
    public static final String TAG;
    public JXTimeLapseView timeLapseView;
    public TimeLapsePage presenter;
    /**
     * Set in onSelectionConfirmed and copied into RecorderParams by onRecordParamsReady; null
     * until a selection has been confirmed.
     */
    public SpeedMode speedMode;

    static {
        TAG = TimeLapseFragment.class.getSimpleName();
    }

    /**
     * Static entry point for the Runnable posted in onTick; it only clears state.
     */
    public static void postStopTimeLapse(TimeLapseFragment moduleBase) {
        moduleBase.clearAllState();
    }

    @Override
    public void onGestureStart() {
        // A gesture acts like pressing the view's start button, and it is ignored until
        // onModuleStart has built the view.
        if (null != timeLapseView) {
            timeLapseView.onStartClicked();
        }
    }

    // Once the selected duration is reached, clearAllState runs on the handler.
    @Override
    public void onTick(long timerDuration) {
        // recordState holds the selected duration times 1000, so a 10 item gives 10000, and a tick
        // value of 10000 or more posts the clear to the handler instead of passing the tick to the
        // base class.
        if (timerDuration >= recordState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postStopTimeLapse(TimeLapseFragment.this);
                }
            });
        } else {
            super.onTick(timerDuration);
        }
    }

    @Override
    public int getPosition() {
        return 30;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onModuleStart(){
        super.onModuleStart();

        if (null == presenter) {
            // Built only once; later onModuleStart calls keep the same presenter, view and
            // callback.
            presenter = new TimeLapsePage(context, this, cameraManager.getResolutionAndFrameManager());
            timeLapseView = presenter.getTimeLapseView();
            timeLapseView.setCallback(this);
        }
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();

        // presenter and timeLapseView are used without null checks, so onModuleStart must have run
        // before this.
        setPreviewView(presenter.createView());

        // Taken from the resolution manager's current model, so the view shows the camera's
        // current frame rate.
        int customValue =cameraManager.getResolutionAndFrameManager().getCurrentModel().currentModel.fps;
        timeLapseView.setFrameRate(customValue);

        showViewWithFps();
    }

    @Override
    public void onCountDownFinished(int countDuration) {
        // When a countdown ends and nothing is recording, resetView starts recording; with no
        // record presenter the event is ignored.
        if (null == recordPresenter) {
            return;
        }

        if (!recordPresenter.isRecording()) {
            resetView();
        }
    }

    @Override
    public void onStop() {
        clearAllState();
    }

    @Override
    public void onReset() {
        if (null != timeLapseView && timeLapseView.getVisibility() != View.VISIBLE) {
            timeLapseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareModule() {
        super.prepareModule();
    }

    @Override
    public void onRecordParamsReady(RecorderParams recorderParams) {
        // The recorder starts unpaused with the speed mode from the last confirmed selection and
        // videoSource 0.
        recorderParams.paused = false;
        recorderParams.speedMode = speedMode;
        recorderParams.videoSource = 0;
    }

    @Override
    public void onRecordSaved() {
        // After a save, any visible tracking dialog is hidden and the time-lapse view is shown
        // again.
        cancelPending();
        showViewWithFps();
    }

    @Override
    public void onStateChanged(int rotation, int extra) {
        // Animates only while the view is on screen; a hidden view is set to the current
        // orientation later by showViewWithFps.
        if (null != timeLapseView
                && timeLapseView.isShown()) {
            ViewRotationUtils.animateRotation(timeLapseView, rotation);
        }
    }

    /**
     * Zero duration only shows the view, an active recording is stopped, no pending countdown
     * means recording starts at once, and otherwise the countdown is toggled.
     */
    public final void syncViewState() {
        if (0 == recordState) {
            showViewWithFps();

            return;
        }

        if (null == recordPresenter) {
            return;
        }

        if (recordPresenter.isRecording()) {
            stopRecord();

            return;
        }

        CountDownManager manager = host.getCountDownManager();
        if (null == manager
                || !manager.hasPendingDuration()) {
            hideView();
            resetView();

            return;
        }

        // Hidden before the branch: the running case shows it again and stops the countdown, and
        // the idle case keeps it hidden and starts the countdown.
        hideView();

        if (manager.isRunning()) {
            showViewWithFps();

            manager.stop();
        } else {
            hideView();

            manager.start(context);
        }
    }

    public final void hideView() {
        if (null != timeLapseView
                && timeLapseView.getVisibility() == View.VISIBLE) {
            timeLapseView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isConfigured() {
        // True when no recorder exists or it is idle, that is, while no recording is in progress.
        return null == recordPresenter || !recordPresenter.isRecording();
    }

    public final void cancelPending() {
        TrackingDlg dialog = host.getFaceDetector().getTrackChoiceView();
        if (null != dialog
                && dialog.isVisible()) {
            dialog.hide();
        }
    }

    public final void showViewWithFps() {
        if (null != timeLapseView) {
            if (timeLapseView.getVisibility() != View.VISIBLE) {
                timeLapseView.setVisibility(View.VISIBLE);
            }

            // Rotation is set without animation from the current orientation state, so a view
            // shown again is lined up at once.
            OrientationManager manager = OrientationManager.getInstance();
            ViewRotationUtils.setRotationInstant(timeLapseView, manager.getState());
        }
    }

    public final void resetView() {
        // Here reset means starting a new recording, and both syncViewState and
        // onCountDownFinished start recording through this method.
        startRecord();
    }

    @Override
    public void onSelectionInvalid() {
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // The tracking and fps broadcasts are acted on only while switching is true, but the
        // activity stop broadcast always stops recording.
        if (action.equals("Key_CameraActivity_View_TrackChoiceView_Show")) {
            if (switching) {
                hideView();
            }
        } else if (action.equals("Key_CameraActivity_View_TrackChoiceView_Hidden")) {
            if (switching) {
                // The view stays hidden when the tracking dialog closes during a recording or a
                // running countdown.
                if (null != recordPresenter && recordPresenter.isRecording()) {
                    return;
                }

                CountDownManager countDown = host.getCountDownManager();

                if (null != countDown
                        && countDown.hasPendingDuration()
                        && countDown.isRunning()) {
                    return;
                }

                showViewWithFps();
            }
        } else if (action.equals("Key_CameraActivity_FpsWillReset")) {
            if (switching) {
                // A missing fps extra gives 0, and that value is passed to the view unchanged.
                int customValue = intent.getIntExtra("ValueKey_Fps", 0);

                if (null != timeLapseView) {
                    timeLapseView.setFrameRate(customValue);
                }
            }
        } else if (action.equals("Key_CameraActivity_OnStop")) {
            stopRecord();
        }
    }

    @Override
    public void onSelectionConfirmed(int oldIdx, SliderItemData oldData, int newIdx, SliderItemData newData) {
        // Confirms within 1000 ms of the last accepted one are dropped; for example, 5000 then
        // 5600 gives 600, so the second is ignored, and lastTime changes only on accepted calls.
        long newTime = System.currentTimeMillis();
        if (newTime - lastTime < 1000) {
            return;
        }

        lastTime = newTime;

        if (null == timeLapseView) {
            return;
        }

        // The tag is cast to int and multiplied by 1000, so a tag of 10 makes recordState 10000,
        // the value onTick compares against.
        recordState = (int) newData.getTag() * 1000;
        speedMode = CameraSettings.getSpeedMode((Integer) oldData.getTag(), timeLapseView.getFrameRate());

        syncViewState();
    }

    @Override
    public void onDeviceData(int type, JXDeviceModel model, byte[] buffer, FrameInfo frameInfo) {

    }

    /**
     * This and each of the following boolean overrides return true unconditionally and read no
     * field.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }
}
