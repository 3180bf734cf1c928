/*
 * Links a screen to the BleManager singleton by registering as its connect and switch proxy. It
 * tracks whether a device is connected, shows or hides a connecting loader as bond and connect
 * events arrive, and builds command frames for the connected device. init must run first, because
 * the other methods read context, deviceConfig or bluetoothManager, which stay null until then.
 * context must be a BaseActivity, since the loader calls cast it. unregisterListeners undoes the
 * registrations made in init.
 */
package app.bluetooth.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ble.BleManager;
import app.camera3.CameraSettings;
import app.device.OrientationManager;
import app.protocol2.Frame;
import app.camera.move.MoveRequest;
import protocol.FrameCodec;
import protocol.FrameInfo;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;

import toast.ToastUtils;

public class BluetoothConnectPresenter implements BleManager.ConnectProxy, BleManager.SwitchProxy {
    public Context context;
    public OrientationManager deviceConfig;
    public BleManager bluetoothManager;
    public Handler handler;
    /**
     * Starts true, but init overwrites it from whether a connected model exists; a link sets it
     * true, and a disconnect or onSwitchCleared sets it false.
     */
    public boolean connected = true;

    public BluetoothConnectPresenter() {}

    /**
     * Callbacks with empty bodies are required by the two proxy interfaces and change no state.
     */
    @Override
    public void onDeviceBonded(JXDeviceModel device) {

    }

    @Override
    public void onDeviceData(int eventId, JXDeviceModel device, byte[] data, FrameInfo info) {

    }

    @Override
    public void onDeviceReady(JXDeviceModel device) {

    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel device) {
        showConnectingDialog();
    }

    @Override
    public void onDeviceLinked(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
        connected = true;

        // The default preview size is (-1, 1); devices of category 1 or 2 get (-100, 100) instead,
        // and the loader is dismissed afterwards.
        int w = -1;
        int h = 1;

        if(device.isCategory2() || device.isCategory1()) {
            w = -100;
            h = 100;
        }
        CameraSettings.getInstance().setPreviewSize(w, h);
        dismissConnectingDialog();
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel device, boolean auto) {

    }

    @Override
    public void onDeviceConnected(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {

    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
        connected = false;
        // device may be null here; only the orientation state is read, to orient the toast.
        int orient = deviceConfig.getState();
        ToastUtils.show(context, context.getResources().getString(R.string.ble_disconnected), orient);
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel device) {

    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> scannedDevices) {

    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel device) {

    }

    @Override
    public void onBeforeConnect() {

    }

    @Override
    public void onDeviceConnecting(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {
        showConnectingDialog();
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel device) {
        dismissConnectingDialog();
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel device) {
        dismissConnectingDialog();
    }

    @Override
    public void onSwitchCleared() {
        connected = false;
    }

    @Override
    public void onSwitchReset() {

    }

    /**
     * Each send method looks up the connected model first and returns silently if there is none,
     * so nothing is sent while disconnected.
     */
    public void sendPrimaryCommand() {
        JXDeviceModel device = bluetoothManager.findConnectedModel();
        if(device == null) {
            return;
        }

        Frame frame = FrameCodec.buildFrame16();
        MoveRequest request = MoveRequest.createDefault();
        bluetoothManager.sendCommand(device, frame, request);
    }

    public void sendTimedCommand() {
        JXDeviceModel device = bluetoothManager.findConnectedModel();
        if(device == null) {
            return;
        }

        Frame frame = FrameCodec.buildFrame34Zero();
        // Passes 200 as the third argument, where sendSecondaryCommand passes
        // MoveRequest.getSmallOffset().
        bluetoothManager.sendCommandWithId(device, frame, 200);
    }

    public void sendSecondaryCommand() {
        JXDeviceModel device = bluetoothManager.findConnectedModel();
        if(device == null) {
            return;
        }

        Frame frame = FrameCodec.buildFrame34Empty();
        bluetoothManager.sendCommandWithId(device, frame, MoveRequest.getSmallOffset());
    }

    public void sendHomeCommand() {
        JXDeviceModel device = bluetoothManager.findConnectedModel();
        if(device == null) {
            return;
        }

        Frame frame = FrameCodec.buildOneFrame();
        MoveRequest request = MoveRequest.createDefault();
        bluetoothManager.sendCommand(device, frame, request);
    }

    public final void showConnectingDialog() {
        BaseActivity activity = ((BaseActivity) context);
        int orient = deviceConfig.getState();
        String msg = context.getResources().getString(R.string.bluetooth_connecting);
        // showDefaultLoading receives 5000 (1000 * 5) and a callback that calls dismissLoading on
        // the same activity.
        activity.showDefaultLoading(msg, orient, 1000 * 5, () -> {
            activity.dismissLoading();
        });
    }

    public void dismissConnectingDialog() {
        ((BaseActivity) context).dismissLoading();
    }

    public void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.deviceConfig = OrientationManager.getInstance();
        this.bluetoothManager = BleManager.getInstance();
        // BleManager is initialised with the application context, while toasts and the loader use
        // the screen's context.
        this.bluetoothManager.init(JXApplication.getAppContext());
        this.bluetoothManager.addConnectProxy(this);
        this.bluetoothManager.addSwitchProxy(this);

        JXDeviceModel jxDeviceModel = this.bluetoothManager.findConnectedModel();
        // Picks up a connection that was already open before this presenter existed, since no link
        // event will arrive for it.
        connected = jxDeviceModel != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void unregisterListeners() {
        bluetoothManager.removeConnectProxy(this);
        bluetoothManager.removeSwitchProxy(this);
    }

    /**
     * request may be null and is passed on unchanged, together with the frame from
     * buildZeroOneFrame.
     */
    public void sendCommand(@Nullable MoveRequest request) {
        JXDeviceModel device = bluetoothManager.findConnectedModel();
        if(device == null) {
            return;
        }

        Frame frame = FrameCodec.buildZeroOneFrame();
        bluetoothManager.sendCommand(device, frame, request);
    }
}
