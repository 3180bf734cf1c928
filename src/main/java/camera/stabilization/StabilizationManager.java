/*
 * Reads and switches video stabilization for a camera session. Support comes from the session's
 * capabilities, and the current state comes from the capture-request builder the session hands out
 * under TAG. The setter writes the on/off modes into that builder and then asks the session to
 * apply the request. Queries give false if the session is missing or not opened, and setting does
 * nothing unless the session is running.
 */
package camera.stabilization;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import app.buffer.LogUtils;

import camera2.CameraSession;

import session.CameraCapabilities;

import session.SessionMessage;

import manager.BaseManager;

/***
 *          视频防抖管理器
 *          用来管理视频防抖
 */
public class StabilizationManager extends BaseManager {
    /**
     * Serves both as the log tag and as the key passed to getSessionMessage, so changing it
     * changes which builder this manager gets.
     */
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "防抖管理器 - ";

    /**
     * Holds no state of its own; getSession and the characteristics field come from BaseManager.
     */
    public StabilizationManager(CameraSession session) {
        super(session);
    }

    /**
     * Only stores the characteristics in the inherited field; the support checks below read
     * session capabilities instead.
     */
    @Override
    public void setCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * 基础状态查询
     * 当前拍摄画面的防抖状态
     */
    // -----------------------------【 当前拍摄画面的防抖状态 】
    // 检查是否启用了防抖
    public boolean isStabilizationEnabled() {
        CameraSession manager = getSession();
        if (manager == null) return false;
        // 仅在 isOpened() 为 true 时读取当前请求
        if (!manager.isOpened()) return false;
        // The builder holds the request settings to be sent, so this reports what is requested,
        // not what the camera reports in results.
        SessionMessage sessionBuilderWrapper = manager.getSessionMessage(TAG);
        if (sessionBuilderWrapper == null) return false;
        CaptureRequest.Builder builder = sessionBuilderWrapper.builder;
        if (builder == null) return false;
        // 检查光学防抖
        Integer opticalStabilization = builder.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE);
        // Either mode set to ON is enough for true; a missing key counts as off.
        if (opticalStabilization != null && opticalStabilization == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
            return true;
        }
        // 检查视频防抖
        Integer videoStabilization = builder.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE);
        if (videoStabilization != null && videoStabilization == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
            return true;
        }
        return false;
    }

    // ---------------------【 是否支持防抖 】
    // 检查是否支持防抖
    public boolean isStabilizationSupported() {
        // True if either kind is supported. Both checks give false while the session is closed.
        if (supportsOpticalStabilization()||supportsVideoStabilization()) {
            return true;
        } else {
            return false;
        }
    }

    // --------------------【当前设备是否支持光学防抖】
    public boolean supportsOpticalStabilization() {
        CameraSession session=getSession();
        if (session==null){
            return false;
        }
        // session没有打开成功
        if (!session.isOpened()){
            return false;
        }
        // 获取设备能力
        CameraCapabilities characteristics = session.getCapabilities();
        if (characteristics == null) return false;
        return characteristics.opticalStabilization;
    }

    // --------------------【当前设备是否支持视频防抖】
    public boolean supportsVideoStabilization() {
        CameraSession session=getSession();
        if (session==null){
            return false;
        }
        // session没有打开成功
        if (!session.isOpened()){
            return false;
        }
        // 获取设备能力
        CameraCapabilities characteristics = session.getCapabilities();
        if (characteristics == null) return false;
        return characteristics.videoStabilization;
    }


// 设置视频防抖
    public void setVideoStabilization(boolean enabled) {
        CameraSession cameraSession = getSession();
        if (cameraSession==null){
            return;
        }
        // Setting needs isRunning, which is stricter than the isOpened check used by the queries,
        // because a request must be applied at once.
        if (!cameraSession.isRunning()) {
            LogUtils.error(TAG, LOG_PREFIX + "session没有成功运行中，不能视频防抖值");
            return;
        }
        SessionMessage sessionBuilderWrapper = cameraSession.getSessionMessage(TAG);
        if (sessionBuilderWrapper == null) {
            LogUtils.error(TAG, "设置视频防抖 - 异常 - 获取sessionBuilder是null");
            return;
        }

        CaptureRequest.Builder builder = sessionBuilderWrapper.builder;
        if (builder == null) {
            LogUtils.debug(TAG, LOG_PREFIX+"设置视频防抖 - 异常 - 捕捉请求builder是空的！");
            return;
        }
        // Changes the shared builder in place, then labels it and hands it back to the session to
        // apply. Each failure before this returns after logging, without applying.
        applyStabilization(builder, enabled);
        // 设置请求描述
        sessionBuilderWrapper.description = LOG_PREFIX + "视频防抖切换";
        // 最后统一发送
        cameraSession.applyRequest(19,sessionBuilderWrapper);
    }

    // 应用防抖设置
    public void applyStabilization(CaptureRequest.Builder builder, boolean enabled) {
        // 设置光学防抖
        boolean supportsOptical = supportsOpticalStabilization();
        // 设置视频防抖
        boolean supportsVideo = supportsVideoStabilization();
        // Each key is written only when the device supports it, so unsupported modes keep their
        // earlier builder value. If the session is not opened, both checks fail and nothing is
        // set.
        if (!enabled) {
            if (supportsOptical) {
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
            }
            if (supportsVideo) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            }
        } else {
            if (supportsOptical) {
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }
            if (supportsVideo) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }
        }
    }

}
