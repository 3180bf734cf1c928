/*
 * Switches the camera flash between torch and off through the shared camera session manager.
 * setTorchMode checks that the listener is ready and that the current camera parameters report
 * flash support. It then asks the manager for a request builder named by requestName, sets
 * FLASH_MODE and dispatches the request as action 19. turnOn and turnOff are thin wrappers around
 * it.
 */
package torch;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import camera.capture.CameraCapabilities;
import camera.capture.CaptureContext;

import camera2.CameraSessionManager;

import camera4.CameraInfoHolder;

import app.gl.Logger;

public class TorchController extends CameraInfoHolder {
    public static final String TAG = "闪光灯管理器 - ";
    public static final String requestName = "a";

    public TorchController(CameraSessionManager listener) {
        super(listener);
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics ch) {
        characteristics = ch;
    }

    public void turnOff() {
        setTorchMode(false);
    }

    /**
     * Returns false whenever the listener, the manager or its camera parameters are missing, so
     * callers get "no flash" rather than an error.
     */
    public boolean isFlashAvailable() {
        if (!isListenerReady()) return false;
        CameraSessionManager manager = getListener();
        if (manager == null) return false;
        CameraCapabilities params = manager.getCameraParams();
        if (params == null) return false;
        return params.flashSupported;
    }

    public void turnOn() {
        setTorchMode(true);
    }

    public final void setTorchMode(boolean enable) {
        if (!isListenerReady()) return;
        if (!isFlashAvailable()) return;
        CameraSessionManager manager = getListener();
        if (manager == null) return;
        CaptureContext context = manager.createRequestBuilder(requestName);
        if (context == null) return;
        CaptureRequest.Builder builder = context.requestBuilder;
        // 关闭闪光灯，这里用flash控制闪光灯，而不使用android.control.aeMode的方式
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        // FLASH_MODE ends as TORCH when enable is true and OFF otherwise; AE mode is left
        // untouched.
        if (enable) {
            // 开启闪光灯，模拟手电筒
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            // 关闭闪光灯
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        Logger.log(requestName, TAG + "需要开启或者关闭闪光灯");
        context.label = "开启或者关闭闪光灯";
        manager.dispatchActionWithCallback(19, context);
    }
}
