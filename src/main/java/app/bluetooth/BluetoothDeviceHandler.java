package app.bluetooth;

import app.ble.BleManager;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.blueTooth.ota.JXOTAManager;

/**
 * Runs a firmware upgrade of the connected gimbal through JXOTAManager: connectDevice asks the
 * gimbal for its version, processData hands the firmware file over, onRawData the gimbal's replies.
 */
public class BluetoothDeviceHandler  {

    public JXOTAManager otaManager = new JXOTAManager();
    /** The running upgrade's listener, held here: JXOTAManager keeps it only weakly. */
    public JXOTAManager.OtaUiListener uiListener;

    public void connect() {
        // 默认实现
    }

    public boolean processData(BleManager bleManager, JXDeviceModel model, byte[] data, boolean isArminPayload, DataListener dataListener) {
        uiListener = new JXOTAManager.OtaUiListener() {
            @Override
            public void showMessage(String message) {
                dataListener.onMessage(message);
            }

            @Override
            public void onUpgradeStart(int isAutoUpgrade, boolean supportHallSensor) {
                dataListener.onStatusChanged(isAutoUpgrade, supportHallSensor);
            }

            @Override
            public void onProgress(int progress) {
                dataListener.onProgress(progress);
            }

            @Override
            public void onUpgradeComplete() {
                dataListener.onFinish();
            }
        };
        return otaManager.prepareUpgrade(bleManager, model, data, isArminPayload, uiListener);
    }

    public void disconnect() {
        // 默认实现
    }

    public void release() {
        otaManager.resetUpgradeState();
    }

    public void onRawData(byte[] data) {
        otaManager.onPacketReceived(data);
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
     * Asks the gimbal for its version: an answer reports onConnected, no answer onError.
     */
    public void connectDevice(BleManager bleManager, JXDeviceModel model, ConnectionListener listener) {
        otaManager.initHandlers();
        otaManager.startSendTimer();
        otaManager.startVersionCheck(bleManager, model, new JXOTAManager.OtaVersionCallback() {
            @Override
            public void onVersionReceived(int version) {
                listener.onConnected();
            }

            @Override
            public void onVersionQueryFailed() {
                listener.onError(0);
            }
        });
    }

    /**
     * 连接状态回调接口
     */
    public interface ConnectionListener {
        void onConnected();
        void onError(int errorCode);
    }

}
