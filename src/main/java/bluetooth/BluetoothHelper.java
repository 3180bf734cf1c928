/*
 * Wraps the system Bluetooth adapter to list, check, pair and unpair devices whose names pass the
 * ProductNames checks, and passes bond-state and ACL connect/disconnect broadcasts on to one
 * listener. The constructor gets the adapter from the BluetoothManager service. register() must be
 * called before the receiver hears anything from the stored context, and setListener() supplies
 * the callback target, which is held weakly. Broadcasts for devices with unsupported names are
 * dropped before they reach the listener. isConnected and removeBond reach BluetoothDevice methods
 * through reflection and return false on any failure there.
 */
package bluetooth;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import app.device3.ProductNames;

import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class BluetoothHelper {

    /**
     * Null when the hardware has no Bluetooth, because getAdapter() returns null then;
     * getBondedDevices checks for this before using it.
     */
    public BluetoothAdapter adapter;
    public BluetoothManager bluetoothManager;
    public Context context;
    public final String TAG = BluetoothHelper.class.getSimpleName();


    /**
     * Handles the four actions added in register(). Each forwarding branch returns early when no
     * listener was ever set, when the listener has been collected, or when the device name is not
     * supported, so the listener only hears about supported devices.
     */
    @SuppressLint("MissingPermission")
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                if (listener == null) {
                    return;
                }
                if (listener.get() == null) {
                    return;
                }
                // Keeping the strong reference in a local stops the listener from being collected
                // while this branch runs.
                BluetoothListener bluetoothListener = listener.get();
                // A missing extra defaults to -1, which bondStateName reports as the unknown-state
                // label in the log below.
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                Logger.info(TAG, new StringBuilder("蓝牙 - 收到配对状态改变通知 - 旧状态: ").append(bondStateName(prevState)).append("  新状态: ").append(bondStateName(bondState)).toString());
                // 取得產生廣播的Bluetooth device
                BluetoothDevice tempDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String tempDeviceName = tempDevice.getName();
                String address = tempDevice.getAddress();

                // 僅處理支援的裝置
                if (!ProductNames.isSupportedName(tempDeviceName)) {
                    return;
                }

                // Both states are passed so the listener can tell transitions apart, for example
                // BOND_BONDING to BOND_BONDED versus BOND_BONDED to BOND_NONE.
                bluetoothListener.onBondStateChanged(prevState, bondState, tempDevice);
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                Logger.info(TAG,"蓝牙 - 系统已连接设备 - ACTION_ACL_CONNECTED");
                if (listener == null) {
                    return;
                }
                if (listener.get() == null) {
                    return;
                }
                BluetoothDevice tempDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String tempDeviceName = tempDevice.getName();
                if (!ProductNames.isSupportedName(tempDeviceName)) {
                    return;
                }
                listener.get().onDeviceConnected(tempDevice);

            }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                Logger.info(TAG,"蓝牙 - 系统已断开设备 - ACTION_ACL_DISCONNECTED");
                if (listener == null) {
                    return;
                }
                if (listener.get() == null) {
                    return;
                }
                BluetoothDevice tempDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String tempDeviceName = tempDevice.getName();
                if (!ProductNames.isSupportedName(tempDeviceName)) {
                    return;
                }
                listener.get().onDeviceDisconnected(tempDevice);

            }else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){
                // This action is only logged, because BluetoothListener has no callback for it.
                Logger.info(TAG,"蓝牙 - 不知道是什么 - ACTION_ACL_DISCONNECT_REQUESTED");

            }
        }
    };

    /**
     * Null until setListener is called, and its get() turns null once the listener is collected;
     * the receiver checks both cases before each callback.
     */
    public WeakReference<BluetoothListener> listener;
    /**
     * Callbacks are fired from the receiver. register() passes no Handler to registerReceiver, so
     * they run on the main thread.
     */
    public interface BluetoothListener{
        /**
         * 裝置配對狀態資料變更
         */
        public void onBondStateChanged(int previousState, int bondState, BluetoothDevice device);
        /**
         * 裝置已連接
         */
        public void onDeviceConnected(BluetoothDevice device);

        /**
         * 裝置已中斷連接
         */
        public void onDeviceDisconnected(BluetoothDevice device);

    }

    public BluetoothHelper(Context context) {
        this.context = context;
        // The context is kept because register() needs it later to attach the receiver.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }
    /**
     * A true result only means that pairing was started. The outcome arrives later as
     * ACTION_BOND_STATE_CHANGED through onBondStateChanged.
     */
    @SuppressLint("MissingPermission")
    public boolean createBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        return device.createBond();
    }
    /*
     * 根據地址取得裝置
     */
    @Nullable
    public BluetoothDevice getDeviceByAddress(String address) {
        // Searches only the filtered list of bonded devices. A device that is unpaired, or whose
        // name is unsupported, gives null, and addresses are matched exactly with String.equals,
        // so letter case matters.
        ArrayList<BluetoothDevice> devices = this.getBondedDevices();
        if (devices == null) {
            return null;
        }
        BluetoothDevice device = null;
        for(BluetoothDevice item:devices){
            if (item.getAddress().equals(address)){
                device = item;
                break;
            }
        }
        return device;
    }

    /*
     * 取得已配對的設備
     */
    @SuppressLint("MissingPermission")
    public ArrayList<BluetoothDevice> getBondedDevices() {
        // Returns an empty list instead of null when there is no adapter or the system gives no
        // set, so callers can iterate over the result directly.
        ArrayList<BluetoothDevice> bondList = new ArrayList<>();
        if (adapter == null) {
            return bondList;
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null) {
            return bondList;
        }
        for (BluetoothDevice item : bondedDevices) {
            String deviceName = item.getName();
            // A device is kept only if its name is present and non-empty, maps to a non-zero
            // product type, and is also accepted by isSupportedName.
            if (deviceName == null || deviceName.isEmpty() || ProductNames.getTypeFromName(deviceName) == 0) {
                continue;
            }
            if (!ProductNames.isSupportedName(deviceName)) {
                continue;
            }

            bondList.add(item);

        }
        return bondList;

    }

    public boolean isConnected(BluetoothDevice device){
        if (device == null){
            return false;
        }
        try {
            // The method is looked up by name through reflection. Any failure to find or invoke
            // it, or an unexpected result, lands in the catch block and reads as not connected.
            Method m = device.getClass()
                    .getMethod("isConnected", (Class[]) null);
            boolean connected = (boolean) m.invoke(device, (Object[]) null);
            return connected;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * True only for a bonded device with a supported name at exactly this address, because the
     * lookup goes through getBondedDevices.
     */
    public boolean hasDevice(String address){
        return getDeviceByAddress(address) != null;
    }

    public boolean removeBond(BluetoothDevice device){
        if (device == null) {
            return false;
        }
        try {
            // Called through reflection like isConnected. A true result means the unpair request
            // was issued, and the bond change is later reported through the receiver.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            boolean result =  (boolean) m.invoke(device, (Object[]) null);
            Logger.debug(TAG,"蓝牙 - 取消配对执行方法返回值: " + result);
            return result;
        } catch (Exception e) {
            return false;
        }
    }


    @SuppressLint("MissingPermission")
    public boolean isPaired(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        return BluetoothDevice.BOND_BONDED == device.getBondState();
    }

    @SuppressLint("MissingPermission")
    public boolean isBondingOrBonded(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // The state is read once so that both comparisons test the same value.
        int bondState = device.getBondState();
        return bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_BONDING;
    }

    @SuppressLint("MissingPermission")
    public boolean isBonding(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        return device.getBondState() == BluetoothDevice.BOND_BONDING;
    }

    @SuppressLint("MissingPermission")
    public boolean isNotBonded(BluetoothDevice device) {
        // A null device gives false here as well, so null counts as neither bonded nor not bonded.
        if (device == null) {
            return false;
        }
        return BluetoothDevice.BOND_NONE == device.getBondState();

    }

    public void register() {
        //Register for broadcasts on BluetoothDevice
        if (context == null) {
            return;
        }


        final IntentFilter bondFilter = new IntentFilter();
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bondFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bondFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        // The receiver is tied to the stored context, so broadcasts arrive only while that
        // registration lasts.
        context.registerReceiver(receiver, bondFilter);

    }

    public void setListener(BluetoothListener listener) {
        // Replaces any earlier listener. Passing null produces a reference whose get() is null,
        // and the receiver treats that as having no listener.
        this.listener = new WeakReference<BluetoothListener>(listener);
    }



    /**
     * Turns BOND_* constants into log labels. Any other code, including the -1 default for a
     * missing extra, gives the unknown label.
     */
    public String bondStateName(int code) {
        // 取得狀態名稱
        if (code == BluetoothDevice.BOND_BONDED) {
            return "已配对";
        } else if (code == BluetoothDevice.BOND_BONDING) {
            return "配对中";
        } else if (code == BluetoothDevice.BOND_NONE) {
            return "未配对";
        } else {
            return "未知状态";
        }
    }
}
