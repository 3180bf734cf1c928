/*
 * Drives camera white balance through the camera session manager, in one of two ways: choosing a
 * preset auto-white-balance mode, or turning AWB off and applying channel gains derived from a
 * color temperature. setAwbMode and setCustomAwbGains follow the same steps. They confirm the
 * listener is ready and reports AWB lock support, ask it for a CaptureContext, edit that context's
 * request builder, label it and dispatch it with action 19. The named preset methods only forward
 * a CameraMetadata constant to setAwbMode, while applyAutoMode edits a builder the caller already
 * holds and dispatches nothing.
 */
package whitebalance;

import app.gl.Logger;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;

import camera2.CameraSessionManager;

import camera.capture.CameraCapabilities;
import camera.capture.CaptureContext;

import camera4.CameraInfoHolder;

public class WhiteBalanceManager extends CameraInfoHolder {

    public static final String LOG_TAG;

    public static final String LOG_PREFIX = "白平衡管理器 - ";

    static {
        LOG_TAG = "a";
    }

    /**
     * 将色温转换为 RGGB 通道增益
     */
    public static RggbChannelVector colorTempToGains(int t) {
        float redG, blueG, greenG;
        // This is integer division, so t is cut to whole hundreds before use: 6550 becomes 65, not
        // 65.5.
        float temperature = t / 100;
        // Red stays at 255 up to 66 and falls off along a power curve above it, clamped to the
        // range 0 to 255.
        if (temperature <= 66) {
            redG = 255;
        } else {
            double tmp = temperature - 60;
            tmp = 329.698727446 * Math.pow(tmp, -0.1332047592);
            redG = (float) tmp;
            if (redG < 0) {
                redG = 0;
            }
            if (redG > 255) {
                redG = 255;
            }
        }
        // Green uses a log curve up to 66 and a power curve above it. Any t below 100 gives a
        // temperature of 0, and log 0 is negative infinity, which the clamp turns into 0.
        if (temperature <= 66) {
            double tmp = temperature;
            tmp = 99.4708025861 * Math.log(tmp) - 161.1195681661;
            greenG = (float) tmp;
            if (greenG < 0) {
                greenG = 0;
            }
            if (greenG > 255) {
                greenG = 255;
            }
        } else {
            double tmp = temperature - 60;
            tmp = 288.1221695283 * Math.pow(tmp, -0.0755148492);
            greenG = (float) tmp;
            if (greenG < 0) {
                greenG = 0;
            }
            if (greenG > 255) {
                greenG = 255;
            }
        }

        // Blue is 255 at 66 and above, 0 at 19 and below, and follows a log curve in between. For
        // t = 6500 the channels come to red 255, green about 254.1 and blue about 250.0.
        if (temperature >= 66) {
            blueG = 255;
        } else if (temperature <= 19) {
            blueG = 0;
        } else {
            double tmp = temperature - 10;
            tmp = 138.5177312231 * Math.log(tmp) - 305.0447927307;
            blueG = (float) tmp;
            if (blueG < 0) {
                blueG = 0;
            }
            if (blueG > 255) {
                blueG = 255;
            }
        }
        // Each channel is divided by 255, then red and blue are scaled by 3, and both greens share
        // one value. So t = 6500 gives roughly (3.0, 0.997, 0.997, 2.94), and t = 1000 gives (3.0,
        // 0.27, 0.27, 0).
        return new RggbChannelVector(3f * (redG / 255), 1f * (greenG / 255), 1f * (greenG / 255), 3f * (blueG / 255));
    }


    public WhiteBalanceManager(CameraSessionManager mListener) {
        super(mListener);
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics characteristics) {
        // Stores the characteristics in the field inherited from CameraInfoHolder and does nothing
        // else.
        this.characteristics = characteristics;
    }

    /**
     * Answers false when the listener is not ready, is absent, or has no camera parameters.
     * Otherwise it reports the AWB lock flag, which both setters require before building a
     * request.
     */
    public boolean isAwbSupported() {
        if (!isListenerReady()) {
            return false;
        }
        final CameraSessionManager listener = getListener();
        if (listener == null) {
            return false;
        }
        final CameraCapabilities cameraParams = listener.getCameraParams();
        if (cameraParams == null) {
            return false;
        }
        return cameraParams.awbLockSupported;
    }

    /**
     * Only sets auto AWB on the given builder. A null builder is ignored, and nothing is
     * dispatched.
     */
    public void applyAutoMode(CaptureRequest.Builder builder) {
        if (builder == null) {
            return;
        }
        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
    }

    /**
     * 设置自动白平衡类型
     */
    public void setAwbAuto() {
        setAwbMode(CameraMetadata.CONTROL_AWB_MODE_AUTO);
    }

    /**
     * 设置阴天白平衡类型
     */
    public void setAwbCloudy() {
        setAwbMode(CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
    }

    /**
     * 设置自定义白平衡增益值
     */
    public void setCustomAwbGains(int temperature) {
        if (!isListenerReady()) {
            return;
        }
        if (!isAwbSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持白平衡 ");
            return;
        }
        final CameraSessionManager listener = getListener();
        if (listener == null) {
            return;
        }
        // Each call asks the listener for a fresh CaptureContext, and a null context or builder
        // ends the call without dispatching anything.
        final CaptureContext captureContext = listener.createRequestBuilder(LOG_TAG);
        if (captureContext == null) {
            return;
        }
        CaptureRequest.Builder builder = captureContext.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "设置自定义白平衡值 - 捕捉请求builder是空的！");
            return;
        }
        RggbChannelVector gain = colorTempToGains(temperature);
        // Camera2 applies COLOR_CORRECTION_GAINS only with AWB off and the color correction mode
        // set to TRANSFORM_MATRIX, which is why both are set alongside the gains.
        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
        builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
        builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gain);
        captureContext.label = "设置自定义白平衡值";
        listener.dispatchActionWithCallback(19, captureContext);
    }

    /**
     * 设置日光白平衡类型
     */
    public void setAwbDaylight() {
        setAwbMode(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT);
    }

    /**
     * 设置暖荧光白平衡类型
     */
    public void setAwbWarmFluorescent() {
        setAwbMode(CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT);
    }

    /**
     * 设置白炽灯白平衡类型
     */
    public void setAwbIncandescent() {
        setAwbMode(CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT);
    }

    /**
     * 设置白平衡类型
     */
    public final void setAwbMode(int mode) {
        if (!isListenerReady()) {
            return;
        }
        if (!isAwbSupported()) {
            Logger.log(LOG_TAG, LOG_PREFIX + "该摄像头不支持白平衡 ");
            return;
        }
        final CameraSessionManager listener = getListener();
        if (listener == null) {
            return;
        }
        final CaptureContext captureContext = listener.createRequestBuilder(LOG_TAG);
        if (captureContext == null) {
            return;
        }
        CaptureRequest.Builder builder = captureContext.requestBuilder;
        if (builder == null) {
            Logger.log(LOG_TAG, LOG_PREFIX + "设置指定系统白平衡类型 - 捕捉请求builder是空的！");
            return;
        }
        // The mode value goes into the request unchecked, and only the earlier lock-support test
        // gates it.
        builder.set(CaptureRequest.CONTROL_AWB_MODE, mode);
        captureContext.label = "设置指定系统白平衡类型";
        listener.dispatchActionWithCallback(19, captureContext);
    }
}
