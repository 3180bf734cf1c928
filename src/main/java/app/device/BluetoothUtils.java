/*
 * Bluetooth helpers for the device list: asking the system to turn Bluetooth on, ordering scanned
 * devices, and mapping RSSI readings to signal icons. groupDevicesByState puts devices into
 * buckets by connection state in a fixed order. It sorts each bucket with sortDevices, which ranks
 * devices by their source field against the -9999 marker from getInvalidRssi. The signal helpers
 * share a threshold: below -85 counts as weak, and the icon steps down there from two bars to one.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.annotation.DrawableRes;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BluetoothUtils {

    /**
     * 蓝牙操作请求码
     */
    public final static int REQUEST_ENABLE_BLUETOOTH = 0x01BB;

    /**
     * 请求打开蓝牙
     *
     * @param activity
     */
    @SuppressLint("MissingPermission")
    public static void requestEnableBluetooth(Activity activity) {
        // The system shows its own prompt to enable Bluetooth; this method returns at once without
        // waiting for the answer.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * 将设备按照信号强度从大到小排序
     *
     * @param devices
     */
    public static void sortDevices(ArrayList<JXDeviceModel> devices) {

        // Sorts the list in place. Valid readings go from strong to weak, so -60 comes before -80.
        Collections.sort(devices, new Comparator<JXDeviceModel>() {

            @Override
            public int compare(JXDeviceModel a1, JXDeviceModel a2) {
                if (a1.source != BluetoothUtils.getInvalidRssi()
                        && a2.source != BluetoothUtils.getInvalidRssi()) {
                    if (a1.source > a2.source) {
                        return -1;
                    } else if (a1.source == a2.source) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if (a1.source == BluetoothUtils.getInvalidRssi()
                        && a2.source != BluetoothUtils.getInvalidRssi()) {
                    // A device with the invalid marker ranks ahead of one with a reading, so
                    // devices with no reading lead the list: [-60, -9999, -80] becomes [-9999,
                    // -60, -80].
                    return -1;
                } else if (a1.source != BluetoothUtils.getInvalidRssi()
                        && a2.source == BluetoothUtils.getInvalidRssi()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * 将扫描到的设备分类 已连接、连接中、取消连接、未连接
     *
     * @param devices
     * @return
     */
    public static ArrayList<JXDeviceModel> groupDevicesByState(ArrayList<JXDeviceModel> devices) {
        // A null input returns null and an empty list is returned as the same instance; any other
        // input yields a new list, and the argument is left unchanged.
        if (devices == null)
            return null;

        if (devices.isEmpty())
            return devices;

        ArrayList<JXDeviceModel> list = new ArrayList<>();
        ArrayList<JXDeviceModel> connectedList = new ArrayList<>();
        ArrayList<JXDeviceModel> connectingList = new ArrayList<>();
        ArrayList<JXDeviceModel> disconnectingList = new ArrayList<>();
        ArrayList<JXDeviceModel> unConnectList = new ArrayList<>();
        ArrayList<JXDeviceModel> otherList = new ArrayList<>();

        for (JXDeviceModel model : devices) {
            if (model.connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                connectedList.add(model);
            } else if (model.connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                connectingList.add(model);
            } else if (model.connectType == JXDeviceModel.JXDeviceConnectType.DeviceDisConnecting) {
                disconnectingList.add(model);
            } else if (model.connectType == JXDeviceModel.JXDeviceConnectType.DeviceUnConnect) {
                unConnectList.add(model);
            } else {
                // Any other state, including a null connectType, goes to the last bucket.
                otherList.add(model);
            }
        }
        // Each bucket is sorted on its own before concatenation, so connection state always
        // outranks signal strength in the result.
        sortDevices(connectedList);
        sortDevices(connectingList);
        sortDevices(disconnectingList);
        sortDevices(unConnectList);
        sortDevices(otherList);

        list.addAll(connectedList);
        list.addAll(connectingList);
        list.addAll(disconnectingList);
        list.addAll(unConnectList);
        list.addAll(otherList);
        return list;
    }

    /**
     * 根据rssi获取信号强度图标
     *
     * @param rssi
     * @return
     */
    @DrawableRes
    public static int getSignalIcon(int rssi) {

        int icon;
        // A positive reading is shown as no signal.
        if (rssi > 0) {
            return R.drawable.home_signal_0;
        }
        // Bands are 5 dB wide from -70 down to -90. For example, -72 gives signal_4, -88 gives
        // signal_1 and -91 gives signal_0.
        if (rssi >= -70) {
            icon = R.drawable.home_signal_5;
        } else if (rssi >= -75) {
            icon = R.drawable.home_signal_4;
        } else if (rssi >= -80) {
            icon = R.drawable.home_signal_3;
        } else if (rssi >= -85) {
            icon = R.drawable.home_signal_2;
        } else if (rssi >= -90) {
            icon = R.drawable.home_signal_1;
        } else {
            icon = R.drawable.home_signal_0;
        }
        return icon;
    }

    /**
     * 获取无效的rssi值
     */
    public static int getInvalidRssi() {
        // Marker for a missing reading, compared with by sortDevices and isWeakSignal.
        return -9999;
    }

    /**
     * 判断蓝牙信号是否减弱
     *
     * @param rssi
     * @return
     */
    public static boolean isWeakSignal(int rssi) {
        // The marker returns false, so a device with no reading never counts as weak; -86 is weak
        // and -85 is not.
        if (rssi == getInvalidRssi()) {
            return false;
        }
        return rssi < -85;
    }
}
