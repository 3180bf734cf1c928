/*
 * Camera module that shows a letterboxed preview band and records video cropped to that band,
 * driven by gestures. onModuleStart builds the preview page if it does not exist yet, and
 * syncCameraState reads that page to install the preview view, so it must run after onModuleStart.
 * The rendering and recorder callbacks both derive an even band height from the frame width
 * divided by 2.8. While previewMode is MODE_OFF, both also install texture coordinates that cut
 * that band out of the frame. Gesture start starts or stops recording, gesture end flips
 * previewMode and resets the preview size, and camera errors are handled at most once per second.
 */
package app.camera2;

import android.content.Intent;
import android.view.View;

import app.camera.callback.OptionalCallback;
import app.camera.callback.RecorderListener;
import app.camera.pages.MoviePage;
import app.gl.Logger;

import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.JXCameraTopView;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import download.model.CameraRfModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 摄影组件
 */
public class CameraModule extends VideoModuleBase implements RecorderListener {
    public static final String TAG = CameraModule.class.getSimpleName();

    /**
     * Created in onModuleStart only when null, so one page is reused across restarts;
     * syncCameraState dereferences it.
     */
    public MoviePage previewView;

    /**
     * In MODE_OFF the preview and recorder callbacks install the cropping texture coordinates; in
     * MODE_ON they leave the supplied ones. Only toggleFilterPreview flips it.
     */
    public int previewMode = MODE_OFF; // 切换预览大小

    @Override
    public void onModuleStart() {
        super.onModuleStart();
        requestedCameraType = 2;

        if (previewView == null) {
            previewView = new MoviePage(context, this);
        }
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();
        super.resetBeautyAndFilter();

        View outerView = previewView.createView();
        super.setPreviewView(outerView);

        // Runs on every sync, so the switch-camera control follows whether the opposite facing
        // exists.
        updateBottomView();
    }

    @Override
    public void onStop() {
        super.clearAllState();
    }

    // =========================================================
    // =================== Camera Event Triggers ===============
    // =========================================================

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;

    @Override
    public void onCameraError() {
        long now = System.currentTimeMillis();
        // Errors arriving within 1000 ms of the last handled one are dropped; lastTime is updated
        // only when an error is acted on.
        if (now - lastTime < 1000) { // ms
            return;
        }
        lastTime = now;

        // While recording, an error only stops recording; otherwise the pending gesture is cleared
        // and recording starts.
        if (isVideoRecording()) {
            handleSwitchCamera();
        } else {
            handleGestureReset();
        }
    }

    // =================== Rendering =================

    @Override
    public void onWillResetPreviewSize(JXRenderWillResetParam param) {
        float width = param.filterAndOutputFilterWidth;
        float height = param.filterAndOutputFilterHeight;

        // Example: a 1920x1080 frame gives 1920 / 2.8 = 685.7, truncated to 685, and the odd value
        // is bumped to 686.
        final float shortSide = width / 2.8f;
        float shortSideInt = ((int) shortSide);
        if (shortSideInt % 2 != 0) {
            shortSideInt += 1;
        }

        // 紧缩边（caulk edge）
        float heightProportion = shortSideInt * 1.0f / height; // 缩放比例
        // Continuing the example: heightProportion = 686 / 1080 ≈ 0.635, and caulkWidth = (1080 -
        // 686) / 2 / 1080 ≈ 0.182 is the fraction trimmed from the top and from the bottom.
        float caulkWidth = (height - shortSideInt) / 2 / height; // 填充区域占比

        // Keeps the full 0..1 horizontal range and only the vertical range from caulkWidth to 1 -
        // caulkWidth, the centred band.
        float[] originalFloatBuffer = {
                1.0f, 1.0f - caulkWidth,
                1.0f, caulkWidth,
                0f, 1.0f - caulkWidth,
                0f, caulkWidth
        };

        // With the example values: newWidth = (int)(0.635 * 1920) = 1219 and surfaceX =
        // (int)(0.182 * 1920) = 350.
        int newWidth = (int) (heightProportion * width);
        int surfaceX = (int) (caulkWidth * width);

        param.filterAndOutputFilterWidth = newWidth;
        param.surfaceTextureX = surfaceX;
        // Width and x offset change in both modes; only the texture buffer depends on MODE_OFF.
        if (previewMode == MODE_OFF) {
            param.displayTextureBuffer = originalFloatBuffer;
        }
    }

    @Override
    public void prepareModule() {
        super.prepareModule();
        // Enabled only after the base preparation has run.
        sessionState.enabled = true;
    }

    // =================== Recorder ===================

    @Override
    public void onRecordParamsReady(RecorderParams params) {
        // Sizes the band from the selected output resolution rather than from the preview
        // dimensions.
        CameraRfModel modelInfo = cameraManager.getResolutionAndFrameManager().getCurrentModel().currentModel;
        float outputWidth = modelInfo.width;
        float outputHeight = modelInfo.height;

        // The cast truncates before the value is stored as a float, so a 1920-wide output gives
        // 685, then 686 after the even bump.
        float shortSide = (int) (outputWidth / 2.8f);
        if (shortSide % 2 != 0) {
            shortSide += 1;
        }

        // 紧缩边（caulk edge）
        // 填充区域占整个输出帧高度的比例
        float caulkWidth = (outputHeight - shortSide) / 2 / outputHeight;

        // Same vertical band as the preview, with the four vertices in a different order.
        float[] textureBuffer = {
                0f, 1.0f - caulkWidth,
                1.0f, 1.0f - caulkWidth,
                0f, caulkWidth,
                1.0f, caulkWidth
        };

        // The recorded height is the band height in either mode; only the transform depends on
        // previewMode.
        params.height = (int) shortSide;
        if (previewMode == MODE_OFF) {
            params.transformMatrix = textureBuffer;
        }
    }

    @Override
    public void onRecordSaved() {
        // Clears the tracker's pending gesture once a recording has been saved.
        cameraManager.getHandleTrackerManager().unPendingHandleGesture();
    }

    // =================== Views Event Callback ===============

    @Override
    public void onGestureStart() {
        // The callback reports enabled only while no recording is running.
        startOrStopRecording(new OptionalCallback() {
            @Override
            public boolean isEnabled() {
                return !isVideoRecording();
            }
        });
    }

    @Override
    public void onGestureEnd() {
        toggleFilterPreview();
    }

    public final void updateBottomView() {
        JXCameraBottomView bottomView = host.getCameraLayout().getCameraBottomView();
        // Shows the control when the opposite facing exists and hides it otherwise.
        if (hasOtherCamera()) {
            bottomView.showViews(32, 0);
        } else {
            bottomView.hideViews(32, 0);
        }
    }

    // =============================================================
    // =========================== Logic ===========================
    // =============================================================

    /**
     * 判断是否支持切换摄像头
     */
    public final boolean hasOtherCamera() {
        int currentFacing = cameraManager.cameraFacing_getCurrentCameraFacing();
        // 111 maps to 222 and any other value maps to 111; a non-null camera at the resulting
        // index means switching is possible.
        int targetFacing = currentFacing == 111 ? 222 : 111;
        return cameraManager.getValidCameraManager().getCameraByIndex(targetFacing) != null;
    }

    public final void handleGestureReset() {
        // Clears the pending gesture first, then starts recording.
        host.getCameraManager().getHandleTrackerManager().unPendingHandleGesture();
        startRecord();
    }

    public final void handleSwitchCamera() {
        stopRecording();
    }

    public final void toggleFilterPreview() {
        Logger.d(TAG, "切换电影预览模式");
        JXCameraTopView binding = host.getCameraLayout().getCameraTopView();
        // Flips between the two modes; the top view allows moving only in MODE_ON.
        int newMode = previewMode == MODE_OFF ? MODE_ON : MODE_OFF;
        binding.setMoveEnabled(newMode != MODE_OFF);
        previewMode = newMode;

        // previewMode is assigned before this call; onWillResetPreviewSize reads it to decide
        // whether to install the cropped texture buffer.
        resetPreviewSize();
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // action must be non-null; only this action stops recording, and any other action is
        // ignored.
        if (action.equals("Key_CameraActivity_OnStop")) {
            stopRecord();
        }
    }

    @Override
    public boolean isConfigured() {
        // True when there is no presenter yet or it is not recording.
        return recordPresenter == null || !recordPresenter.isRecording();
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    /**
     * This check and the similar ones below return true without consulting any state.
     */
    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public boolean shouldResetBottomView() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public void onStateChanged(int uiRotation, int sensorRotation) {
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public int getDefaultRecordType() {
        // Returns 99 when a second facing exists, 67 otherwise.
        return hasOtherCamera() ? 99 : 67;
    }

    /**
     * SOURCE retention keeps this marker out of the runtime, so reflection cannot find it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }
}
