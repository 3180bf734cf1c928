/*
 * Helpers for Bluetooth device lists: turning an RSSI reading into a signal-bar icon, asking the
 * user to switch Bluetooth on, and ordering devices for display. groupByConnectState splits a list
 * into buckets by connection state, sorts each bucket with sortBySignal, and joins the buckets in
 * a fixed order; invalidRssi supplies the sentinel that the sort treats specially.
 */
package app.device3;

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
     * Sentinel for a device with no usable reading; signalIconRes maps it to the empty icon
     * because it is below -90.
     */
    public static int invalidRssi() {
        return -9999;
    }

    /**
     * Strictly below -85 counts as weak, so -85 itself is not weak, the same boundary where
     * signalIconRes drops from two bars to one.
     */
    public static boolean isWeakSignal(int rssi) {
        return rssi < -85;
    }

    public static @DrawableRes
    int signalIconRes(int rssi) {
        if (rssi > 0) {
            return R.drawable.home_signal_0;
        }

        // -70 ~ 0 db
        if (rssi >= -70) {
            return R.drawable.home_signal_5;
        }

        // -75 ~ -71 db
        if (rssi >= -75) {
            // For example -72 fails the -70 test and passes this one, so it gets four bars.
            return R.drawable.home_signal_4;
        }

        // -80 ~ -76 db
        if (rssi >= -80) {
            return R.drawable.home_signal_3;
        }

        // -85 ~ -81 db
        if (rssi >= -85) {
            return R.drawable.home_signal_2;
        }

        // -90 ~ -86 db
        if (rssi >= -90) {
            return R.drawable.home_signal_1;
        }

        // Anything below -90 lands here, e.g. -91 or the -9999 sentinel.
        return R.drawable.home_signal_0;
    }

    @SuppressLint("MissingPermission")
    public static void requestBluetoothEnable(Activity contextImpl) {
        // The outcome comes back through the activity's onActivityResult with request code 443,
        // which the caller must check to learn whether the user agreed.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        contextImpl.startActivityForResult(intent,443);
    }

    /**
     * Sorts in place, strongest signal first, with entries holding the invalidRssi sentinel placed
     * ahead of all valid readings; Collections.sort is stable, so equal entries keep their
     * existing order.
     */
    public static void sortBySignal(ArrayList<JXDeviceModel> listData) {
        Collections.sort(listData, new Comparator<JXDeviceModel>() {
            @Override
            public int compare(JXDeviceModel o1, JXDeviceModel o2) {
                // Both readings valid: the larger, less negative RSSI comes first, e.g. -60 before
                // -80.
                if (o1.signalStrength != BluetoothUtils.invalidRssi() && o2.signalStrength != BluetoothUtils.invalidRssi()) {
                    if (o1.signalStrength > o2.signalStrength) {
                        return -1;
                    }
                    if (o1.signalStrength == o2.signalStrength) {
                        return 0;
                    }
                    return 1;
                }

                if (o1.signalStrength == BluetoothUtils.invalidRssi() && o2.signalStrength != BluetoothUtils.invalidRssi()) {
                    return -1;
                }

                if (o1.signalStrength != BluetoothUtils.invalidRssi() && o2.signalStrength == BluetoothUtils.invalidRssi()) {
                    return 1;
                }

                return 0;
            }
        });
    }

    /**
     * Returns null for null input and the same list object for an empty one; otherwise a new list
     * in the order connected, connecting, unconnected, disconnecting, then everything else, each
     * bucket sorted strongest first.
     */
    public static ArrayList<JXDeviceModel> groupByConnectState(ArrayList<JXDeviceModel> listData) {
        if (listData == null) {
            return null;
        }

        if (listData.isEmpty()) {
            return listData;
        }

        ArrayList<JXDeviceModel> groupList = new ArrayList<>();

        ArrayList<JXDeviceModel> connectedList = new ArrayList<>();
        ArrayList<JXDeviceModel> connectingList = new ArrayList<>();
        ArrayList<JXDeviceModel> unConnectList = new ArrayList<>();
        ArrayList<JXDeviceModel> disconnectedList = new ArrayList<>();
        ArrayList<JXDeviceModel> otherList = new ArrayList<>();

        // group
        for (JXDeviceModel model : listData) {
            JXDeviceModel.JXDeviceConnectType state = model.connectState;
            if (state == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                connectedList.add(model);
            } else if (state == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                connectingList.add(model);
            } else if (state == JXDeviceModel.JXDeviceConnectType.DeviceUnConnect) {
                unConnectList.add(model);
            } else if (state == JXDeviceModel.JXDeviceConnectType.DeviceDisConnecting) {
                disconnectedList.add(model);
            } else {
                // Any other state, including a null connectState, is listed last.
                otherList.add(model);
            }
        }

        // sort
        BluetoothUtils.sortBySignal(connectedList);
        BluetoothUtils.sortBySignal(connectingList);
        BluetoothUtils.sortBySignal(unConnectList);
        BluetoothUtils.sortBySignal(disconnectedList);
        BluetoothUtils.sortBySignal(otherList);

        // add to output
        groupList.addAll(connectedList);
        groupList.addAll(connectingList);
        groupList.addAll(unConnectList);
        groupList.addAll(disconnectedList);
        groupList.addAll(otherList);

        return groupList;
    }
}
