/*
 * Wraps the system BluetoothAdapter to query and change bond and connection state, limited to
 * bonded devices whose names ProductNames accepts. Queries start from getBondedDevicesWithName,
 * which filters the adapter's bonded set; findDeviceByAddress, hasDevice, isDeviceConnected and
 * getConnectedDevices all build on it. The hidden BluetoothDevice methods isConnected and
 * removeBond are reached through reflection. For events, registerReceiver hooks the receiver to
 * bond-state and ACL broadcasts, and setListener supplies a weakly held PairListener that the
 * receiver notifies only for supported device names.
 */
package app.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.LogUtils;
import app.device3.ProductNames;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * 蓝牙配对管理类
 */
public class BluetoothPairManager{

    /**
     * Manages system pairing and connection events, limited to devices whose names ProductNames
     * supports.
     */
    public static final String LOG_PREFIX = "蓝牙系统配对管理 - ";
    public final String LOG_TAG ="蓝牙日志" ;
    public BluetoothAdapter adapter;
    public BluetoothManager bluetoothManager;
    public Context context;
    /**
     * Held weakly so this manager does not keep the listener alive; once it is collected or was
     * never set, broadcasts are dropped.
     */
    public WeakReference<PairListener> listener;

    /**
     * 配对状态监听接口
     * 当蓝牙设备配对相关事件发生时回调
     */
    public interface PairListener {
        /**
         * 蓝牙配对状态变化回调
         * @param previousState 之前的配对状态 (使用BluetoothDevice中的状态常量)
         * @param newState 当前的最新状态 (使用BluetoothDevice中的状态常量)
         * @param device 关联的蓝牙设备对象
         */
        void onBondStateChanged(int previousState, int newState, BluetoothDevice device);

        /**
         * 设备连接成功回调
         * @param device 关联的蓝牙设备对象
         */
        void onConnected(BluetoothDevice device);

        /**
         * 设备断开连接回调
         * @param device 关联的蓝牙设备对象
         */
        void onDisconnected(BluetoothDevice device);
    }

    public BluetoothPairManager(Context context) {
        this.context = context;
        // getAdapter can return null on hardware without Bluetooth, which getBondedDevicesWithName
        // checks before use.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

    /**
     * 判断蓝牙设备是否已连接
     * <p>
     * 通过反射调用BluetoothDevice的隐藏方法isConnected()实现
     *
     * @param device 蓝牙设备对象
     * @return 如果设备已连接返回true, 否则返回false
     */
    public boolean isConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean isConnected = false;

        try {
            // getMethod finds only public methods; an exception from lookup or invocation leaves
            // the result false.
            Method method = device.getClass().getMethod("isConnected");
            isConnected = (boolean) method.invoke(device);
        } catch (Exception e) {
        }

        return isConnected;
    }

    /**
     * 判断蓝牙设备是否已配对
     */
    @SuppressLint("MissingPermission")
    public boolean isBonded(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        return isBonded;
    }

    @SuppressLint("MissingPermission")
    public boolean isBondingOrBonded(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // The state is read once so both comparisons use the same snapshot.
        int bondState = device.getBondState();
        boolean isBonding = bondState == BluetoothDevice.BOND_BONDING;
        boolean isBonded = bondState == BluetoothDevice.BOND_BONDED;
        return isBonded || isBonding;
    }

    /**
     * 判断蓝牙设备是否处于配对中
     */
    @SuppressLint("MissingPermission")
    public boolean isBonding(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean isBonding = device.getBondState() == BluetoothDevice.BOND_BONDING;
        return isBonding;
    }

    /**
     * 判断蓝牙设备是否未配对
     */
    @SuppressLint("MissingPermission")
    public boolean isBondNone(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean bond = device.getBondState() == BluetoothDevice.BOND_NONE;
        return bond;
    }

    /**
     * 创建蓝牙设备配对
     * <p>
     * 调用设备的createBond方法发起配对请求
     *
     * @param device 要配对的蓝牙设备
     * @return 如果配对请求发送成功返回true, 否则返回false
     */
    @SuppressLint("MissingPermission")
    public boolean createBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // True means only that pairing was started; the outcome arrives later as
        // ACTION_BOND_STATE_CHANGED through the receiver.
        return device.createBond();
    }

    /**
     * 获取当前已连接的蓝牙设备列表
     * <p>
     * 遍历所有已配对设备，筛选出当前已连接的设备
     *
     * @return 包含所有已连接蓝牙设备的列表，如果没有则返回空列表
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public ArrayList<BluetoothDevice> getConnectedDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        // Only bonded devices with supported names are checked, so a connected device that is not
        // bonded never appears here.
        ArrayList<BluetoothDevice> bondedDevices = getBondedDevicesWithName();
        for (BluetoothDevice device : bondedDevices) {
            if (isConnected(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * 获取所有已配对的指定蓝牙设备
     * <p>
     * 获取所有已配对的蓝牙设备，并过滤出名称受支持的设备
     *
     * @return 包含所有符合条件的已配对蓝牙设备列表，如果没有则返回空列表
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public ArrayList<BluetoothDevice> getBondedDevicesWithName() {
        ArrayList<BluetoothDevice> filteredDevices = new ArrayList<>();
        if (adapter == null) {
            return filteredDevices;
        }
        Set<BluetoothDevice> filteredbondedDevices = adapter.getBondedDevices();
        if (filteredbondedDevices == null) {
            return filteredDevices;
        }
        for (BluetoothDevice device : filteredbondedDevices) {
            String name = device.getName();
            if (name != null && !name.isEmpty()) {
                // A name passes only if ProductNames maps it to a type other than 0 and also
                // reports it as supported; null or empty names are dropped before either call.
                if (ProductNames.getTypeFromName(name) != 0 && ProductNames.isSupportedName(name)) {
                    filteredDevices.add(device);
                }
            }
        }
        return filteredDevices;
    }

    /**
     * 根据设备的MAC地址查找并返回对应的BluetoothDevice对象。
     *
     * @param macAddress 要查找的设备的MAC地址
     * @return 如果找到与给定MAC地址匹配的设备，则返回对应的BluetoothDevice对象；否则返回null
     */
    @Nullable
    public BluetoothDevice findDeviceByAddress(String macAddress) {
        ArrayList<BluetoothDevice> bondedDevices = getBondedDevicesWithName();
        BluetoothDevice found = null;
        if (bondedDevices == null) {
            return null;
        }
        for (BluetoothDevice device : bondedDevices) {
            // Exact string equality, so the given address must match the letter case and format
            // that BluetoothDevice reports.
            if (device.getAddress().equals(macAddress)) {
                found = device;
                break;
            }
        }
        return found;
    }


    /**
     * True only for a bonded device with a supported name at that address, not for any device the
     * adapter knows.
     */
    public boolean hasDevice(String macAddress) {
        BluetoothDevice device = findDeviceByAddress(macAddress);
        return device != null;
    }

    /**
     * 根据设备的MAC地址查找蓝牙设备并检查其连接状态
     *
     * @param macAddress 要查找的设备的MAC地址
     * @return 如果找到并连接了设备，则返回true；否则返回false
     */
    public boolean isDeviceConnected(String macAddress) {
        BluetoothDevice device = findDeviceByAddress(macAddress);
        if (device == null) {
            return false;
        }
        return isConnected(device);
    }

    /**
     * 取消蓝牙设备的配对
     * <p>
     * 通过反射调用BluetoothDevice的隐藏方法removeBond()实现
     *
     * @param device 要取消配对的蓝牙设备对象
     * @return 如果取消配对成功返回true, 否则返回false
     */

    public boolean removeBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        boolean removed = false;
        try {
            Method method = device.getClass().getMethod("removeBond");
            // The hidden method returns a Boolean; any exception from lookup, invocation or
            // unboxing makes this method return false.
            removed = (Boolean) method.invoke(device);
            LogUtils.debug("蓝牙日志",LOG_PREFIX + "取消配对执行方法返回值: " + removed);
        } catch (Exception e) {
            return false;
        }
        return removed;
    }
    @SuppressLint("MissingPermission")
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both checks are needed: the reference stays null until setListener runs, and its
            // referent can be cleared by garbage collection.
            if(listener == null){
                return;
            }
            if(listener.get() == null){
                return;
            }
            PairListener pairListener = listener.get();

            if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 获取配对前的配对状态
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                // 获取配对后的状态
                int currentBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                LogUtils.error("蓝牙日志",LOG_PREFIX + "收到配对状态改变通知 - 旧状态: " + getBondStateName(previousBondState) + "  新状态: " + getBondStateName(currentBondState));

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                String deviceName = device.getName();
                String deviceMacAddress = device.getAddress();
                // Bond changes are forwarded only for supported names; how a null name is treated
                // is up to ProductNames.
                if (!ProductNames.isSupportedName(deviceName)) {
                    return;
                }
                // Passing both states lets the listener tell, for example, bonding to bonded
                // (success) from bonding to none (failure or cancel).
                pairListener.onBondStateChanged(previousBondState,currentBondState,device);

            }else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                LogUtils.error("蓝牙日志",LOG_PREFIX+"系统已连接设备 - ACTION_ACL_CONNECTED");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Connect events are forwarded only when the device name is supported; other
                // devices are logged and ignored.
                if(ProductNames.isSupportedName(device.getName())){
                    listener.get().onConnected(device);
                }

            }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogUtils.error("蓝牙日志",LOG_PREFIX+"系统已断开设备 - ACTION_ACL_DISCONNECTED");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(ProductNames.isSupportedName(device.getName())){
                    listener.get().onDisconnected(device);
                }
            }else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                // Only logged; no listener call is made for this action.
                LogUtils.error("蓝牙日志",LOG_PREFIX+"不知道是什么 - ACTION_ACL_DISCONNECT_REQUESTED");
            }
        }
    };

    /**
     * 注册蓝牙配对广播接收器
     */
    public void registerReceiver(){
        if(context == null){
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 蓝牙配对状态改变
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 设备的连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 设备的断开
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED );//不知道是什么
        // From here the receiver gets the four actions above until it is unregistered from the
        // same context.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 设置配对状态监听器
     *
     * @param listener 要设置的配对状态监听器，可以为null（表示移除监听）
     */
    public void setListener(PairListener listener) {
        // A null listener is still wrapped, and the receiver treats it like a collected one,
        // ignoring every event.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 根据蓝牙设备的配对状态值返回对应的中文名称描述
     *
     * @param state 需要转换为名称的设备状态值，应为以下预定义状态之一:
     *              BluetoothDevice.BOND_NONE (未配对)
     *              BluetoothDevice.BOND_BONDING (配对中)
     *              BluetoothDevice.BOND_BONDED (已配对)
     * @return 返回状态对应的描述字符串，如果状态值不匹配任何已知状态则返回"未知状态"
     */
    public String getBondStateName(int state) {
        // For example, the -1 default from a missing extra matches none of the three constants and
        // yields "未知状态".
        if (state == BluetoothDevice.BOND_BONDED) return "已配对";
        if (state == BluetoothDevice.BOND_BONDING) return "配对中";
        if (state == BluetoothDevice.BOND_NONE) return "未配对";
        return "未知状态";
    }
}
