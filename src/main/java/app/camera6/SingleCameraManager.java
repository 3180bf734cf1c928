/*
 * Manages one Camera2 device at a time, with a dedicated HandlerThread that the constructor starts
 * for the framework's callbacks. switchCamera validates the request and calls doOpenCamera. The
 * StateCallback then updates the shared fields deviceStatus, lensState and cameraDevice.
 * deviceStatus is a small state machine: 1 opening, 2 opened, 3/5/7 closing after a close,
 * disconnect or error, then 4/6/8 once onClosed arrives. Opened, closed, disconnected and error
 * notifications are posted through ThreadUtils, while will-open and will-close are called
 * synchronously on the caller's thread.
 */
package app.camera6;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.LogUtils;
import app.util.StringUtils;
import app.log.LogHelper;
import app.pause.ThreadHelperHolder;
import app.util.ThreadUtils;

import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 单摄像头管理器
 * 涉及 startThread、stopThread、open、close 等
 */
public class SingleCameraManager extends CameraInfoHelper {

    // 本类log前缀
    public static final String TAG = "c";
    public static final String LOG_PREFIX = "单摄像头管理器 - ";
    // 相机线程
    public HandlerThread thread;
    // 消息处理Handler
    public Handler handler;
    // 外部设置的回调
    public ThreadHelperHolder callback;

    // 对外回馈
    public CameraStateListener stateListener;

    // 当前摄像头id
    public String cameraId = null;
    // 持有的 摄像头
    public CameraDevice cameraDevice;

    // 镜头类型：111 前置，222 后置，333 未知
    public int lensState = 333;
    // 摄像头状态：0 初始，1 打开中，2 已打开，3 关闭中，4 已关闭，5 已断开，6 断开后已关闭，7 出错，8 出错后已关闭
    public int deviceStatus = 0;

    // 是否摄像头正在开启
    public boolean isOpening = false;

    public SingleCameraManager(Context context) {
        super(context);
        // The thread and handler exist before any open, so switchCamera can pass the handler
        // straight to openCamera and the state callbacks run on that thread.
        startThread();
    }

    // 开始切换摄像头
    public void switchCamera(JXCameraSwitchInfo cameraSwitchInfo) {
        String newCameraId = cameraSwitchInfo.newCameraId;

        LogHelper.log(LOG_PREFIX + "打开摄像头 - 摄像头id: ", newCameraId, TAG);
        // A null id is only logged and execution continues; the early return in doOpenCamera is
        // what actually prevents the open.
        if (newCameraId == null) {
            LogUtils.error(TAG, LOG_PREFIX + "打开摄像头失败 - 摄像头id是null!!! ");
        }

        // An existing device blocks the open whether its id matches or not; callers must
        // closeCamera and wait for onClosed, which clears cameraDevice, before switching.
        if (cameraDevice != null) {
            if (cameraDevice.getId().equals(newCameraId)) {
                LogUtils.error(TAG, LOG_PREFIX + "openCamera 失败 - 已存在相同的摄像头设备");
            } else {
                LogUtils.error(TAG, LOG_PREFIX + "openCamera 失败 - 请先关闭之前的摄像头");
            }
            return;
        }

        // Requests arriving in the transitional states 1, 3, 5 or 7 are dropped without any
        // callback.
        if (isBusy()) {
            return;
        }
        // Assigned before the open because doOpenCamera reads the field rather than a parameter; a
        // null request therefore leaves cameraId null.
        cameraId = newCameraId;
        // If stopThread has run, handler is null, and Camera2 then delivers the callbacks on the
        // calling thread's Looper.
        doOpenCamera(handler);
    }


    /**
     * 核心功能：打开摄像头
     */
    @SuppressLint("MissingPermission")
    public final void doOpenCamera(Handler handler) {

        // An empty id is rejected too, with no status change and no listener call.
        if (cameraId == null || cameraId.isEmpty()) {
            return;
        }

        // 摄像头开启前回调
        if (stateListener != null) {
            // Fires before the status changes and even when openCamera then fails synchronously,
            // so willOpen is not always followed by an opened or error callback.
            stateListener.cameraDevice_willOpenDevice(cameraId);
        }
        // Set before the request so that isBusy already blocks a second open while the framework
        // works.
        deviceStatus = 1;
        try {
            LogUtils.debug(TAG, LOG_PREFIX + "核心 - openCamera - 摄像头id: " + cameraId);
            cameraManager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            // A synchronous failure returns the status to 0, not to an error state, and no
            // listener callback reports it.
            deviceStatus = 0;
        }
    }

    /**
     * 这里的 camera 是 CameraDevice ！！！
     * 操作摄像头之前，先打开摄像头
     */
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull final CameraDevice cameraDevice) {
            // 摄像头开启成功
            LogUtils.info(TAG, LOG_PREFIX + "摄像头开启成功，摄像头id :" + cameraDevice.getId());
            // Status becomes 2 before the device field is stored below, so isOpened only turns
            // true once both are set.
            deviceStatus = 2;
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                logHardwareLevel(characteristics);
                // 前置镜头记为 111，其余记为 222
                boolean isFront = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
                // Any facing other than front, including back or external, maps to 222.
                lensState = isFront ? 111 : 222;
            } catch (CameraAccessException e) {
                // On CameraAccessException lensState keeps its previous value, but the device is
                // still stored and the listener still notified.
                e.printStackTrace();
            }
            SingleCameraManager.this.cameraDevice = cameraDevice;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.cameraDevice_onDeviceOpened(cameraDevice);
                    }
                }
            });
        }

        @Override
        public void onClosed(@NonNull final CameraDevice cameraDevice) {
            super.onClosed(cameraDevice);

            String[] list = getCameraIdList();
            LogUtils.error(TAG, LOG_PREFIX + "摄像头已经关闭，摄像头id :" + cameraDevice.getId() + " 所有摄像头ID：" + Arrays.toString(list));
            // Clearing the held device is what allows switchCamera to open another one.
            SingleCameraManager.this.cameraDevice = null;
            lensState = 333;

            // Each closing state maps to its closed state, 3 to 4, 5 to 6 and 7 to 8; any other
            // status, such as 2 when the device closed without closeDevice, is logged and left
            // unchanged.
            if (deviceStatus == 3) {
                deviceStatus = 4;
            } else if (deviceStatus == 5) {
                deviceStatus = 6;
            } else if (deviceStatus == 7) {
                deviceStatus = 8;
            } else {
                LogUtils.error(TAG, LOG_PREFIX + "未知 mDeviceStatusType 状态！！！");
            }
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.cameraDevice_onClosed(cameraDevice);
                    }
                }
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // 摄像头断开执行

            LogUtils.error(TAG, LOG_PREFIX + "摄像头已经断开连接");
            // 关闭摄像头
            cameraDevice.close();
            // Only the close request is made here; cameraDevice stays set until onClosed clears it
            // and moves the status from 5 to 6.
            lensState = 333;
            deviceStatus = 5;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.cameraDevice_onDisconnected(cameraDevice);
                    }
                }
            });
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {

            String[] list = getCameraIdList();
            // error is the integer code the framework passes to onError.
            LogUtils.error(TAG, LOG_PREFIX + "摄像头开启失败 :" + cameraDevice.getId() + " 错误:" + error + "  所有摄像头ID：" + Arrays.toString(list));

            // 关闭摄像头
            cameraDevice.close();
            // 已处于出错状态时不重复回调
            if (deviceStatus != 7
                    && deviceStatus != 8) {
                // The device is closed on every error, but the listener hears only the first
                // error; onClosed later turns this 7 into 8.
                deviceStatus = 7;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.cameraDevice_onError(cameraDevice, error);
                        }
                    }
                });
            }
        }
    };

    public void closeCamera() {
        // Does nothing when no device is held, for example while an open is still pending.
        closeDevice();
    }

    // 回调设置
    public void setStateListener(CameraStateListener listener) {
        stateListener = listener;
    }

    // 设置回调
    public void setCallback(ThreadHelperHolder callback) {
        this.callback = callback;
    }

    /**
     * 初始化化一个线程，用于操作摄像头数据传输
     */
    public final void startThread() {
        // The thread is created only once and reused; its name is suffixed with the current time
        // formatted as HHmmss.
        if (thread == null) {
            // 新建handler线程
            String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
            String name = StringUtils.join("CameraDeviceProcessThread", timeStamp);
            thread = new HandlerThread(name);

            // 开启线程，操作摄像头数据
            thread.start();
        }

        // 初始化handler
        if (handler == null) {
            // getLooper waits until the started thread has a Looper; when the handler is reused
            // instead, pending callbacks and messages are cleared.
            handler = new Handler(thread.getLooper());
        } else {
            // 如果 handler 不为空，则 RemoveCallbacksAndMessages
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both fields are nulled, so a later startThread builds a fresh thread and handler; quitSafely
     * lets messages that are already due run before the looper stops.
     */
    public final void stopThread() {
        // 清空 handler 与线程
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    // 获得摄像头设备状态
    public int getStatus() {
        return deviceStatus;
    }

    public boolean isReleased() {
        // True after a normal close (4), a disconnect (6) or an error close (8).
        return deviceStatus == 4 || deviceStatus == 6 || deviceStatus == 8;
    }

    /**
     * Needs both the stored device and status 2, so it is false during the short gap in onOpened
     * and once closing has begun.
     */
    public boolean isOpened() {
        return cameraDevice != null && deviceStatus == 2;
    }

    /**
     * Statuses 0, 2, 4, 6 and 8 are not busy; switchCamera still also requires that no device be
     * held.
     */
    public boolean isBusy() {
        return deviceStatus == 1
                || deviceStatus == 3
                || deviceStatus == 5
                || deviceStatus == 7;
    }

    /**
     * Status 3 is set only when a device is held; the close is asynchronous, and onClosed
     * completes the move to 4.
     */
    public final void closeDevice() {
        if (cameraDevice != null) {
            LogUtils.debug(TAG, LOG_PREFIX + "将要开始关闭摄像头");
            if (stateListener != null) {
                stateListener.cameraDevice_willClosedDevice(cameraDevice.getId());
            }
            deviceStatus = 3;
            cameraDevice.close();
        }
    }

    public boolean isCameraOpen() {
        // Unlike isOpened, it ignores deviceStatus, so it stays true while a close is in progress
        // until onClosed runs.
        return cameraDevice != null;
    }

    @Nullable
    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    public int getLensState() {
        return lensState;
    }

    @Nullable
    public String getCameraId() {
        return cameraId;
    }

    @Nullable
    public CameraCharacteristics getCameraCharacteristics() {
        CameraCharacteristics characteristics = null;
        try {
            // Uses the last requested id, which remains set even when the open failed or the
            // device has since closed.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return characteristics;
    }

    public boolean isBackCamera() {
        // 222 is recorded for any non-front facing on open, and lensState returns to 333 on
        // disconnect or close.
        return lensState == 222;
    }

    public boolean isFrontCamera() {
        return lensState == 111;
    }

    public boolean isLensUnknown() {
        return lensState == 333;
    }
}
