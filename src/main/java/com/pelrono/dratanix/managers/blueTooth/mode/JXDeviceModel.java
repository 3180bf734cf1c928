/*
 * Holds one Bluetooth device's scan data, connection and bond state, channel info and retry count,
 * and runs a per-device connect timeout. create builds a model from a scanned BluetoothDevice and
 * returns null when DeviceTypes gives type 0 for its name. Callers set connectState and bondState
 * themselves and read them through the is* helpers. startConnectTimeout arms a 5 s CountDownTimer.
 * When it finishes, the timer is cleared and fireConnectTimeout hands the model to the weakly held
 * ConnectTimeoutListener. reset and cancelConnectTimeout stop that timer.
 */
package com.pelrono.dratanix.managers.blueTooth.mode;

import android.bluetooth.BluetoothDevice;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.model.BaseModel;

import java.lang.ref.WeakReference;

import devicetype.DeviceTypes;

import deviceinfo.ChannelInfo;

import app.gl.Logger;

/**
 *  蓝牙设备模型
 */
public class JXDeviceModel extends BaseModel {

    /**
     * Connection state kept in connectState; create and reset both set DeviceUnConnect, and
     * callers set the other values.
     */
    public enum JXDeviceConnectType {
        DeviceUnConnect,
        DeviceConnecting,
        DeviceConnected,
        DeviceDisConnecting,
        DeviceConnectUnKnow
    }

    /**
     * Bond state kept in bondState; isBonded counts both bonded values, while
     * DeviceNoBondedAndConnected counts as not bonded.
     */
    public enum JXDeviceBondType {
        DeviceUnBond,
        DeviceBonding,
        DeviceBondedAndConnected,
        DeviceBondedAndNoConnected,
        DeviceNoBondedAndConnected,
        DeviceDisBonding,
        DeviceBondUnKnow
    }

    public String tag = JXDeviceModel.class.getSimpleName();

    /**
     * MAC 地址
     */
    public String address;
    /**
     * 设备名称
     */
    public String name;

    /**
     * Name from DeviceTypes.getTypeName for the type found at creation; getDeviceTypeName does not
     * read this field.
     */
    public String deviceTypeName;
    /**
     * 是否要自动连接设备
     */
    public boolean autoConnect;
    /**
     * 是否是特殊的 设备
     */
    public boolean isSpecial;

    public boolean hasExtraFlag;
    /**
     * 设备连接状态
     */
    public JXDeviceConnectType connectState;
    /**
     * 绑定状态
     */
    public JXDeviceBondType bondState;
    /**
     * 设备连接断开的状态
     */
    public int connectStatusCode;

    /**
     * Type code from DeviceTypes.getTypeFromName; create never stores 0 because that case returns
     * null, and each isDeviceTypeN helper tests for exact equality with one code.
     */
    public int deviceType;

    /**
     * 信号强度
     */
    public int rssi;

    public deviceinfo.DeviceInfo deviceInfo;
    /**
     * 一通道
     */
    @Nullable
    public ChannelInfo primaryChannel;
    /**
     * 二通道
     */
    @Nullable
    public ChannelInfo secondaryChannel;
    /**
     * 最后一次在窗口出现时间
     */
    public long lastSeenTime;
    /**
     * 当前对象创建方法，设备名称无法识别时返回 null
     */
    public static @Nullable
    JXDeviceModel create(final BluetoothDevice device, final int rssi, final boolean autoConnect) {
        final String address = device.getAddress();
        final String deviceName = device.getName();
        int type = DeviceTypes.getTypeFromName(deviceName);

        // An unrecognised name yields type 0 and no model, so callers of create must handle null.
        if(type == 0) {
            return null;
        }

        final String deviceTypeName = DeviceTypes.getTypeName(type);
        boolean isSpecial = DeviceTypes.isSpecialName(deviceName);


        JXDeviceModel deviceModel = new JXDeviceModel();
        deviceModel.address = address;
        deviceModel.name = deviceName;
        deviceModel.deviceTypeName = deviceTypeName;
        deviceModel.deviceType = type;
        // 254 is also the value reset restores, so both a new model and a reset one answer true to
        // isStatusCode254.
        deviceModel.connectStatusCode = 254;
        deviceModel.connectState = JXDeviceConnectType.DeviceUnConnect;
        deviceModel.rssi = rssi;
        deviceModel.deviceInfo = null;
        deviceModel.primaryChannel = null;
        deviceModel.secondaryChannel = null;
        deviceModel.lastSeenTime = 0;
        deviceModel.autoConnect = autoConnect;
        deviceModel.isSpecial = isSpecial;
        deviceModel.bondState = JXDeviceBondType.DeviceUnBond;

        return deviceModel;
    }

    /**
     * Triggers the timeout callback directly, without a timer; a running timer on the model is
     * left as it is and can still fire later.
     */
    public static void notifyConnectTimeout(JXDeviceModel model) {
        model.fireConnectTimeout();
    }

    public boolean isDeviceType2() {
        return this.deviceType == 2;
    }

    public boolean isDeviceType4() {
        return this.deviceType == 4;
    }

    public boolean isDeviceType8() {
        return this.deviceType == 8;
    }

    public boolean isDeviceType16() {
        return this.deviceType == 16;
    }

    public boolean isDeviceType32() {
        return this.deviceType == 32;
    }

    public boolean isDeviceType64() {
        return this.deviceType == 64;
    }

    public boolean isDeviceType128() {
        return this.deviceType == 128;
    }

    public boolean isDeviceType1() {
        return this.deviceType == 1;
    }




    /**
     * lastSeenTime starts at 0 and reset sets it back to 0, so any positive value means a time was
     * recorded.
     */
    public boolean hasLastSeenTime() {
        return lastSeenTime > 0;
    }


    public void resetLastSeenTime() {
        this.lastSeenTime = 0;
    }

    /**
     * Looks up the label from the numeric deviceType on each call rather than returning the
     * deviceTypeName stored by create.
     */
    public String getDeviceTypeName() {
        return devicelabel.DeviceLabels.getLabel(deviceType);
    }

    /**
     * 重置数据
     */
    public void reset() {
        // The pending timer is stopped first so a reset model cannot later fire a timeout;
        // address, name, type, rssi, bondState, deviceInfo, retryCount and the listener are left
        // unchanged.
        this.cancelConnectTimeout();
        this.connectState = JXDeviceConnectType.DeviceUnConnect;
        this.connectStatusCode = 254;
        primaryChannel = null;
        secondaryChannel = null;
        resetLastSeenTime();
    }

    // 设备连接状态
    public boolean isStatusCode0() {
        return this.connectStatusCode == 0;
    }
    public boolean isStatusCode64() {
        return this.connectStatusCode == 64;
    }
    public boolean isStatusCode128() {
        return this.connectStatusCode == 128;
    }
    public boolean isStatusCode192() {
        return this.connectStatusCode == 192;
    }
    public boolean isStatusCode254() {
        return this.connectStatusCode == 254;
    }

    /** 连接超时 */
    public CountDownTimer connectTimeoutTimer;

    /**
     * 连接超时
     *
     * @return 5S
     */
    public static int getConnectTimeoutMillis() {
        // 5000 ms, used as both the total and the tick interval of the timer, so the countdown
        // gives no useful ticks and simply ends after 5 s.
        return 5 * 1000;
    }


    /**
     * Held weakly so the model does not keep its listener alive; once the listener is collected, a
     * timeout is only logged.
     */
    public WeakReference<ConnectTimeoutListener> timeoutListener;
    public void setTimeoutListener(ConnectTimeoutListener listener) {
        this.timeoutListener = new WeakReference<>(listener);
    }

    /**
     * 当前的设备绑定状态未知
     */
    public boolean isBondUnknown() {
        return this.bondState == JXDeviceBondType.DeviceBondUnKnow;
    }
    /**
     * 当前的设备是已绑定
     */
    public boolean isBonded() {
        return this.bondState == JXDeviceBondType.DeviceBondedAndConnected ||
                this.bondState == JXDeviceBondType.DeviceBondedAndNoConnected;
    }
    /**
     * 当前的设备是已绑定和已连接
     *
     */
    public boolean isBondedAndConnected() {
        return this.bondState == JXDeviceBondType.DeviceBondedAndConnected;
    }

    /**
     * 当前的设备是已绑定和未连接
     *
     *
     */
    public boolean isBondedNotConnected() {
        return this.bondState == JXDeviceBondType.DeviceBondedAndNoConnected;
    }
    /**
     * 当前的设备是正在绑定的中间状态
     *
     *
     */
    public boolean isBonding() {
        return this.bondState == JXDeviceBondType.DeviceBonding;
    }

    /**
     * 当前的设备是正在解除绑定的中间状态
     *
     *
     */
    public boolean isDisBonding() {
        return this.bondState == JXDeviceBondType.DeviceDisBonding;
    }

    /**
     * 当前的绑定是未绑定和连接
     *
     *
     */
    public boolean isNotBondedConnected() {
        return this.bondState == JXDeviceBondType.DeviceNoBondedAndConnected;
    }

    /**
     * 当前的设备是未绑定
     *
     *
     */
    public boolean isUnBonded() {
        return this.bondState == JXDeviceBondType.DeviceUnBond;
    }


    /**
     * 当前的设备是已连接的状态
     *
     *
     */
    public boolean isConnected() {
        return connectState == JXDeviceConnectType.DeviceConnected;
    }

    /**
     * 当前的设备正在连接
     *
     *
     */
    public boolean isConnecting() {
        return connectState == JXDeviceConnectType.DeviceConnecting;
    }

    /**
     * 当前的设备，是已连接中和连接中
     *
     *
     */
    public boolean isConnectingOrConnected() {
        return connectState == JXDeviceConnectType.DeviceConnecting ||
                connectState == JXDeviceConnectType.DeviceConnected;
    }

    /**
     * 当前的设备正在解除连接
     *
     *
     */
    public boolean isDisConnecting() {
        return connectState == JXDeviceConnectType.DeviceDisConnecting;
    }


    /**
     * 当前的设备未连接
     *
     *
     */
    public boolean isUnConnected() {
        return connectState == JXDeviceConnectType.DeviceUnConnect;
    }



    /**
     * 重试次数
     */
    public int retryCount;

    /**
     * 连接失败次数++
     */
    public void incrementRetry() {
        // Counter with no upper bound; only resetRetry clears it, so hasRetries stays true from
        // the first increment until then.
        retryCount++;
    }

    /**
     * 重置连接次数
     */
    public void resetRetry() {
        retryCount = 0;
    }

    /**
     * 连接超时时
     */
    public final void fireConnectTimeout() {
        Logger.info(tag, "连接超时定时器 - 连接超时定时器触发线程：" + Thread.currentThread());
        // Nothing is called when no listener was set or it has already been collected.
        if (timeoutListener != null && timeoutListener.get() != null) {
            this.timeoutListener.get().onConnectTimeout(this);
        }
    }


    /**
     * 是否有重试的次数
     */
    public boolean hasRetries() {
        return retryCount > 0;
    }

    /**
     * 是否超时定时器是否存在
     */
    public boolean hasTimer() {
        return connectTimeoutTimer != null;
    }

    /**
     * 设置连接超时定时器
     */
    public void startConnectTimeout(boolean isForce) {

        // Without isForce an existing timer keeps running with its remaining time; with isForce it
        // is cancelled and a full countdown restarts, e.g. a forced call 3 s into a running timer
        // makes the timeout fire 5 s later instead of 2 s.
        if (this.hasTimer()) {
            if (isForce) {
                connectTimeoutTimer.cancel();
                connectTimeoutTimer = null;
            } else {
                return;
            }
        }

        connectTimeoutTimer = new CountDownTimer(getConnectTimeoutMillis(), getConnectTimeoutMillis()) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                // The timer is cleared before the listener runs, so hasTimer is false inside
                // onConnectTimeout and the listener can call startConnectTimeout(false) to arm a
                // fresh timer.
                cancelConnectTimeout();
                fireConnectTimeout();
            }
        };
        connectTimeoutTimer.start();
    }

    /**
     * 取消连接超时定时器
     */
    public void cancelConnectTimeout() {
        // Has no effect when no timer is set, so repeated calls or calls after the timer finished
        // change nothing.
        if (connectTimeoutTimer != null) {
            Logger.debug(tag, "连接超时定时器 - 结束定时器");
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
    }

    /**
     * Returns the first five characters, e.g. "AA:BB:CC:DD:EE:FF" gives "AA:BB"; a null or shorter
     * address gives an empty string, and a five-character address comes back whole.
     */
    public String getAddressPrefix() {

        if(this.address == null) {
            return "";
        }

        if(this.address.length() < 5) {
            return "";
        }

        return this.address.substring(0, 5);
    }


    /**
     * 连接超时监听
     */
    public interface ConnectTimeoutListener {

        /**
         * Receives the model whose timer finished, or the one passed to notifyConnectTimeout.
         */
        void onConnectTimeout(JXDeviceModel connectModel);
    }
}
