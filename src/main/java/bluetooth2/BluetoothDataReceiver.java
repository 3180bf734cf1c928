/*
 * Relays replies and disconnects from the shared BleConnectionManager to one weakly held
 * DataListener. The constructor registers this object on the singleton as both data callback and
 * Bluetooth state listener, and unregister removes both, so callbacks keep arriving until
 * unregister is called. onDataReceived turns two reply codes into CaptureConfig objects.
 * requestStatus sends two version queries to the connected device. Every callback other than data
 * and disconnection has an empty body.
 */
package bluetooth2;

import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.ByteConverter;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import camera.protocol.CameraCommands;
import camera.protocol.DeviceMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import command.Command;
import app.model.CaptureConfig;

public class BluetoothDataReceiver implements BleConnectionManager.BluetoothConnectionProxy, BleConnectionManager.BluetoothSwitchListener {
    public BleConnectionManager bluetooth;
    /**
     * Held weakly so this receiver does not keep its listener alive; each callback skips delivery
     * when no listener is set or the referent has been collected.
     */
    public WeakReference<DataListener> listener;
    public static final String TAG = "a";

    public interface DataListener {
        void onPartialData(CaptureConfig config);
        void onFullData(CaptureConfig config);
        void onDisconnected();
    }

    public BluetoothDataReceiver() {
        bluetooth = BleConnectionManager.getInstance();
        bluetooth.registerCallback(this);
        bluetooth.registerStateListener(this);
    }

    @Override
    public void onDataReceived(int errCode, JXDeviceModel model, byte[] data, DeviceMessage status) {
        String addr = model.address;
        if (errCode == 32797) {
            CaptureConfig cfg = new CaptureConfig();
            // Requires data to hold at least 12 bytes here, and 14 in the next branch. Each pair
            // of bytes is handed to ByteConverter.bytesToInt as a two-byte array.
            int minValue = ByteConverter.bytesToInt(new byte[]{data[8], data[9]});
            int maxValue = ByteConverter.bytesToInt(new byte[]{data[10], data[11]});
            cfg.minValue = minValue;
            cfg.maxValue = maxValue;
            if (listener != null && listener.get() != null) {
                listener.get().onPartialData(cfg);
            }
        } else if (errCode == 32796) {
            CaptureConfig cfg = new CaptureConfig();
            int level = ByteConverter.bytesToInt(new byte[]{data[8], data[9]});
            int mode = ByteConverter.bytesToInt(new byte[]{data[10], data[11]});
            int type = ByteConverter.bytesToInt(new byte[]{data[12], data[13]});
            cfg.level = level;
            cfg.mode = mode;
            cfg.type = type;
            if (listener != null && listener.get() != null) {
                listener.get().onFullData(cfg);
            }
        }
    }

    @Override public void onDevicesScanned(ArrayList<JXDeviceModel> list) {}
    @Override public void onDeviceUpdated(JXDeviceModel model) {}
    @Override public void onConnectingStart(JXDeviceModel model) {}

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model) {
        if (listener != null && listener.get() != null) {
            listener.get().onDisconnected();
        }
    }

    @Override public void onDeviceDisconnecting(JXDeviceModel model) {}
    @Override public void onDeviceDeleted(JXDeviceModel model) {}
    @Override public void onServicesReady(JXDeviceModel model) {}
    @Override public void onDeviceConnected(JXDeviceModel model) {}
    @Override public void onDeviceUnbonded(JXDeviceModel model) {}
    @Override public void onDeviceBonded(JXDeviceModel model) {}
    @Override public void onBondCancelled(JXDeviceModel model) {}
    @Override public void onBondRemoved(JXDeviceModel model) {}
    @Override public void onDeviceRemoved(JXDeviceModel model) {}

    /**
     * Does nothing without a manager or a connected device. Otherwise it sends the keyboard
     * version query and then the cloud version query to the same model, both with mode 60.
     */
    public void requestStatus() {
        if (bluetooth == null) return;
        JXDeviceModel model = bluetooth.getConnectedModel();
        if (model == null) return;
        Command cmd = CameraCommands.queryKeyboardVersion();
        bluetooth.sendDataWithMode(model, cmd, 60);
        Command cloudCmd = CameraCommands.queryCloudVersion();
        bluetooth.sendDataWithMode(model, cloudCmd, 60);
    }

    public void unregister() {
        if (bluetooth != null) {
            bluetooth.unregisterCallback(this);
            bluetooth.unregisterStateListener(this);
        }
    }

    @Override public void onBluetoothOn() {}
    @Override public void onBluetoothOff() {}

    /**
     * A null argument clears the reference instead of wrapping null, so later callbacks see no
     * listener.
     */
    public void setListener(DataListener listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        } else {
            this.listener = null;
        }
    }
}
