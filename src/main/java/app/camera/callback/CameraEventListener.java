package app.camera.callback;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.capture.CameraStateFlags;
import camera.capture.CaptureResultState;
import camera.capture.SessionResolutionInfo;

import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;

import java.nio.ByteBuffer;

/**
 * 摄像机事件监听器
 * 统一的相机相关事件回调
 */
public interface CameraEventListener {

    /**
     * 相机已打开
     */
    void onCameraOpened(CameraDevice camera, CameraCharacteristics characteristics, boolean isFront,
                        JXCameraSwitchInfo switchInfo);

    /**
     * 相机已断开
     */
    void onCameraDisconnected(CameraDevice camera, JXCameraSwitchInfo switchInfo);

    /**
     * 相机错误
     */
    void onCameraError(CameraDevice camera, int error);

    // ========== 相机切换相关 ==========

    /**
     * 相机切换开始
     */
    void onCameraSwitchStarted(JXCameraSwitchInfo switchInfo, boolean keepFlashing);

    /**
     * 相机切换完成
     */
    void onSwitchCompleted(boolean skipRepeat, SessionResolutionInfo sessionInfo,
                           JXCameraSwitchInfo switchInfo);

    /**
     * 相机切换结束
     */
    void onSwitchFinished(JXCameraSwitchInfo switchInfo);

    /**
     * 选择了相机ID
     */
    void onCameraIdSelected(String cameraId, JXCameraSwitchInfo switchInfo);

    // ========== Session相关 ==========

    /**
     * 状态更新
     */
    void onStateUpdated(SessionResolutionInfo sessionInfo);

    /**
     * 会话已配置
     */
    void onSessionConfigured(@NonNull CameraCaptureSession session,
                             SessionResolutionInfo sessionInfo, boolean isFront);

    /**
     * 会话准备就绪
     */
    void onSessionReady(SessionResolutionInfo sessionInfo, boolean isFront);

    /**
     * 开关信息变化
     */
    void onSwitchInfoChanged(JXCameraSwitchInfo switchInfo);

    // ========== 预览相关 ==========

    /**
     * 预览尺寸重置
     */
    void onPreviewSizeReset(@NonNull JXRenderResetPreviewSizeParam param);

    /**
     * 即将重置预览尺寸
     */
    void onWillResetPreviewSize(JXRenderWillResetParam param);

    /**
     * 预览状态改变
     */
    void onPreviewStateChanged(boolean started, SessionResolutionInfo sessionInfo);

    // ========== 捕获相关 ==========

    /**
     * 图片字节数据已接收
     */
    void onPictureBytesReceived(byte[] data, int width, int height);

    /**
     * 图像缓冲
     */
    void onImageBuffer(ByteBuffer imageBuffer, int width, int height);

    /**
     * 创建捕获配置
     */
    @Nullable
    CameraStateFlags createCaptureConfig(int template,
                                          SessionResolutionInfo sessionInfo);

    /**
     * 配置预览请求
     */
    void onConfigurePreviewRequest(CaptureRequest.Builder builder, int template,
                                   SessionResolutionInfo sessionInfo);

    /**
     * 捕获结果
     */
    void onCaptureResult(CaptureResultState state);

    // ========== 纹理相关 ==========

    /**
     * 位图已捕获
     */
    void onBitmapCaptured(Bitmap bitmap);

    /**
     * 纹理帧可用
     */
    void onTextureFrameAvailable(int textureId, int stride, int rotation, long timestamp);

    /**
     * 录制帧可用
     */
    void onRecordFrameAvailable(int textureId, int stride, int rotation, long timestamp);
}
