/*
 * Callback contract for a camera2 capture session. It asks whether an image-reader surface may be
 * added to a request builder, and lets the receiver adjust the preview CaptureRequest.Builder
 * before it is sent. It then reports session events: the first completed repeating capture, each
 * completed or failed capture, and a start-capture timeout. It also reports a new preview
 * SurfaceTexture and its frames, NV21-named frame data and RGBA picture bytes. All eleven members
 * are abstract, so an implementer must supply each one.
 */
package camera.callback;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import capture.CaptureInfo;
import capture.FrameData;
import capture.PlaybackState;

public interface CameraSessionCallback {

    boolean sessionRequest_getIsCanAddWhenWillAddFollowImageReaderSurfaceToBuilder();

    void sessionRequest_onFrameImageByte_n21(FrameData frameData);

    void sessionRequest_willSendPreviewRequestWhenSessionOnConfigured(CaptureRequest.Builder builder, int templateType, @Nullable PlaybackState playbackState);

    void sessionRequest_repeatingRequest_firstCaptureCompleteSessionOnConfigured(@NonNull CameraCaptureSession session, PlaybackState playbackState, boolean isComplete);

    void sessionRequest_createdNewPreviewOutputTexture(@NonNull SurfaceTexture surfaceTexture);

    void sessionRequest_onFrameAvailable(SurfaceTexture surfaceTexture);

    void sessionRequest_repeatingRequest_onCaptureCompleted(@NonNull CameraCaptureSession session, CaptureInfo captureInfo);

    void sessionRequest_repeatingRequest_onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure);

    /**
     * Unlike onCaptureFailed, this also gets the PlaybackState and an isReady flag along with the
     * session, request and failure.
     */
    void sessionRequest_repeatingRequest_sessionStartCaptureFailTimeOut(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure, PlaybackState playbackState,boolean isReady);

    void sessionRequest_sessionWillStartWithPreviewSize(PlaybackState playbackState);

    void sessionRequest_onNativePictureImageByte_rgba(byte[] pixels, int width, int height);
}
