/*
 * Connects BleManager to a gimbal and then steps InceptionController through its stages by calling
 * onDeviceMessage directly, with a DeviceState whose mode and statusValue the test sets. The
 * callback records each stage event as a string. isCameraReady always answers false, so the
 * controller starts DM on its own. The test checks the stage values, the event order, silence
 * after endDMMode, and the frames that reached the gimbal.
 */
package app.inception;

import static testing.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;
import data.DeviceState;
import standin.GimbalStandIn;

/**
 * DM video's gimbal side: prepare, the gimbal's status walking the DM stages, start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class InceptionControllerTest {
    private final List<String> events = new ArrayList<>();

    private final InceptionController.InceptionCallback callback = new InceptionController.InceptionCallback() {
        public void onBeforePrepare() { events.add("beforePrepare"); }
        public void onPrepared() { events.add("prepared"); }
        public void onCameraNotReady() { events.add("cameraNotReady"); }
        // Because this is always false, the prepared status leads to cameraNotReady and a session
        // the controller starts itself.
        public boolean isCameraReady() { return false; }
        public void onNotInceptionMode() { events.add("notDm"); }
        public void onInceptionReset() { events.add("reset"); }
        public void onInceptionEnd() { events.add("end"); }
    };

    @Test
    public void dmVideoFollowsTheGimbalStagesFromPrepareToEnd() {
        BleManager.instance = null;
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 1);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ble.connectDevice(GimbalStandIn.ADDRESS);
        waitFor(() -> ble.findConnectedModel() != null);
        JXDeviceModel model = ble.findConnectedModel();
        // Frames written while connecting are counted here, so the final wait counts only what DM
        // sent.
        int written = gimbal.received.size();

        InceptionController dm = new InceptionController(ble, callback);
        dm.doWhenStart();
        assertEquals(InceptionController.STAGE_PREPARING, dm.stage);
        // A message with command 0 moves the stage from preparing to prepared.
        dm.onDeviceMessage(0, model, null, null);
        assertEquals(InceptionController.STAGE_PREPARED, dm.stage);

        // Prepared (status 1) while the phone camera is not ready: the controller starts DM itself.
        model.stateListener = new DeviceState();
        model.stateListener.mode = 1;
        model.stateListener.statusValue = 1;
        dm.onDeviceMessage(81, model, null, null);
        assertEquals(InceptionController.STAGE_STARTED, dm.stage);
        // Running, then the gimbal falls back to mode 0: the session is reset.
        model.stateListener.statusValue = 3;
        model.stateListener.mode = 0;
        dm.onDeviceMessage(81, model, null, null);
        model.stateListener.statusValue = 4;
        // A status of 4 after the fall back to mode 0 produces the end event.
        dm.onDeviceMessage(81, model, null, null);
        assertEquals(List.of("beforePrepare", "prepared", "cameraNotReady", "reset", "end"), events);

        dm.endDMMode(null);
        assertFalse(dm.isRunning());
        // Once DM has ended, a further status message adds no event, so the list stays at five.
        dm.onDeviceMessage(81, model, null, null);
        assertEquals(5, events.size());
        // quit, prepare, start, end and ack reached the gimbal.
        waitFor(() -> gimbal.received.size() >= written + 5);
        // Ending DM also drops the polling timer.
        assertTrue(dm.pollTimer == null);
    }
}
