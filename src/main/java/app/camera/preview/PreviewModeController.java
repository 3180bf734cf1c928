/*
 * Runs a video camera module with two preview modes and flips between them each time a hold
 * gesture ends. In MODE_DEFAULT the render output and the recorded video are cropped to a central
 * band. The band length is the frame width divided by 2.8, truncated and rounded up to even. In
 * MODE_PREVIEW the sizes still change but the cropping coordinates are not installed. A debounced
 * click stops a running recording or, when idle, clears any pending tracker gesture and starts
 * one. Whether an opposite-facing camera exists decides capture quality and whether bottom-bar
 * mode 32 is enabled.
 */
package app.camera.preview;

import android.content.Intent;

import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.JXCameraTopView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import app.buffer.LogUtils;

import app.movie.MovieContainerView;

import camera.callback.CameraStateCallback;

import camera.callback.RecorderCallback;

import resolution.CameraFrameParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreviewModeController extends VideoModuleBase implements RecorderCallback {
    public static final String TAG;

    static {
        TAG = "a";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }

    /**
     * 非电影预览模式
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * 电影预览模式
     */
    public static final int MODE_PREVIEW = 1;

    /**
     * 电影预览辅助类
     */
    public MovieContainerView helper;

    /**
     * 预览模式，默认非电影预览模式{@link PreviewModeController#MODE_DEFAULT}
     */
    public int previewMode = MODE_DEFAULT;

    /**
     * Creates the MovieContainerView only once, so a rebind keeps the same helper. onSurfaceReady
     * dereferences helper, so this must run first.
     */
    @Override
    public void bindRecordPresenter() {
        super.bindRecordPresenter();
        moduleType = 2;
        if (helper == null) {
            helper = new MovieContainerView(context, this);
        }
    }

    /**
     * The band length is measured along the texture height and stored as a fraction of it. For a
     * 1920x1080 texture, 685 becomes 686, finalCropRatio = 686/1080 ≈ 0.635 and offsetRatio =
     * 394/2/1080 ≈ 0.182.
     */
    @Override
    public void onPreviewSizeWillReset(JXRenderWillResetParam jxRenderWillResetParam) {
        float standardTextureWidth = jxRenderWillResetParam.filterAndOutputFilterWidth;
        float standardTextureHeight = jxRenderWillResetParam.filterAndOutputFilterHeight;

        // 计算最终要裁剪的区域宽度
        int finalCropWidth = (int) (standardTextureWidth / 2.8f);
        // The same truncate-then-make-even rule is used in onRecordParamsReady.
        if (finalCropWidth % 2 != 0) {
            finalCropWidth = finalCropWidth + 1;
        }

        float finalCropRatio = (float) (finalCropWidth * 1.0f / standardTextureHeight);
        float offsetRatio = (standardTextureHeight - finalCropWidth) / 2.0f / standardTextureHeight;

        // 输出视频处理
        float[] outputTextureBuffer = new float[]{
                1.0f, 1.0f - offsetRatio,
                1.0f, offsetRatio,
                0.0f, 1.0f - offsetRatio,
                0.0f, offsetRatio,
        };
        // The buffer's t coordinates run from offsetRatio to 1 - offsetRatio, so only the middle
        // band is sampled. With the numbers above, the output width becomes about 1219 and
        // surfaceTextureX 350.
        jxRenderWillResetParam.filterAndOutputFilterWidth = (int) (standardTextureWidth * finalCropRatio);
        jxRenderWillResetParam.surfaceTextureX = (int) (standardTextureWidth * offsetRatio);
        // The width and X offset written above change in both modes; only the coordinates depend
        // on the mode.
        if (previewMode == MODE_DEFAULT) {
            jxRenderWillResetParam.displayTextureBuffer = outputTextureBuffer;
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public void onOrientationStateChanged(int originalOrientation, int orientation) {

    }

    /**
     * A click is accepted only if at least 1000 ms have passed since the last accepted one, and
     * the timestamp advances only then. Taps every 500 ms therefore get one through per second.
     */
    @Override
    public void onClickDebounced() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        if (isRecording()) {
            startTracking();
        } else {
            cancelGestureTracking();
        }
    }

    /**
     * Every capability query from here through isExposureEnabled returns true whatever the camera
     * or recording state.
     */
    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isUsingNativeRecord() {
        return true;
    }

    @Override
    public boolean isUpsideDown() {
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
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isRecordEnabled() {
        return true;
    }

    @Override
    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    @Override
    public int getCaptureQuality() {
        return hasOppositeCamera() ? 99 : 67;
    }

    public final void cancelGestureTracking() {
        host.getCameraManager().getHandleTrackerManager().unPendingHandleGesture();
        startRecordWithRetry();
    }

    public final void startTracking() {
        stopRecordIfRunning();
    }

    /**
     * previewMode is stored before requestRenderReset, so the reset runs with the new mode in
     * place. The top view may move only in MODE_PREVIEW.
     */
    public final void togglePreviewMode() {
        LogUtils.debug(TAG, "切换电影预览模式");
        JXCameraTopView topView = host.getCameraPage().getTopView();
        int mode = previewMode == MODE_DEFAULT ? MODE_PREVIEW : MODE_DEFAULT;
        topView.setMoveEnabled(mode == MODE_PREVIEW);
        previewMode = mode;
        requestRenderReset();
    }

    /**
     * Replaces any earlier content views with the helper's view group, then refreshes the bottom
     * bar.
     */
    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();
        removeContentViews();
        addContentView(helper.getViewGroup());
        updateBottomView();
    }

    @Override
    public void resetRecordState() {
        clearAllState();
    }

    /**
     * The crop here comes from the current resolution config's frame size rather than the render
     * parameters, and it becomes the recorded video height.
     */
    @Override
    public void onRecordParamsReady(RecordParams recordParams) {
        CameraFrameParams cameraFrameParams = cameraManager.getResolutionAndFrameManager().getCurrentConfig().frameParams;
        float standardTextureWidth = cameraFrameParams.width;
        float standardTextureHeight = cameraFrameParams.height;
        // 计算最终要裁剪的区域宽度
        float finalCropWidth = (int) (standardTextureWidth / 2.8f);
        // The crop is truncated first and an odd value is bumped by 1, matching the preview. For
        // 1920 the value ≈ 685.7 truncates to 685 and becomes 686, and videoHeight is 686.
        if (finalCropWidth % 2 != 0) {
            finalCropWidth = finalCropWidth + 1;
        }

        float offsetRatio = (standardTextureHeight - finalCropWidth) / 2.0f / standardTextureHeight;

        // 输出视频处理
        float[] transform = new float[]{
                0.0f, 1.0f - offsetRatio,
                1.0f, 1.0f - offsetRatio,
                0.0f, offsetRatio,
                1.0f, offsetRatio,
        };
        // The vertex order starts at s = 0, unlike the preview buffer. With a 1080 height the
        // transform samples t from about 0.182 to 0.818, and it is set only in MODE_DEFAULT.
        recordParams.videoHeight = (int) finalCropWidth;
        if (previewMode == MODE_DEFAULT) {
            recordParams.transformMatrix = transform;
        }
    }

    /**
     * Becomes false only while a record presenter exists and is recording.
     */
    @Override
    public boolean isStabilized() {
        return recordPresenter == null || !recordPresenter.isRecording();
    }

    /**
     * isEnabled is evaluated on each query, so it turns false for as long as a recording runs, not
     * just at hold start.
     */
    @Override
    public void onHoldStart() {
        setStateCallback(new CameraStateCallback() {
            @Override
            public boolean isEnabled() {
                return !isRecording();
            }
        });
    }

    @Override
    public void onRecordFinishedHook() {
        cameraManager.getHandleTrackerManager().unPendingHandleGesture();
    }

    @Override
    public void onHoldEnd() {
        togglePreviewMode();
    }

    /**
     * 更新底部相机Mode模式
     */
    public final void updateBottomView() {
        JXCameraBottomView bottomView = host.getCameraPage().getBottomView();
        if (hasOppositeCamera()) {
            bottomView.enableMode(32, 0);
        } else {
            bottomView.disableMode(32, 0);
        }
    }

    /**
     * Only the activity-stop action is handled, by cancelling the recording; other actions are
     * ignored. A null action throws NullPointerException from the String switch.
     */
    @Override
    public void onAction(String anction, Intent data) {
        switch (anction) {
            case "Key_CameraActivity_OnStop":
                cancelRecord();
                break;
        }
    }

    /**
     * Facing code 111 maps to 222 and any other value maps to 111. The result is true only if the
     * valid camera manager returns a camera for that code.
     */
    public final boolean hasOppositeCamera() {
        int currentFacing = cameraManager.cameraFacing_getCurrentCameraFacing();
        int oppositeFacing = currentFacing == 111 ? 222
                : 111;
        return cameraManager.getValidCameraManager().getCamera(oppositeFacing) != null;
    }
}
