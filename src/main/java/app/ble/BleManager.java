package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.ble.queue.BleSendQueue;
import app.bluetooth.protocol.BluetoothCommandParser;
import app.bluetooth.protocol.BluetoothProtocolHandler;
import app.bluetooth2.BluetoothDeviceCache;
import app.bluetooth2.BluetoothPairManager;
import app.camera.model.CameraSetting;
import app.camera.model.MediaSegment;
import app.camera.move.MoveRequest;
import app.protocol2.Frame;
import app.protocol2.Packet2;
import app.protocol2.RawPacket;
import app.sort.SortSettingsStore;

import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.blueTooth.other.JXBluetoothMonitorReceiver;
import com.pelrono.dratanix.managers.locationAbout.other.JXAppLocationReceiver;

import protocol.CommandBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import protocol.FrameInfo;

/**
 * The app's BLE core: scans for gimbals with supported names, connects through GATT, enables
 * notifications on the gimbal's service, writes commands through BleSendQueue split by the MTU,
 * and hands received bytes to the frame protocol of the device's category. The service found
 * picks the category: 1 is the 0x55 protocol with the FF FF handshake, 2 the A5 5A protocol.
 * Gatt callbacks are moved to the main thread; listeners are called there.
 */
@SuppressLint("MissingPermission")
public class BleManager implements BleSendQueue.Listener, BluetoothProtocolHandler.Callback,
        BluetoothCommandParser.CommandListener, JXDeviceModel.ConnectTimeoutListener,
        BluetoothPairManager.PairListener, JXBluetoothMonitorReceiver.BluetoothStateListener,
        JXAppLocationReceiver.LocationSwitchListener {

    public static final UUID SERVICE_CATEGORY1 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_CATEGORY1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_CATEGORY2 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CATEGORY2 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CATEGORY2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int DEFAULT_MTU = 23;
    public static final int REQUEST_MTU = 185;
    public static final int AUTO_CONNECT_DELAY = 1000;

    public static BleManager instance;

    public Context context;
    public BluetoothAdapter adapter;
    public Handler mainHandler;
    public BleSendQueue sendQueue;
    public BluetoothProtocolHandler protocolHandler;
    public BluetoothCommandParser commandParser;
    public BluetoothDeviceCache historyStore;
    public BluetoothPairManager pairManager;
    public JXBluetoothMonitorReceiver stateReceiver;
    public JXAppLocationReceiver locationReceiver;
    public boolean scanning;
    public boolean autoConnectEnabled = true;
    public String pairingAddress;
    public final ArrayList<JXDeviceModel> devices = new ArrayList<>();
    public final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    public final Map<String, BluetoothGattCharacteristic> writeCharacteristics = new ConcurrentHashMap<>();
    public final List<ConnectProxy> connectProxies = new CopyOnWriteArrayList<>();
    public final List<SwitchProxy> switchProxies = new CopyOnWriteArrayList<>();

    public interface ConnectProxy {
        void onBeforeConnect();

        void onDevicesChanged(ArrayList<JXDeviceModel> devices);

        void onDeviceConnecting(JXDeviceModel device, ArrayList<JXDeviceModel> devices);

        void onDeviceLinked(JXDeviceModel device, ArrayList<JXDeviceModel> devices);

        void onDeviceReady(JXDeviceModel device);

        void onDeviceConnected(JXDeviceModel device, ArrayList<JXDeviceModel> devices);

        void onDeviceConnectTimeout(JXDeviceModel device);

        void onDeviceDisconnected(@Nullable JXDeviceModel device, ArrayList<JXDeviceModel> devices);

        void onDeviceBondStarted(JXDeviceModel device);

        void onDeviceBonded(JXDeviceModel device);

        void onDeviceBondFailed(JXDeviceModel device);

        void onDeviceBondCancelled(JXDeviceModel device, boolean bondFailed);

        void onDeviceDisBonding(JXDeviceModel device);

        void onDeviceUnbonded(JXDeviceModel device);

        void onDeviceData(int command, JXDeviceModel device, byte[] data, FrameInfo info);
    }

    public interface SwitchProxy {
        void onSwitchReset();

        void onSwitchCleared();
    }

    public interface DeviceListener extends ConnectProxy {
    }

    public interface DeviceStateListener extends SwitchProxy {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        sendQueue = new BleSendQueue(DEFAULT_MTU - 3, this);
        protocolHandler = new BluetoothProtocolHandler(this);
        commandParser = new BluetoothCommandParser(this);
        historyStore = new BluetoothDeviceCache(this.context);
        if (adapter == null) {
            return;
        }
        pairManager = new BluetoothPairManager(this.context);
        pairManager.setListener(this);
        pairManager.registerReceiver();
        stateReceiver = new JXBluetoothMonitorReceiver();
        stateReceiver.setStateListener(this);
        this.context.registerReceiver(stateReceiver, stateReceiver.createIntentFilter());
        locationReceiver = new JXAppLocationReceiver();
        locationReceiver.setCallBack(this);
        this.context.registerReceiver(locationReceiver, locationReceiver.getIntentFilter());
    }

    // ============================== adapter state ==============================

    public boolean isAdapterAvailable() {
        return adapter != null;
    }

    public boolean isBleSupported() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    public BluetoothDeviceCache getHistoryStore() {
        return historyStore;
    }

    public void setAutoConnectEnabled(boolean enabled) {
        autoConnectEnabled = enabled;
    }

    @Override
    public void onBluetoothOn() {
        for (SwitchProxy proxy : switchProxies) {
            proxy.onSwitchReset();
        }
    }

    @Override
    public void onBluetoothOff() {
        scanning = false;
        for (String address : new ArrayList<>(gatts.keySet())) {
            closeGatt(address);
        }
        for (JXDeviceModel model : devices) {
            model.reset();
        }
        devices.clear();
        sendQueue.requestClear();
        for (SwitchProxy proxy : switchProxies) {
            proxy.onSwitchCleared();
        }
    }

    @Override
    public void onLocationSwitched() {
        if (scanning) {
            startScan();
        }
    }

    // ============================== listeners ==============================

    public void addConnectProxy(ConnectProxy proxy) {
        if (!connectProxies.contains(proxy)) {
            connectProxies.add(proxy);
        }
    }

    public void removeConnectProxy(ConnectProxy proxy) {
        connectProxies.remove(proxy);
    }

    public void addSwitchProxy(SwitchProxy proxy) {
        if (!switchProxies.contains(proxy)) {
            switchProxies.add(proxy);
        }
    }

    public void removeSwitchProxy(SwitchProxy proxy) {
        switchProxies.remove(proxy);
    }

    public void addDataListener(ConnectProxy proxy) {
        addConnectProxy(proxy);
    }

    public void addConnectionListener(SwitchProxy proxy) {
        addSwitchProxy(proxy);
    }

    public final ArrayList<JXDeviceModel> copyDevices() {
        return new ArrayList<>(devices);
    }

    public final void notifyDevicesChanged() {
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDevicesChanged(copyDevices());
        }
    }

    // ============================== scan ==============================

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mainHandler.post(() -> onDeviceFound(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
        }
    };

    public void startScan() {
        if (!isBluetoothEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        ArrayList<JXDeviceModel> kept = new ArrayList<>();
        for (JXDeviceModel model : devices) {
            if (!model.isUnConnected()) {
                kept.add(model);
            }
        }
        devices.clear();
        devices.addAll(kept);
        notifyDevicesChanged();
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = isBluetoothEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public final void onDeviceFound(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        JXDeviceModel model = findModel(device.getAddress());
        if (model != null) {
            model.signalStrength = result.getRssi();
            return;
        }
        model = JXDeviceModel.fromDevice(device, result.getRssi(), historyStore.contains(device.getAddress()));
        if (model == null) {
            return;
        }
        updateBondState(model, device);
        devices.add(model);
        sortDevices();
        notifyDevicesChanged();
    }

    /**
     * Orders the list by device kind as the search sort settings list the kinds; kinds the
     * settings do not name come last, in the order found.
     */
    public final void sortDevices() {
        ArrayList<Integer> kinds = new ArrayList<>();
        for (JXSearchSortSettingModel setting : new SortSettingsStore().getSortSettings()) {
            kinds.add(setting.id);
        }
        devices.sort(Comparator.comparingInt(model -> kinds.contains(model.deviceKind)
                ? kinds.indexOf(model.deviceKind) : kinds.size()));
    }

    public final void updateBondState(JXDeviceModel model, BluetoothDevice device) {
        int bond = device.getBondState();
        if (bond == BluetoothDevice.BOND_BONDING) {
            model.bondState = JXDeviceModel.JXDeviceBondType.DeviceBonding;
        } else if (bond == BluetoothDevice.BOND_BONDED) {
            model.bondState = pairManager.isConnected(device)
                    ? JXDeviceModel.JXDeviceBondType.DeviceBondedAndConnected
                    : JXDeviceModel.JXDeviceBondType.DeviceBondedAndNoConnected;
        } else {
            model.bondState = JXDeviceModel.JXDeviceBondType.DeviceUnBond;
        }
    }

    // ============================== models ==============================

    @Nullable
    public final JXDeviceModel findModel(String address) {
        for (JXDeviceModel model : devices) {
            if (model.address.equals(address)) {
                return model;
            }
        }
        return null;
    }

    @Nullable
    public JXDeviceModel findConnectedModel() {
        for (JXDeviceModel model : devices) {
            if (model.isConnected()) {
                return model;
            }
        }
        return null;
    }

    @Nullable
    public JXDeviceModel getConnectedDevice() {
        return findConnectedModel();
    }

    @Nullable
    public JXDeviceModel getCurrentDevice() {
        return findConnectedModel();
    }

    public boolean hasConnectedDevice() {
        return findConnectedModel() != null;
    }

    @Nullable
    public String getConnectedAddress() {
        JXDeviceModel model = findConnectedModel();
        return model == null ? null : model.address;
    }

    public List<JXDeviceModel> copyConnectedModels() {
        ArrayList<JXDeviceModel> connected = new ArrayList<>();
        for (JXDeviceModel model : devices) {
            if (model.isConnected()) {
                connected.add(model);
            }
        }
        return connected;
    }

    // ============================== connect ==============================

    public void connectDevice(String address) {
        if (!isBluetoothEnabled()) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        JXDeviceModel model = findModel(address);
        if (model == null) {
            model = JXDeviceModel.fromDevice(device, 0, historyStore.contains(address));
            if (model == null) {
                return;
            }
            updateBondState(model, device);
            devices.add(model);
        }
        if (model.isConnectingOrConnected()) {
            return;
        }
        stopScan();
        for (ConnectProxy proxy : connectProxies) {
            proxy.onBeforeConnect();
        }
        closeGatt(address);
        model.reset();
        model.connectionListener = null;
        model.deviceType = 0;
        model.dataBuffer.clear();
        model.connectState = JXDeviceModel.JXDeviceConnectType.DeviceConnecting;
        model.setTimeoutListener(this);
        model.startTimeoutTimer(true);
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceConnecting(model, copyDevices());
        }
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt != null) {
            gatts.put(address, gatt);
        }
    }

    public void reconnectDevice(String address) {
        closeGatt(address);
        JXDeviceModel model = findModel(address);
        if (model != null) {
            model.reset();
        }
        connectDevice(address);
    }

    public void connectWithDefaultDelay() {
        connectAfterDelay(AUTO_CONNECT_DELAY);
    }

    public void connectAfterDelay(int delayMs) {
        mainHandler.postDelayed(() -> {
            if (!autoConnectEnabled) {
                return;
            }
            for (JXDeviceModel model : devices) {
                if (model.isConnectingOrConnected()) {
                    return;
                }
            }
            for (JXDeviceModel model : devices) {
                if (model.autoConnect && model.isUnConnected()) {
                    connectDevice(model.address);
                    return;
                }
            }
        }, delayMs);
    }

    public void startConnection() {
        startScan();
        connectWithDefaultDelay();
    }

    public void requestDisconnect(String address) {
        JXDeviceModel model = findModel(address);
        BluetoothGatt gatt = gatts.get(address);
        if (model == null || gatt == null) {
            return;
        }
        if (!model.isConnected()) {
            closeGatt(address);
            finishDisconnect(model, false);
            return;
        }
        model.connectState = JXDeviceModel.JXDeviceConnectType.DeviceDisConnecting;
        gatt.disconnect();
    }

    public void disconnectAllDevices() {
        for (JXDeviceModel model : copyDevices()) {
            if (!model.isUnConnected()) {
                requestDisconnect(model.address);
            }
        }
    }

    public final void closeGatt(String address) {
        writeCharacteristics.remove(address);
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    @Override
    public void onConnectTimeout(JXDeviceModel model) {
        if (model.isConnected()) {
            return;
        }
        closeGatt(model.address);
        model.reset();
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceConnectTimeout(model);
        }
        notifyDevicesChanged();
    }

    public final void finishDisconnect(JXDeviceModel model, boolean wasConnected) {
        model.reset();
        model.dataBuffer.clear();
        sendQueue.requestClear();
        for (ConnectProxy proxy : connectProxies) {
            if (wasConnected) {
                proxy.onDeviceDisconnected(model, copyDevices());
            } else {
                proxy.onDeviceBondCancelled(model, false);
            }
        }
        notifyDevicesChanged();
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            mainHandler.post(() -> onLinkStateChanged(gatt, address, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mainHandler.post(() -> onServicesFound(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(() -> {
                if (!gatt.requestMtu(REQUEST_MTU)) {
                    onLinkReady(gatt);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendQueue.requestMtu(mtu - 3);
            }
            mainHandler.post(() -> onLinkReady(gatt));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            sendQueue.requestSend();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            byte[] data = value.clone();
            String address = gatt.getDevice().getAddress();
            mainHandler.post(() -> onDataReceived(address, data));
        }
    };

    public final void onLinkStateChanged(BluetoothGatt gatt, String address, int status, int newState) {
        JXDeviceModel model = findModel(address);
        if (model == null || gatts.get(address) != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!gatt.discoverServices()) {
                requestDisconnect(address);
            }
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnected = model.isConnected() || model.isDisConnecting();
            closeGatt(address);
            finishDisconnect(model, wasConnected);
        }
    }

    public final void onServicesFound(BluetoothGatt gatt, int status) {
        String address = gatt.getDevice().getAddress();
        JXDeviceModel model = findModel(address);
        if (model == null) {
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = null;
        BluetoothGattCharacteristic notifyCharacteristic = null;
        BluetoothGattService service = gatt.getService(SERVICE_CATEGORY1);
        if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
            model.deviceType = 1;
            writeCharacteristic = service.getCharacteristic(CHARACTERISTIC_CATEGORY1);
            notifyCharacteristic = writeCharacteristic;
        } else if (status == BluetoothGatt.GATT_SUCCESS && (service = gatt.getService(SERVICE_CATEGORY2)) != null) {
            model.deviceType = 2;
            writeCharacteristic = service.getCharacteristic(WRITE_CATEGORY2);
            notifyCharacteristic = service.getCharacteristic(NOTIFY_CATEGORY2);
        }
        if (writeCharacteristic == null || notifyCharacteristic == null
                || !gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            requestDisconnect(address);
            return;
        }
        writeCharacteristics.put(address, writeCharacteristic);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            onLinkReady(gatt);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public final void onLinkReady(BluetoothGatt gatt) {
        JXDeviceModel model = findModel(gatt.getDevice().getAddress());
        if (model == null || !model.isConnecting()) {
            return;
        }
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceLinked(model, copyDevices());
        }
        if (model.isCategory1()) {
            protocolHandler.sendInit(model);
        } else {
            onConnectStateChanged(model, JXDeviceModel.JXDeviceConnectType.DeviceConnected);
        }
    }

    @Override
    public void onConnectStateChanged(JXDeviceModel device, JXDeviceModel.JXDeviceConnectType connected) {
        if (connected != JXDeviceModel.JXDeviceConnectType.DeviceConnected || !device.isConnecting()) {
            return;
        }
        device.cancelTimeoutTimer();
        device.resetRetry();
        device.connectState = JXDeviceModel.JXDeviceConnectType.DeviceConnected;
        device.lastActiveTime = System.currentTimeMillis();
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceReady(device);
        }
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceConnected(device, copyDevices());
        }
        notifyDevicesChanged();
    }

    public final void onDataReceived(String address, byte[] data) {
        JXDeviceModel model = findModel(address);
        if (model == null || model.isUnConnected()) {
            return;
        }
        model.lastActiveTime = System.currentTimeMillis();
        if (model.isCategory2()) {
            commandParser.parseBytes(data, model);
        } else {
            protocolHandler.onReceive(data, model);
        }
    }

    @Override
    public void onParsed(int command, JXDeviceModel device, byte[] payload, FrameInfo frame) {
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceData(command, device, payload, frame);
        }
    }

    @Override
    public void onCommand(int cmdType, JXDeviceModel device, byte[] cmdData, FrameInfo frameInfo) {
        onParsed(cmdType, device, cmdData, frameInfo);
    }

    // ============================== pairing ==============================

    public void startPairing(String address) {
        JXDeviceModel model = findModel(address);
        if (model == null || !isBluetoothEnabled()) {
            return;
        }
        if (!pairManager.createBond(adapter.getRemoteDevice(address))) {
            for (ConnectProxy proxy : connectProxies) {
                proxy.onDeviceBondFailed(model);
            }
            return;
        }
        model.bondState = JXDeviceModel.JXDeviceBondType.DeviceBonding;
        pairingAddress = address;
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceBondStarted(model);
        }
    }

    public void restartPairing(String address) {
        if (isBluetoothEnabled()) {
            pairManager.removeBond(adapter.getRemoteDevice(address));
        }
        startPairing(address);
    }

    public void cancelPairing(String address) {
        JXDeviceModel model = findModel(address);
        if (model == null || !isBluetoothEnabled()) {
            return;
        }
        requestDisconnect(address);
        model.bondState = JXDeviceModel.JXDeviceBondType.DeviceDisBonding;
        for (ConnectProxy proxy : connectProxies) {
            proxy.onDeviceDisBonding(model);
        }
        if (!pairManager.removeBond(adapter.getRemoteDevice(address))) {
            model.bondState = JXDeviceModel.JXDeviceBondType.DeviceBondUnKnow;
        }
    }

    @Override
    public void onBondStateChanged(int previousState, int newState, BluetoothDevice device) {
        JXDeviceModel model = findModel(device.getAddress());
        if (model == null) {
            return;
        }
        updateBondState(model, device);
        if (newState == BluetoothDevice.BOND_BONDED) {
            for (ConnectProxy proxy : connectProxies) {
                proxy.onDeviceBonded(model);
            }
            if (model.address.equals(pairingAddress)) {
                pairingAddress = null;
                connectDevice(model.address);
            }
        } else if (newState == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDING) {
            for (ConnectProxy proxy : connectProxies) {
                proxy.onDeviceBondFailed(model);
            }
        } else if (newState == BluetoothDevice.BOND_NONE) {
            for (ConnectProxy proxy : connectProxies) {
                proxy.onDeviceUnbonded(model);
            }
        }
        notifyDevicesChanged();
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        onBondStateChanged(device.getBondState(), device.getBondState(), device);
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        onBondStateChanged(device.getBondState(), device.getBondState(), device);
    }

    // ============================== send ==============================

    @Override
    public void sendCommand(JXDeviceModel device, Packet2 packet, @Nullable MoveRequest request) {
        if (device == null || packet == null || packet.encode() == null) {
            return;
        }
        sendQueue.submit(new CameraSetting(device.address, packet.type, packet,
                request == null ? MoveRequest.createDefault() : request));
    }

    public void sendCommand(JXDeviceModel device, FrameInfo info, @Nullable MoveRequest request) {
        if (info == null || info.payload == null) {
            return;
        }
        sendCommand(device, RawPacket.createRaw(info.payload), request);
    }

    public void sendCommandWithId(JXDeviceModel device, Packet2 packet, int delay) {
        sendCommand(device, packet, new MoveRequest(delay));
    }

    public void sendFrame(JXDeviceModel device, Packet2 packet, @Nullable MoveRequest request) {
        sendCommand(device, packet, request);
    }

    public void sendFrame(JXDeviceModel device, Packet2 packet, int delay) {
        sendCommandWithId(device, packet, delay);
    }

    public void sendFrameTimed(JXDeviceModel device, Packet2 packet, int delay) {
        sendCommandWithId(device, packet, delay);
    }

    public void clearCache() {
        sendQueue.clear();
    }

    /**
     * Mode set for the mode numbered as JXDeviceModel.isStatusZero..Three: category 2 takes the
     * number (0x400B), category 1 the mode byte 128, 0, 64 or 192 (0x61). Tracking runs in L (2,
     * sendCommandOn) and ends when the gimbal reports another mode; closing it restores F (1, sendByStatus).
     */
    public final void sendMode(JXDeviceModel device, int mode, @Nullable MoveRequest request) {
        if (device == null) {
            return;
        }
        byte[] modeBytes = {(byte) 128, 0, 64, (byte) 192};
        if (device.isCategory2()) {
            sendCommand(device, Frame.createType2((byte) 1, (byte) 3, 0x400B, new byte[]{(byte) mode, 0, 0, 0}, 4), request);
        } else if (device.isCategory1()) {
            sendCommand(device, Frame.createType1((byte) 2, (byte) 12, 97, new byte[]{0, modeBytes[mode], 0, 0, 0, 0}, 6), request);
        }
    }

    public void sendCommandMode0(JXDeviceModel device, @Nullable MoveRequest request) {
        sendMode(device, 0, request);
    }

    public void sendCommandOn(JXDeviceModel device, @Nullable MoveRequest request) {
        sendMode(device, 2, request);
    }

    public void sendByStatus(JXDeviceModel device, @Nullable MoveRequest request) {
        sendMode(device, 1, request);
    }

    public void sendCommandMode2(JXDeviceModel device, @Nullable MoveRequest request) {
        sendMode(device, 3, request);
    }

    public void sendHandshake(JXDeviceModel device, @Nullable MoveRequest request) {
        if (device == null) {
            return;
        }
        if (device.isCategory2()) {
            sendCommand(device, Frame.createType2((byte) 1, (byte) 3, 0x800F, new byte[]{0}, 1), request);
        } else if (device.isCategory1()) {
            sendCommand(device, Frame.createType1((byte) 2, (byte) 11, 81, null, 0), request);
        }
    }

    public void sendCommandMode1(JXDeviceModel device, @Nullable MoveRequest request) {
        if (device == null) {
            return;
        }
        if (device.isCategory2()) {
            sendCommand(device, Frame.createType2((byte) 1, (byte) 3, 0x800B, null, 0), request);
        } else if (device.isCategory1()) {
            sendCommand(device, Frame.createType1((byte) 2, (byte) 11, 97, null, 0), request);
        }
    }

    /**
     * Turns at a constant speed with the center-follow frame (category 1: 0x23; category 2: 0x4026
     * mode 2, speed first; x/y in -1000..1000).
     */
    public final void sendTurn(JXDeviceModel device, int x, int y, @Nullable MoveRequest request) {
        if (device == null) {
            return;
        }
        byte[] body = {(byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), 1};
        if (device.isCategory2()) {
            sendCommand(device, CommandBuilder.setCenterFollowSpeed(x, y, 1), request);
        } else {
            sendCommand(device, Frame.createType1((byte) 2, (byte) 11, 35, body, body.length), request);
        }
    }

    public void turnLeft(JXDeviceModel device, @Nullable MoveRequest request) {
        sendTurn(device, -1000, 0, request);
    }

    public void turnRight(JXDeviceModel device, @Nullable MoveRequest request) {
        sendTurn(device, 1000, 0, request);
    }

    public void turnUp(JXDeviceModel device, @Nullable MoveRequest request) {
        sendTurn(device, 0, 1000, request);
    }

    public void turnDown(JXDeviceModel device, @Nullable MoveRequest request) {
        sendTurn(device, 0, -1000, request);
    }

    @Override
    public void onCommandReady(MediaSegment command) {
        BluetoothGatt gatt = gatts.get(command.path);
        BluetoothGattCharacteristic characteristic = writeCharacteristics.get(command.path);
        boolean written = false;
        if (gatt != null && characteristic != null) {
            characteristic.setValue(command.data);
            written = gatt.writeCharacteristic(characteristic);
        }
        if (!written) {
            sendQueue.requestSend();
        }
        MoveRequest.MoveListener listener = command.encoder;
        if (listener == null) {
            return;
        }
        boolean success = written;
        mainHandler.post(() -> {
            if (success) {
                listener.onSend(command.path, true, command.index, command.thumbnail, command.state);
            } else {
                listener.onReceive(command.path, false, command.index, command.thumbnail, command.state);
            }
        });
    }
}
