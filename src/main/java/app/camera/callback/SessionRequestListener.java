/*
 * Callbacks raised while a camera capture session is built and its repeating preview request runs.
 * They fire before the session starts, when a new preview output texture is created, for each
 * frame and each delivery of image bytes, and for each capture that completes, fails or times out.
 * Two methods let the listener shape the request. One returns the flags used to build it, and the
 * other edits the builder before the preview request goes out. Both are keyed by the template type
 * and the target resolution.
 */
package app.camera.callback;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.capture.CameraStateFlags;
import camera.capture.CaptureResultState;
import camera.capture.SessionResolutionInfo;
import camera.capture.YuvFrame;

public interface SessionRequestListener {

    /**
     * 会话即将开始预览请求
     */
    void sessionRequest_sessionWillStartWithPreviewSize(SessionResolutionInfo rebuildSessionPreviewSize);

    /**
     * 当新的预览输出纹理创建时回调
     */
    void sessionRequest_createdNewPreviewOutputTexture(@NonNull SurfaceTexture newOutputTexture);

    /**
     * Delivers a still picture as a byte array together with its width and height.
     */
    void sessionRequest_onNativePictureImageByte_rgba(byte[] nativePictureBytes, int nativePictureBytesWidth, int nativePictureBytesHeight);
    void sessionRequest_onFrameAvailable(SurfaceTexture surfaceTexture);
    /**
     * Delivers one preview frame wrapped in a YuvFrame.
     */
    void sessionRequest_onFrameImageByte_n21(YuvFrame yuvFrame);

    /**
     * Asked for the tracking state at the point where the follow image reader surface could be
     * added to the builder.
     */
    boolean sessionRequest_getIsTrackingWhenWillAddFollowImageReaderSurfaceToBuilder();

    /**
     * May return null, so callers must handle a missing configuration.
     */
    @Nullable
    CameraStateFlags sessionRequest_getCreateBuilderConfigureWhenSessionOnConfigured(int mRepeatingRequestTemplateType, SessionResolutionInfo prepareToRequestResolution);

    void sessionRequest_willSendPreviewRequestWhenSessionOnConfigured(CaptureRequest.Builder mPreviewRequestBuilder, int mRepeatingRequestTemplateType, SessionResolutionInfo prepareToRequestResolution);


    // open session请求配置完成, 第一次预览成功后回调
    void sessionRequest_repeatingRequest_firstCaptureCompleteSessionOnConfigured(@NonNull CameraCaptureSession session, SessionResolutionInfo repeatingRequestWillStartTargetResolution, boolean isFirstConfiguredOfNewSession);

    // 重复请求回调
    void sessionRequest_repeatingRequest_onCaptureCompleted(@NonNull CameraCaptureSession session, CaptureResultState captureState);
    /**
     * Reports a failed capture with the request, the failure, the target resolution and a flag for
     * the first configuration of a new session. The next method reports failures without that
     * resolution context.
     */
    void sessionRequest_repeatingRequest_sessionStartCaptureFailTimeOut(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure, SessionResolutionInfo repeatingRequestTimeOutTargetResolution, boolean isFirstConfiguredOfNewSession);
    void sessionRequest_repeatingRequest_onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure);
}
