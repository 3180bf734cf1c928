/*
 * Listens to the shared BleManager for connection and switch events and turns two kinds of device
 * replies into DeviceCodecInfo objects for one weakly held Callback. The constructor registers
 * with the manager at once, so detachListeners must be called to stop delivery.
 * requestDeviceStatus sends two queries to the connected device, and onDeviceData decodes the
 * replies by protocol number. Only disconnects and the two decoded replies reach the callback; the
 * other events are ignored.
 */
package app.bluetooth.listener;

import app.ble.BleManager;

import protocol.CommandBuilder;
import protocol.FrameInfo;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.protocol2.Frame;

import data.DeviceCodecInfo;

import app.util.ByteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BluetoothDeviceWatcher implements BleManager.ConnectProxy,
        BleManager.SwitchProxy {

    public static final String TAG = "a"; // Log标签
    public BleManager manager; // 蓝牙管理对象
    /**
     * The callback is held weakly, so once nothing else references it, it is collected and
     * notifications stop silently.
     */
    public WeakReference<Callback> listenerRef; // 保存监听器

    // 构造方法
    public BluetoothDeviceWatcher() {
        // 获取BleManager实例
        manager = BleManager.getInstance();
        // 注册回调
        manager.addSwitchProxy(this);
        manager.addConnectProxy(this);
    }

    // 向已连接的设备发送两条查询命令
    public void requestDeviceStatus() {
        if (manager == null) return;
        // Does nothing when no device is connected; both queries go to the same model.
        JXDeviceModel deviceModel = manager.findConnectedModel();
        if (deviceModel == null) {
            return;
        }

        Frame keyRequest = CommandBuilder.queryKeyboardVersion();
        // The two requests are sent one after the other, without waiting for a reply in between.
        manager.sendCommandWithId(deviceModel, keyRequest, 60);

        Frame cloudRequest = CommandBuilder.queryCloudVersion();
        manager.sendCommandWithId(deviceModel, cloudRequest, 60);
    }

    // 取消注册监听器
    public void detachListeners() {
        if (manager != null) {
            // Without this, the singleton manager keeps a reference to this watcher and keeps
            // calling it.
            manager.removeSwitchProxy(this);
            manager.removeConnectProxy(this);
        }
    }

    public void setCallback(Callback listener) {
        if (listener != null) {
            // Passing null clears the callback.
            listenerRef = new WeakReference<>(listener);
        } else {
            listenerRef = null;
        }
    }

    @Override
    public void onBeforeConnect() {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {

    }

    @Override
    public void onDeviceLinked(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {

    }

    @Override
    public void onDeviceReady(JXDeviceModel deviceModel) {

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {

    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel deviceModel) {

    }

    @Override
    public void onSwitchReset() {

    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel deviceModel, ArrayList<JXDeviceModel> deviceModels) {
        // The callback gets no device details, only the signal to refresh.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDeviceUpdated();
        }
    }

    @Override
    public void onDeviceBonded(JXDeviceModel model) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {

    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model) {

    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {

    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean isServerClose) {

    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel model) {

    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> deviceModels) {

    }

    @Override
    public void onSwitchCleared() {

    }

    @Override
    public void onDeviceData(int protocol, JXDeviceModel deviceModel, byte[] data, FrameInfo frameInfo) {
        String address = deviceModel.address;
        if (protocol == 32797) {
            DeviceCodecInfo versionInfo = new DeviceCodecInfo();
            // Bytes 8-9 and 10-11 are read as little-endian 16-bit values, so data must hold at
            // least 12 bytes or indexing throws.
            int framerate = ByteUtils.littleEndianToShort(new byte[]{data[8], data[9]});
            int size = ByteUtils.littleEndianToShort(new byte[]{data[10], data[11]});
            versionInfo.lowLevel = framerate;
            versionInfo.highLevel = size;

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onDeviceInfo(versionInfo);
            }

            return;
        }

        if (protocol == 32796) {
            DeviceCodecInfo algorithmInfo = new DeviceCodecInfo();
            // This reply carries three values in bytes 8 through 13, so data must hold at least 14
            // bytes; any other protocol number is ignored.
            int algorithm = ByteUtils.littleEndianToShort(new byte[]{data[8], data[9]});
            int relation = ByteUtils.littleEndianToShort(new byte[]{data[10], data[11]});
            int detection = ByteUtils.littleEndianToShort(new byte[]{data[12], data[13]});

            algorithmInfo.fpsLevel = algorithm;
            algorithmInfo.sizeLevel = relation;
            algorithmInfo.modeLevel = detection;

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onDeviceStatus(algorithmInfo);
            }
        }
    }

    public interface Callback {
        void onDeviceInfo(DeviceCodecInfo info);

        void onDeviceStatus(DeviceCodecInfo info);

        void onDeviceUpdated();

    }
}
