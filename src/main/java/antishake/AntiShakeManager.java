package antishake;

import android.hardware.camera2.CameraCharacteristics;

import camera2.CameraSessionManager;

import camera.capture.CameraCapabilities;

import camera4.CameraInfoHolder;

/**
 * @description 防抖管理器，用于检测和操作相机防抖功能
 */
public class AntiShakeManager extends CameraInfoHolder {
    public static final String LOG_TAG = "a";
    public static final String LOG_PREFIX = "防抖管理器 - ";

    public AntiShakeManager(CameraSessionManager manager) {
        super(manager);
    }

    /**
     * Stores the characteristics exactly as given and replaces any earlier value. No checks are
     * made.
     */
    @Override
    public void updateCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * 检查防抖功能是否可用
     *
     * @return 如果任一防抖功能可用则返回true，否则返回false
     */
    public boolean isAntiShakeActive() {
        // 先检查第一种防抖方式
        if (hasFirstAntiShakeFlag()) {
            // The second flag is read only when the first one is false.
            return true;
        }

        // 再检查第二种防抖方式
        return hasSecondAntiShakeFlag();
    }

    /**
     * 检查第一种防抖标记是否可用
     *
     * @return 如果第一种防抖可用则返回true，否则返回false
     */
    public boolean hasFirstAntiShakeFlag() {
        // 检查监听器是否可用
        if (!isListenerReady()) {
            // Each flag check returns false rather than throwing when the listener is not ready,
            // is null, or has no camera parameters.
            return false;
        }

        // 获取相机参数
        CameraSessionManager listener = getListener();
        if (listener == null) {
            return false;
        }

        CameraCapabilities params = listener.getCameraParams();
        if (params == null) {
            return false;
        }

        return params.opticalStabilizationSupported;
    }

    /**
     * 检查第二种防抖标记是否可用
     *
     * @return 如果第二种防抖可用则返回true，否则返回false
     */
    public boolean hasSecondAntiShakeFlag() {
        // 检查监听器是否可用
        if (!isListenerReady()) {
            return false;
        }

        // 获取相机参数
        CameraSessionManager listener = getListener();
        if (listener == null) {
            return false;
        }

        CameraCapabilities params = listener.getCameraParams();
        if (params == null) {
            return false;
        }

        return params.videoStabilizationSupported;
    }
}
