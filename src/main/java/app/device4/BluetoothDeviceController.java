/*
 * Tracks device mode and battery level from incoming frames and sends two settings frames to the
 * connected device. onDeviceData runs every frame through four handlers that each switch on the
 * frame type and ignore other types. Both init and onDeviceLinked send the frames built by
 * buildFrame81 and buildFrame127, and a type 2 frame triggers the buildFrame81 send again.
 */
package app.device4;

import android.content.Context;

import app.ble.BleManager;
import app.bluetooth.connect.BluetoothConnectPresenter;
import app.protocol2.Frame;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import protocol.FrameCodec;
import protocol.FrameInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothDeviceController extends BluetoothConnectPresenter {

    public static final String TAG = "b";
    /**
     * Set to 0 through 3 by updateModeFromModel for type 0x51 and by parseModePacket for type
     * 0x61.
     */
    public int mode = 0; // 设备模式
    public int batteryLevel = 0;

    public static void sendRefresh() {
        BleManager.getInstance().startScan();
    }

    @Override
    public void onSwitchReset() {
        // Rescans through BleManager after 1300 ms on the presenter's handler.
        handler.postDelayed(() -> {
            sendRefresh();
        }, 1300);
    }

    /** 按数据包类型解析设备数据 */
    @Override
    public void onDeviceData(int frameType, JXDeviceModel deviceModel, byte[] frameData, FrameInfo frameInfo) {
        updateModeFromModel(frameType, deviceModel);
        parseModePacket(frameType, frameData);
        parseInfoPacket(frameType, frameData);
        handleAckPacket(frameType, frameData);
    }

    /** 初始化并发送 设置低、设置高 指令 */
    @Override
    public void init(Context context) {
        super.init(context);
        sendSettingsLow();
        sendSettingsHigh();
    }

    /** 收到类型 2 的数据包时发送 设置低 指令 */
    public final void handleAckPacket(int packetType, byte[] data) {
        switch (packetType) {
            case 2:
                sendSettingsLow();
                break;
        }
    }

    /** 解析信息数据包 */
    public final void parseInfoPacket(int packetType, byte[] data) {
        switch (packetType) {
            // 0xFFFFFF81 is the int -127, the value a signed byte 0x81 widens to. keyOne must map
            // to an Integer, since a missing value fails on unboxing.
            case 0xFFFFFF81:
                HashMap map = FrameCodec.parseValueMap(data);
                if (map == null) {
                    return;
                }
                batteryLevel = (Integer) map.get(FrameCodec.keyOne);
                break;
        }
    }

    /** 解析模式数据包 */
    public final void parseModePacket(int packetType, byte[] data) {
        switch (packetType) {
            case 0x61:
                // Maps mask values 0, 64, 128 and 192 to modes 1, 2, 0 and 3; any other value
                // leaves mode unchanged.
                int bits = FrameCodec.extractMaskBits(data);
                switch (bits) {
                    case 0:
                        mode = 1;
                        break;
                    case 64:
                        mode = 2;
                        break;
                    case 128:
                        mode = 0;
                        break;
                    case 192:
                        mode = 3;
                        break;
                }
                break;
        }
    }

    /** 更新设备模式 */
    public final void updateModeFromModel(int packetType, JXDeviceModel model) {
        switch (packetType) {
            case 0x51:
                // Mode starts at 0 and each status check that holds overrides it, so the last true
                // check wins and none true leaves 0.
                mode = 0;
                if (model.isStatusZero()) {
                    mode = 0;
                }
                if (model.isStatusOne()) {
                    mode = 1;
                }
                if (model.isStatusTwo()) {
                    mode = 2;
                }
                if (model.isStatusThree()) {
                    mode = 3;
                }
                break;
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /** 获取设备模式 */
    public int getMode() {
        return mode;
    }

    @Override
    public void onDeviceLinked(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> listDataList) {
        super.onDeviceLinked(deviceModel, listDataList);
        sendSettingsLow();
        sendSettingsHigh();
    }

    /** 发送 设置高 指令 */
    public void sendSettingsHigh() {
        // Without a connected model nothing is sent; this frame goes out with 200 as the last
        // argument, against 100 for the low settings.
        JXDeviceModel deviceModel = bluetoothManager.findConnectedModel();
        if (deviceModel == null) {
            return;
        }
        Frame request = FrameCodec.buildFrame127();
        bluetoothManager.sendCommandWithId(deviceModel, request, 200);
    }

    /** 发送 设置低 指令 */
    public void sendSettingsLow() {
        JXDeviceModel deviceModel = bluetoothManager.findConnectedModel();
        if (deviceModel == null) {
            return;
        }
        Frame request = FrameCodec.buildFrame81();
        bluetoothManager.sendCommandWithId(deviceModel, request, 100);
    }
}
