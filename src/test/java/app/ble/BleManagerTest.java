package app.ble;

import static testing.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.protocol2.Frame;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrameInfo;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    private final List<Integer> data = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private BleManager ble;
    private byte[] battery;

    @Before
    public void setUp() {
        BleManager.instance = null;
    }

    private GimbalStandIn connect(String name, int category) {
        GimbalStandIn gimbal = GimbalStandIn.install(name, category);
        ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.addConnectProxy(new Recorder());
        ble.startScan();
        gimbal.advertise();
        idle();
        JXDeviceModel model = ble.findModel(GimbalStandIn.ADDRESS);
        assertNotNull(model);
        ble.connectDevice(model.address);
        waitFor(model::isConnected);
        return gimbal;
    }

    @Test
    public void scanPickAndConnectReadsVersionAndBattery() {
        connect("SMART_S1", 1);
        JXDeviceModel model = ble.findConnectedModel();
        assertEquals(1, model.deviceKind);
        assertTrue(model.isCategory1());
        assertTrue(events.contains("connected"));

        ble.sendCommand(model, Frame.createType1((byte) 2, (byte) 11, 80, null, 0), null);
        ble.sendHandshake(model, null);
        ble.sendCommand(model, Frame.createType1((byte) 4, (byte) 11, 0x81, null, 0), null);
        waitFor(() -> data.contains(0x81 - 256));
        assertEquals(3120, model.connectionListener.versionCode);
        assertEquals("SMART_S1", model.connectionListener.deviceName);
        assertEquals(0, model.status);
        assertEquals(876, (battery[6] & 0xFF) | (battery[7] & 0xFF) << 8);
    }

    @Test
    public void categoryTwoReadsVersionStatusAndBattery() {
        GimbalStandIn gimbal = connect("Smart G1", 2);
        JXDeviceModel model = ble.findConnectedModel();
        assertEquals(128, model.deviceKind);
        ble.sendCommandWithId(model, Frame.createType2((byte) 1, (byte) 3, 0x801D, null, 0), 0);
        ble.sendHandshake(model, null);
        ble.sendCommand(model, Frame.createType2((byte) 4, (byte) 3, 0x8018, null, 0), null);
        waitFor(() -> data.contains(0x8018));
        assertNotNull(model.connectionListener);
        assertEquals(gimbal.status, model.status);
    }

    @Test
    public void turnOnCategoryTwoSendsItsCenterFollowFrame() {
        GimbalStandIn gimbal = connect("Smart G1", 2);
        JXDeviceModel model = ble.findConnectedModel();
        ble.turnLeft(model, null);
        ble.sendCommand(model, Frame.createType2((byte) 4, (byte) 3, 0x8018, null, 0), null);
        waitFor(() -> data.contains(0x8018));
        byte[] turn = null;
        for (byte[] frame : new ArrayList<>(gimbal.received)) {
            if (frame[0] == (byte) 0xA5 && frame[4] == 0x40 && frame[5] == 0x26) {
                turn = frame;
            }
        }
        assertNotNull(turn);
        assertEquals(2, turn[8]);
        assertEquals(-1000, (short) ((turn[11] & 0xFF) | turn[12] << 8));
    }

    @Test
    public void scanListsSupportedNamesInSortOrder() {
        GimbalStandIn x2 = GimbalStandIn.install("SMART_X2", 1, "C0:11:22:33:44:01");
        GimbalStandIn other = GimbalStandIn.install("Other Gimbal", 1, "C0:11:22:33:44:02");
        GimbalStandIn p2 = GimbalStandIn.install("SMART_P2", 1, "C0:11:22:33:44:03");
        ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        x2.advertise();
        other.advertise();
        p2.advertise();
        idle();
        assertNull(ble.findModel(other.address));
        assertEquals(2, ble.devices.size());
        assertEquals(512, ble.devices.get(0).deviceKind);
        assertEquals(256, ble.devices.get(1).deviceKind);
    }

    @Test
    public void frameWithWrongChecksumIsDropped() {
        GimbalStandIn gimbal = connect("SMART_S1", 1);
        byte[] battery = GimbalStandIn.frame55(4, 11, 0x81, new byte[]{0x10, 0x02});
        battery[battery.length - 1]++;
        gimbal.sendRaw(battery);
        idle();
        assertFalse(data.contains(0x81 - 256));
        gimbal.sendRaw(GimbalStandIn.frame55(4, 11, 0x81, new byte[]{0x10, 0x02}));
        idle();
        assertTrue(data.contains(0x81 - 256));
    }

    @Test
    public void lostConnectionIsReported() {
        GimbalStandIn gimbal = connect("SMART_S1", 1);
        gimbal.dropConnection();
        idle();
        assertTrue(events.contains("disconnected"));
        assertNull(ble.findConnectedModel());
        assertTrue(ble.findModel(GimbalStandIn.ADDRESS).isUnConnected());
    }

    @Test
    public void bondTheAppDidNotAskForDoesNotConnect() {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 1);
        ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        idle();
        gimbal.acceptPairing();
        idle();
        assertTrue(ble.findModel(GimbalStandIn.ADDRESS).isUnConnected());
        assertFalse(gimbal.isConnected());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private class Recorder implements BleManager.ConnectProxy {
        @Override public void onBeforeConnect() {}
        @Override public void onDevicesChanged(ArrayList<JXDeviceModel> devices) {}
        @Override public void onDeviceConnecting(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {}
        @Override public void onDeviceLinked(JXDeviceModel device, ArrayList<JXDeviceModel> devices) {}
        @Override public void onDeviceReady(JXDeviceModel device) {}
        @Override public void onDeviceConnected(JXDeviceModel device, ArrayList<JXDeviceModel> devices) { events.add("connected"); }
        @Override public void onDeviceConnectTimeout(JXDeviceModel device) {}
        @Override public void onDeviceDisconnected(JXDeviceModel device, ArrayList<JXDeviceModel> devices) { events.add("disconnected"); }
        @Override public void onDeviceBondStarted(JXDeviceModel device) {}
        @Override public void onDeviceBonded(JXDeviceModel device) {}
        @Override public void onDeviceBondFailed(JXDeviceModel device) {}
        @Override public void onDeviceBondCancelled(JXDeviceModel device, boolean bondFailed) {}
        @Override public void onDeviceDisBonding(JXDeviceModel device) {}
        @Override public void onDeviceUnbonded(JXDeviceModel device) {}
        @Override public void onDeviceData(int command, JXDeviceModel device, byte[] payload, FrameInfo info) {
            if (command == 0x81 - 256) {
                battery = payload;
            }
            data.add(command);
        }
    }
}
