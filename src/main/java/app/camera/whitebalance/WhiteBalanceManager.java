/*
 * Applies camera2 white-balance settings through a CameraSession. The preset setters all call
 * setAwbMode. setAwbMode and setCustomAwbGains both return early unless the manager is ready, AWB
 * is supported, and a session, request message and builder exist; they log only for missing
 * support or a null builder. Otherwise they write the keys and send the message with code 19.
 * setCustomAwbGains turns auto white balance off and supplies per-channel gains from
 * colorTemperatureToGains. applyAutoAwbMode only writes the auto mode into a builder the caller
 * holds and sends nothing.
 */
package app.camera.whitebalance;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;

import app.buffer.LogUtils;

import camera2.CameraSession;

import capture.CameraCapabilities;
import capture.SessionMessage;

import manager.BaseManager;

/**
 * 白平衡管理器
 */
public class WhiteBalanceManager extends BaseManager {
    public static final String TAG;
    public static final String LOG_PREFIX = "白平衡管理器" + " - ";

    static {
        TAG = "a";
    }

    public WhiteBalanceManager(CameraSession mCameraSession) {
        super(mCameraSession);
    }

    @Override
    public void setCameraCharacteristics(CameraCharacteristics characteristics) {
        mCameraCharacteristics = characteristics;
    }

    /**
     * 该摄像头是否支持白平衡
     */
    public boolean isAwbSupported() {
        // Returns false when the manager is not ready or has no session or capabilities, so false
        // means either unsupported or not yet available.
        if (!isReady()) {
            return false;
        }

        CameraSession session = getCameraSession();
        if (session == null) {
            return false;
        }

        CameraCapabilities cameraCapabilities = session.getCapabilities();
        if (cameraCapabilities == null) {
            return false;
        }
        return cameraCapabilities.awbSupported;
    }

    /**
     * 应用到Builder上面
     *
     * @param builder 捕捉请求Builder
     */
    public void applyAutoAwbMode(CaptureRequest.Builder builder) {
        // Nothing is sent here; the caller must submit the builder itself.
        if (builder == null) {
            return;
        }

        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
    }

    /**
     * 自动模式
     */
    public void setAwbAuto() {
        setAwbMode(CaptureRequest.CONTROL_AWB_MODE_AUTO);
    }

    /**
     * 多云日光模式
     */
    public void setAwbCloudyDaylight() {
        setAwbMode(CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
    }

    /**
     * 设置自定义模式
     *
     * @param temperature 色温 单位：开尔文，K
     */
    public void setCustomAwbGains(int temperature) {
        if (!isReady()) {
            return;
        }

        if (!isAwbSupported()) {
            LogUtils.debug(TAG, LOG_PREFIX + "该摄像头不支持白平衡 ");
            return;
        }
        CameraSession session = getCameraSession();
        if (session == null) {
            return;
        }

        SessionMessage sessionMessage = session.obtainRequest(TAG);
        if (sessionMessage == null) {
            return;
        }
        CaptureRequest.Builder builder = sessionMessage.builder;
        if (builder == null) {
            LogUtils.debug(TAG, LOG_PREFIX + "设置自定义白平衡值 - 捕捉请求builder是空的！");
            return;
        }

        // camera2 uses COLOR_CORRECTION_GAINS only when AWB is off and the correction mode is
        // TRANSFORM_MATRIX, so all three keys go on the same request.
        RggbChannelVector colorGains = colorTemperatureToGains(temperature);
        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
        builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
        builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, colorGains);
        sessionMessage.description = "设置自定义白平衡值";
        session.sendRequest(19, sessionMessage);
    }

    /**
     * 日光模式
     */
    public void setAwbDaylight() {
        setAwbMode(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
    }

    /**
     * 暖色荧光灯模式
     */
    public void setAwbWarmFluorescent() {
        setAwbMode(CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT);
    }

    /**
     * 白炽灯模式
     */
    public void setAwbIncandescent() {
        setAwbMode(CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
    }

    public final void setAwbMode(int awbMode) {
        if (!isReady()) {
            return;
        }

        if (!isAwbSupported()) {
            LogUtils.debug(TAG, LOG_PREFIX + "该摄像头不支持白平衡 ");
            return;
        }

        CameraSession session = getCameraSession();
        if (session == null) {
            return;
        }

        SessionMessage sessionMessage = session.obtainRequest(TAG);
        if (sessionMessage == null) {
            return;
        }
        CaptureRequest.Builder builder = sessionMessage.builder;
        if (builder == null) {
            LogUtils.debug(TAG, LOG_PREFIX + "设置指定系统白平衡类型 - 捕捉请求builder是空的！");
            return;
        }
        builder.set(CaptureRequest.CONTROL_AWB_MODE, awbMode);
        sessionMessage.description = "设置指定系统白平衡类型";
        session.sendRequest(19, sessionMessage);
    }

    /**
     * 根据色温计算RGB增益
     *
     * @param colorTemperature 色温 单位：开尔文，K
     * @return RggbChannelVector rgbValue
     */
    public static RggbChannelVector colorTemperatureToGains(int colorTemperature) {
        // Integer division drops everything below hundreds, so 5500 and 5599 both give 55. The
        // curves switch branch at 66, that is 6600 K.
        int temperature = colorTemperature / 100;
        float red;
        float green;
        float blue;

        //Calculate red
        if (temperature <= 66) {
            red = 255;
        } else {
            // For example, 8000 K gives 80: red = 329.70·20^-0.1332 ≈ 221.2, green ≈ 229.8, and
            // blue stays 255.
            red = (float) (temperature - 60);
            red = (float) (329.698727446 * (Math.pow((double) red, -0.1332047592)));
            if (red < 0) {
                red = 0;
            }
            if (red > 255) {
                red = 255;
            }
        }

        //Calculate green
        if (temperature <= 66) {
            // Inputs below 100 K give 0, Math.log returns negative infinity, and the clamp sets
            // green to 0. Blue is then 0 too, since 0 ≤ 19.
            green = (float) (temperature);
            green = (float) (99.4708025861 * Math.log(green) - 161.1195681661);
            if (green < 0) {
                green = 0;
            }
            if (green > 255) {
                green = 255;
            }
        } else {
            green = (float) (temperature - 60);
            green = (float) (288.1221695283 * (Math.pow((double) green, -0.0755148492)));
            if (green < 0) {
                green = 0;
            }
            if (green > 255) {
                green = 255;
            }
        }

        //calculate blue
        if (temperature >= 66) {
            blue = 255;
        } else if (temperature <= 19) {
            blue = 0;
        } else {
            blue = (float) (temperature - 10);
            blue = (float) (138.5177312231 * Math.log(blue) - 305.0447927307);
            if (blue < 0) {
                blue = 0;
            }
            if (blue > 255) {
                blue = 255;
            }
        }
        // Red and blue end in 0..3 and both green channels in 0..1. At 5500 K: red 255, green ≈
        // 237.5, blue ≈ 222.2, giving gains ≈ (3.0, 0.931, 0.931, 2.615).
        return new RggbChannelVector(red / 255 * 3, green / 255, green / 255, blue / 255 * 3);
    }
}
