/*
 * Read-only boolean queries about the camera session's current state, such as activity, recording,
 * switching, capture, preview, flash, lens facing, tracking, configuration, closure, exposure lock
 * and readiness. All twelve methods are abstract, so an implementer supplies every answer.
 */
package app.camera.callback;

public interface CameraSessionState {
    /**
     * 检查是否激活
     */
    boolean isSessionActive();

    /**
     * 检查是否正在录制
     */
    boolean isRecording();

    /**
     * 检查是否正在切换
     */
    boolean isSwitching();

    /**
     * 检查是否可以捕获
     */
    boolean isCaptureEnabled();

    /**
     * 检查是否正在预览
     */
    boolean isPreviewing();

    /**
     * 检查闪光灯是否打开
     */
    boolean isFlashOn();

    /**
     * 检查是否正在使用前置相机
     */
    boolean isFrontCamera();

    /**
     * 检查人脸跟踪是否激活
     */
    boolean isTracking();

    /**
     * 检查是否已配置
     */
    boolean isConfigured();

    /**
     * 检查是否已关闭
     */
    boolean isClosed();

    /**
     * 检查曝光是否锁定
     */
    boolean isExposureLocked();

    /**
     * 检查是否准备就绪
     */
    boolean isReady();
}
