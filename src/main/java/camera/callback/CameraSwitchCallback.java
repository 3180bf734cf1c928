/*
 * Callback contract for switching between cameras. It reports the switch lifecycle (start, state
 * changes and updates, completion, result and camera id change), mostly with a JXCameraSwitchInfo.
 * It also forwards session configuration and preview-request building, and relays frame output as
 * GL textures, byte buffers, bitmaps, recording textures and raw RGBA bytes. Camera open and error
 * notices and the before and after preview size reset pair are part of it too. A backUp flag
 * travels with several state and session calls. isSwitchInProgress is the only query; every other
 * member returns nothing.
 */
package camera.callback;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;

import java.nio.ByteBuffer;

import capture.CaptureInfo;
import capture.FrameData;
import capture.PlaybackState;

/**
 * No member has a default body, so an implementer must write every one. That includes both
 * onSwitchStarted and onCameraSwitchStarted: the first takes a PlaybackState, the second a
 * CameraDevice and the switch info.
 */
public interface CameraSwitchCallback {

    /**
     * 切换开始
     */
    void onSwitchStarted(PlaybackState newState);

    /**
     * 切换状态变更
     */
    void onSwitchStateChanged(boolean backUp, PlaybackState newState, JXCameraSwitchInfo switchInfo);

    /**
     * 切换状态更新回调
     */
    void onSwitchStateUpdated(boolean backUp, PlaybackState newState);

    /**
     * 预览状态变更
     */
    void onPreviewStateChanged(PlaybackState newState, boolean backUp);

    /**
     * 切换完成
     */
    void onSwitchCompleted(JXCameraSwitchInfo switchInfo, PlaybackState newState);

    /** 预览请求构建回调 */
    void onPreviewRequestBuilt(CaptureRequest.Builder builder, int sessionId,
                               @Nullable PlaybackState state);

    /** Session配置完成回调 */
    void onSessionConfigured(@NonNull CameraCaptureSession session,
                             PlaybackState state,
                             boolean backUp);

    /** 帧数据准备完成回调 */
    void onFrameDataReady(FrameData frameData);

    /** 捕获结果回调 */
    void onCaptureResult(CaptureInfo certain);

    /** Surface纹理帧可用回调 */
    void onTextureFrame(int textureId, int width, int height, long timestampNs);

    /** Byte帧数据回调 */
    void onByteFrame(ByteBuffer buffer, int width, int height);

    /** 位图图像回调 */
    void onBitmapReady(Bitmap bitmap);

    /** 录制帧回调 */
    void onRecordFrame(int textureId, int width, int height, long timestampNs);

    /** 原生图像数据回调 */
    void onNativeImageBytes(byte[] rgba, int width, int height);


    /**
     * 切换信息更新
     */
    void onSwitchInfoUpdated(JXCameraSwitchInfo switchInfo);

    /** 有摄像头成功打开回调 */
    void onCameraSwitchOpened(CameraDevice cameraDevice,
                              CameraCharacteristics characteristics,
                              boolean isOpenFront, JXCameraSwitchInfo switchInfo);

    /** 切换开始回调 */
    void onCameraSwitchStarted(CameraDevice cameraDevice, JXCameraSwitchInfo switchInfo);

    /** 切换完成回调 */
    void onSwitchFinished(JXCameraSwitchInfo switchInfo);

    /** 切换结果回调 */
    void onSwitchResult(JXCameraSwitchInfo jxCameraSwitchInfo,boolean success);

    /** 摄像头标识切换回调 */
    void onCameraIdSwitched(String cameraId, JXCameraSwitchInfo switchInfo);

    /** 摄像头错误回调 */
    void onCameraError(CameraDevice cameraDevice, int error);

    /** 判断是否正在切换 */
    boolean isSwitchInProgress();

    /**
     * 预览尺寸即将重置回调
     */
    void onPreviewSizeWillReset(JXRenderWillResetParam param);

    /**
     * 预览尺寸重置完成回调
     */
    void onPreviewSizeReset(@NonNull JXRenderResetPreviewSizeParam param);

}
