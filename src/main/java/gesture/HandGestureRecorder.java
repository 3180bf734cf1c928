/*
 * A camera video module that starts and stops recording from hand-tracking results and other
 * toggles. When the tracker reports hand state 2, it stops an ongoing recording; otherwise it
 * starts a countdown of 3 if none is running and calls startOrStopRecording through
 * onGestureStart. The tracker's pending-gesture flag is released at once in onStop and when that
 * call finishes, and after a delay once a recording is paused (1000 ms) or saved (1500 ms). The
 * VideoPage presenter is created on the first start, supplies the preview view, and shows captured
 * bitmaps on the main thread.
 */
package gesture;

import android.content.Intent;
import android.graphics.Bitmap;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import app.camera.callback.OptionalCallback;
import app.camera.callback.RecorderListener;
import app.camera.pages.VideoPage;
import app.camera.ui.CameraLayoutController;
import app.device.CountDownManager;
import app.util.ThreadUtils;

/**
 * Video module whose recording is started and stopped by hand gestures.
 */
public class HandGestureRecorder extends VideoModuleBase implements RecorderListener {

    public static final int DEFAULT_MODE = 3;

    public static final String LOG_TAG = HandGestureRecorder.class.getSimpleName();

    /**
     * Null until the first onModuleStart. onBitmapCaptured also dereferences it, so frames must
     * not arrive before the module has started.
     */
    public VideoPage presenter;

    @Override
    public void onModuleStart() {
        super.onModuleStart();
        // The presenter is built once and reused on later starts. syncCameraState reads it, so
        // that call must come after onModuleStart.
        if (presenter == null) {
            presenter = new VideoPage(context, this);
        }
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();
        setPreviewView(presenter.getPreviewView());
    }

    @Override
    public void onStop() {
        // Clears state first, then releases the pending gesture at once rather than after a delay.
        clearAllState();
        trackingManager.getHandleTrackerManager().unPendingHandleGesture();
    }

    @Override
    public void onRecordPaused(String str, RecorderParams recorderParams) {
        super.onRecordPaused(str, recorderParams);
        unpendHandleGestureDelayed(1000);
    }

    // Releases a pending hand gesture after the given delay in milliseconds.
    public final void unpendHandleGestureDelayed(int duration) {
        final JXHandleTrackerManager trackerManager = this.trackingManager.getHandleTrackerManager();
        // The flag is checked only now. The runnable releases the gesture without checking again,
        // so a gesture pended again within the delay is released as well.
        if (trackerManager.getIsPendingHandleGesture()) {
            ThreadUtils.runOnMainThreadDelayed(duration, new Runnable() {
                @Override
                public void run() {
                    trackerManager.unPendingHandleGesture();
                }
            });
        }
    }


    @Override
    public boolean isSessionActive() {
        // This and the next three status checks are true only while no recording has started; most
        // other checks return fixed values.
        return !isRecordStarted();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return !isRecordStarted();
    }

    @Override
    public boolean isExposureLocked() {
        return !isRecordStarted();
    }

    @Override
    public boolean isIdle() {
        return !isRecordStarted();
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public int getFrameRate() {
        return 30;
    }

    @Override
    public void onStateChanged(int w, int h) {

    }

    @Override
    public void onCancel() {
        // Resets the recording layout and redraws it without touching the recorder.
        CameraLayoutController layoutController = componentProvider.getLayoutController();
        layoutController.prepareForRecord();
        layoutController.refreshViews();
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // Calls equals on action, so action must be non-null.
        if (action.equals("Key_CameraActivity_OnStop")) {
            stopRecord();
            return;
        }
    }

    @Override
    public boolean shouldResetBottomView() {
        return true;
    }

    @Override
    public void onCameraError() {
        // Ignore toggles that come within one second of the previous one.
        long current = System.currentTimeMillis();
        // lastToggleTime moves only on accepted toggles. For example, toggles at 0, 600 and 1200
        // ms give 600 − 0 < 1000, so the second is ignored, and 1200 − 0 ≥ 1000, so the third
        // toggles.
        if (current - lastToggleTime < 1000) {
            return;
        }
        lastToggleTime = current;
        if (isRecordStarted()) {
            stopRecordingFlow();
        } else {
            startRecordingFlow();
        }
    }

    @Override
    public void onAngleChanged(int i) {

    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public void onBitmapCaptured(final Bitmap bitmap) {
        // The bitmap is handed to the presenter on the main thread, whatever thread delivered it.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                presenter.setPreviewBitmap(bitmap);
            }
        });
    }

    @Override
    public void onWillResetPreviewSize(JXRenderWillResetParam resetParam) {

    }

    @Override
    public void onGestureStart() {
        // The layout is prepared before the request, so the views are already in record mode when
        // recording begins.
        CameraLayoutController layoutController = componentProvider.getLayoutController();
        layoutController.prepareForRecord();
        layoutController.refreshViews();
        startOrStopRecording(new OptionalCallback() {
            @Override
            public boolean isAllowed() {
                // The request is allowed only while no recording has started.
                return !isRecordStarted();
            }

            @Override
            public void onFinished() {
                // Releases the gesture immediately once the request finishes.
                componentProvider.getTrackingManager().getHandleTrackerManager().unPendingHandleGesture();
            }
        });
    }

    @Override
    public void onRecordParamsReady(RecorderParams recorderParams) {
        // Tags the recording as started by a gesture.
        recorderParams.gestureTriggered = true;
    }

    @Override
    public void onRecordSaved() {
        unpendHandleGestureDelayed(1500);
    }

    @Override
    public void handleTracker_handTrackSuccess(int handState, boolean landscape) {
        // Only hand state 2 toggles recording.
        if (handState != 2) {
            return;
        }
        CountDownManager countDownManager = componentProvider.getCountDownManager();
        // An active recording stops straight away, without a countdown.
        if (isRecordStarted()) {
            stopRecordingFlow();
        } else {
            // An already running countdown is not restarted, but onGestureStart runs in both
            // cases.
            if(!countDownManager.isCountingDown()){
                countDownManager.startCountDown(3);
            }
            onGestureStart();
        }
    }

    public final void startRecordingFlow() {
        startRecord();
    }

    public final void stopRecordingFlow() {
        stopRecording();
    }
}
