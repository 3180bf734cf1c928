/*
 * Holds the current camera device and its characteristics for subclasses. setDevice replaces both
 * together, while clearDevice drops only the device and leaves the last characteristics in place.
 */
package camera.session;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;

import app.gl.Logger;

/*
 * 负责Camera的session会话输出的过程
 */
public class CameraSessionBase {
    public static final String TAG = "a";
    public final static String LOG_PREFIX = "SessionBaseGather - ";

    // 当前使用的相机设备对象
    public CameraDevice cameraDevice;

    public CameraCharacteristics characteristics;

    public void clearDevice() {
        cameraDevice = null;
    }

    public void setDevice(CameraDevice device, CameraCharacteristics characteristic) {
        Logger.debug(TAG, getClass().getSimpleName() + " - 更新摄像头设备");
        this.cameraDevice = device;
        this.characteristics = characteristic;
    }
}
