package app.bluetooth;

import app.ble.BleManager;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

/**
 * Every method here is empty, and processData ignores its arguments.
 */
public class BluetoothDeviceHandler  {

    public void connect() {
        // 默认实现
    }

    public boolean processData(BleManager bleManager, JXDeviceModel model, byte[] data, boolean isArminPayload, DataListener dataListener) {
        // Always returns true, whatever data arrives.
        return true;
    }

    public void disconnect() {
        // 默认实现
    }

    public void release() {
        // 默认实现
    }

    public void onRawData(byte[] data) {
        // 默认实现
    }

    /**
     * 数据监听器接口
     */
    public interface DataListener {
        void onMessage(String message);

        void onProgress(int progress);

        void onStatusChanged(int status, boolean isError);

        void onFinish();

    }

    /**
     * Does nothing, and the listener is never called.
     */
    public void connectDevice(BleManager bleManager, JXDeviceModel model, ConnectionListener listener) {}

    /**
     * 连接状态回调接口
     */
    public interface ConnectionListener {
        void onConnected();
        void onError(int errorCode);
    }

}
