/*
 * Drives a single camera2 device through opening and closing, recording progress in the integer
 * deviceStatus (0 to 8) and the lens direction in facingState codes 111 front, 222 back and 333
 * unknown. The constructor starts a HandlerThread, and switchCamera stores the requested id and
 * calls openCameraDevice with that thread's handler, so CameraManager delivers stateCallback
 * events there. Each callback updates cameraDevice, deviceStatus and facingState, then posts the
 * matching listener method to the main thread. closeCameraDevice sets status 3 and closes the
 * device, and onClosed turns 3, 5 or 7 into 4, 6 or 8.
 */
package camera3;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.os.HandlerThread;

import app.device.MainThreadHelper;
import app.util.ThreadUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.LogUtil;

import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;

import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CameraSessionManager extends CameraHelper {
    /**
     * This static TAG hides the inherited instance TAG, so every log call in this class uses it.
     */
    public final static String TAG = "c";
    public final static String LOG_PREFIX = "单摄像头管理器 - ";

    public Handler handler;
    public HandlerThread thread;
    public MainThreadHelper switchCallback;

    public void setSwitchCallback(MainThreadHelper callback) {
        this.switchCallback = callback;
    }

    public CameraStateListener listener;
    //摄像头设备实例
    public CameraDevice cameraDevice;

    //摄像头是在设备前置or后置
    //默认不确定（包括未开启）333
    //摄像头前置111
    //摄像头后置222
    public int facingState = 333;


    /**
     * Safe to call repeatedly: the thread is created and started only once, and an existing
     * handler is kept but has its queued messages dropped. The thread must be started before
     * getLooper, which otherwise returns null.
     */
    public final void startBackgroundThread() {
        if (thread == null) {
            // The HHmmss suffix, e.g. 143005 at 14:30:05, tells apart threads started at different
            // times.
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            String threadName = StringUtils.concat("CameraDeviceProcessThread", time);
            thread = new HandlerThread(threadName);
            thread.start();
        }

        if (handler == null) {
            handler = new Handler(thread.getLooper());
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Drops queued work, then quitSafely lets messages already due finish before the looper ends.
     * Afterwards handler is null, so a later switchCamera passes null to openCamera, which then
     * delivers callbacks on the calling thread's looper unless startBackgroundThread runs again.
     */
    public final void stopBackgroundThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    /**
     * These callbacks run on the handler given to openCamera, normally the background thread,
     * while listener calls are re-posted to the main thread.
     */
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        /**
         * 在调用 cameraDevice.close() 后触发的回调。处于这个回调，说明摄像头已经被关闭
         * 不会再造成资源的占用
         */
        @Override
        public void onClosed(@NonNull CameraDevice device) {
            super.onClosed(device);
            // The id list is fetched only for the log line below.
            String[] allCameraIds = getCameraIdList();

            Logger.error(TAG, LOG_PREFIX + "摄像头已经关闭，摄像头id :" + device.getId() + " 所有摄像头ID：" + Arrays.toString(allCameraIds));

            // Clearing the device lets switchCamera open another one and makes hasCameraDevice and
            // isOpened false.
            cameraDevice = null;
            facingState = 333;
            // Maps each pending state to its closed form: 3 after a requested close becomes 4, 5
            // after a disconnect becomes 6, and 7 after an error becomes 8. Any other state is
            // logged and left unchanged.
            if (deviceStatus == 3) {
                deviceStatus = 4;

            } else if (deviceStatus == 5) {
                deviceStatus = 6;

            } else if (deviceStatus == 7) {
                deviceStatus = 8;

            } else {
                Logger.error(TAG, "单摄像头管理器 - 未知 mDeviceStatusType 状态！！！");
            }

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted task runs, so a listener set after the
                    // post still receives the call.
                    if (listener != null) {
                        listener.cameraDevice_onClosed(device);
                    }
                }
            });
        }

        /**
         * 摄像头断开连接
         */
        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            Logger.error(TAG, LOG_PREFIX + "摄像头已经断开连接");

            // cameraDevice still holds the device here; it is cleared when onClosed arrives and
            // moves status 5 to 6.
            device.close();
            facingState = 333;
            deviceStatus = 5;

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.cameraDevice_onDisconnected(device);
                    }
                }
            });
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            String[] allCameraIds = getCameraIdList();
            Logger.error(TAG, LOG_PREFIX + "摄像头开启失败 :" + device.getId() + " 错误:" + error + "  所有摄像头ID：" + Arrays.toString(allCameraIds));

            // As with a disconnect, closing leads to onClosed, which moves status 7 to 8;
            // facingState keeps its value.
            device.close();
            deviceStatus = 7;

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.cameraDevice_onError(device, error);
                    }
                }
            });
        }

        @Override
        public void onOpened(@NonNull CameraDevice device) {
            Logger.info(TAG, LOG_PREFIX + "摄像头开启成功，摄像头id :" + device.getId());
            // Status turns 2 before the facing lookup, and cameraDevice is assigned after it, so
            // isOpened stays false until the end of this method.
            deviceStatus = 2;

            try {
                String cameraId = device.getId();

                CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraId);
                logHardwareLevel(cc);

                int orientation = cc.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING_FRONT maps to 111; any other facing, back or external, maps to 222.
                boolean isFrontCamera = (orientation == CameraCharacteristics.LENS_FACING_FRONT);

                facingState = isFrontCamera ? (111) : (222);

            } catch (CameraAccessException e) {
                // If the lookup fails, facingState keeps its earlier value, 333 after a close, yet
                // the device is still stored and reported as opened.
                e.printStackTrace();
            }

            cameraDevice = device;

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.cameraDevice_onDeviceOpened(device);
                    }
                }
            });
        }
    };


    //该变量存储最终使用的摄像头id
    public String cameraId = null;


    //设备当前状态
    //0 初始  1 正在打开  2 已打开  3 正在关闭  4 已关闭
    //5 已断开连接  6 断开后已关闭  7 开启失败  8 失败后已关闭
    public int deviceStatus = 0;

    public boolean pending = false;

    public CameraSessionManager(Context context) {
        super(context);

        // The handler must exist before the first switchCamera, which passes it to openCamera.
        startBackgroundThread();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(JXCameraSwitchInfo info) {
        String _newCameraId = info.newCameraId;
        LogUtil.logMessage(LOG_PREFIX + "打开摄像头 - 摄像头id: ", _newCameraId, TAG);
        // A null id is only logged and the method goes on; openCameraDevice later returns early,
        // so nothing opens and the status stays unchanged.
        if (_newCameraId == null) {
            Logger.error(TAG, LOG_PREFIX + "打开摄像头失败 - 摄像头id是null!!! ");
        }

        // Any held device blocks the switch, whether its id matches or not. The caller must close
        // it and wait for onClosed, which clears the field.
        if (cameraDevice != null) {
            if (cameraDevice.getId().equals(_newCameraId)) {
                Logger.error(TAG, LOG_PREFIX + "openCamera 失败 - 已存在相同的摄像头设备");
            } else {
                Logger.error(TAG, LOG_PREFIX + "openCamera 失败 - 请先关闭之前的摄像头");
            }
            return;
        }

        // Statuses 1, 3, 5 and 7 mean a transition is in progress; 0, 2, 4, 6 and 8 let the switch
        // go on.
        if (isBusy()) {
            return;
        }

        // The id is stored before opening, so getCameraId and getCameraCharacteristics report it
        // even if the open then fails.
        this.cameraId = _newCameraId;
        openCameraDevice(handler);
    }

    /**
     * 先开启摄像头
     */
    @SuppressLint("MissingPermission")
    public final void openCameraDevice(Handler handler) {
        // A null or empty id returns before the will-open callback and before any status change.
        if (this.cameraId == null || this.cameraId.isEmpty()) {
            return;
        }

        // The will-open callback runs synchronously on the caller's thread, before status 1 is
        // set.
        if (listener != null) {
            listener.cameraDevice_willOpenDevice(cameraId);
        }

        // Status 1 is set before openCamera so that isBusy rejects another switch until onOpened
        // or onError answers.
        deviceStatus = 1;
        try {
            Logger.debug(TAG,LOG_PREFIX + "核心 - openCamera - 摄像头id: " + this.cameraId );
            // Missing camera permission surfaces as the SecurityException caught below.
            cameraManager.openCamera(this.cameraId, stateCallback, handler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
            // A failure thrown here creates no device and triggers no onClosed, so status jumps
            // straight to 8 and a later switch is allowed.
            deviceStatus = 8;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            deviceStatus = 8;
        } catch (SecurityException e) {
            e.printStackTrace();
            deviceStatus = 8;
        }
    }

    public void closeCamera() {
        closeCameraDevice();
    }

    public void setListener(CameraStateListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without a device, including while status is 1, since cameraDevice is set only
     * in onOpened. Because onDisconnected and onError keep the device until onClosed, a call in
     * that window overwrites 5 or 7 with 3, and onClosed then records 4.
     */
    public final void closeCameraDevice() {
        if (cameraDevice != null) {
            Logger.debug(TAG,LOG_PREFIX + "将要开始关闭摄像头");

            if (listener != null) {
                listener.cameraDevice_willClosedDevice(cameraDevice.getId());
            }

            deviceStatus = 3;
            cameraDevice.close();
        }
    }

    public @Nullable CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    public int getFacingState() {
        return facingState;
    }

    public @Nullable String getCameraId() {
        return cameraId;
    }

    /**
     * Reads the characteristics for the last requested id, which may never have opened; returns
     * null on CameraAccessException.
     */
    public @Nullable CameraCharacteristics getCameraCharacteristics() {
        try {
            return cameraManager.getCameraCharacteristics(this.cameraId);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isBackCamera() {
        return facingState == 222;
    }

    public boolean isFrontCamera() {
        return facingState == 111;
    }

    public boolean isFacingUnknown() {
        return facingState == 333;
    }

    public boolean hasCameraDevice() {
        return cameraDevice != null;
    }

    public int getStatus() {
        return deviceStatus;
    }

    /**
     * Both the device and status 2 are required, so this is true only after onOpened has finished.
     */
    public boolean isOpened() {
        return cameraDevice != null && deviceStatus == 2;
    }

    /**
     * Only the three closed states count; the initial 0 is neither closed nor busy.
     */
    public boolean isClosed() {
        return deviceStatus == 4 || deviceStatus == 6 || deviceStatus == 8;
    }

    /**
     * 摄像头正在打开、正在关闭、已断开或开启失败且尚未关闭时，视摄像头为不可用状态
     */
    public boolean isBusy() {
        return (deviceStatus == 1
                || deviceStatus == 3
                || deviceStatus == 5
                || deviceStatus == 7);
    }

}
