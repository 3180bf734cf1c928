/*
 * Configures a video module whose camera-control checks answer by recording state and whose extra
 * view comes from a SlowMotionModule. bindRecordPresenter must run before attachPreviewView,
 * because attachPreviewView adds the presenter's view group and the presenter only exists after
 * binding. toggleRecording starts or stops recording according to isVideoRecording.
 */
package app.recording;

import android.content.Intent;

import app.ui.slowmotion.SlowMotionModule;

import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.medialibrary.recorder.params.RecordParams;

public class RecordingPage extends VideoModuleBase {
    public SlowMotionModule cameraPresenter;


    @Override
    public void bindRecordPresenter(){
        super.bindRecordPresenter();
        cameraPresenter = new SlowMotionModule(context, this);
    }

    @Override
    public boolean isTorchOn() {
        // This and the other checks using isVideoRecording return true only while not recording.
        return !isVideoRecording();
    }

    @Override
    public boolean isFlashAvailable() {
        return !isVideoRecording();
    }

    @Override
    public boolean isFocusLocked() {
        return !isVideoRecording();
    }

    @Override
    public void attachPreviewView(){
        super.attachPreviewView();
        addModuleView(cameraPresenter.getViewGroup());
    }

    @Override
    public boolean isWhiteBalanceAuto(){
        return !isVideoRecording();
    }

    /**
     * Only the activity-stop key is handled, by calling cancelRecord; every other action is
     * ignored.
     */
    @Override
    public void onAction(String action, Intent intent) {
        if(action.equals("Key_CameraActivity_OnStop")){
            cancelRecord();
        }
    }

    @Override
    public void onPreviewReady(){
        super.onPreviewReady();
    }

    /**
     * Fixed answers: mirroring is off, and the upside-down, stabilized, locked, overlay and grant
     * checks return true.
     */
    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isStabilized() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isGrantTask() {
        return true;
    }

    @Override
    public void onHoldStart() {
        updateHoldState(null);
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    @Override
    public void onOrientationStateChanged(int orientation, int angle) {
    }

    /**
     * Overwrites three fields on the parameters passed in; all other fields keep what the caller
     * set.
     */
    @Override
    public void onRecordParamsReady(RecordParams params) {
        params.useFastStart = false; // 是否启用 FastStart
        params.speedMode = null;
        params.videoRotation = 30;
    }

    @Override
    public void resetRecordState() {
        clearAllState();
    }

    /**
     * Fixed true, independent of isVideoRecording.
     */
    @Override
    public boolean isRecording(){
        return true;
    }

    @Override
    public void toggleRecording(){
        // The choice follows isVideoRecording, not isRecording.
        if(isVideoRecording()){
            stopRecordIfRunning();
        }else {
            startRecordWithRetry();
        }
    }

    @Override
    public boolean isGridVisible() {
        return !isVideoRecording();
    }

}
