/*
 * Helpers shared by the motion-control tests. connect brings the app's BleManager up against a
 * GimbalStandIn and returns only once the device model reports connected. host and startedActivity
 * open screens the way the app starts them, and lastFrame searches the frames the gimbal has
 * received. Every controller that startedActivity opens is recorded in OPEN, so closeAll must run
 * after each test; that destroys those screens and stops their pollers before the next test
 * connects again.
 */
package com.pelrono.dratanix.activitys.motionControl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ble.BleManager;
import standin.GimbalStandIn;

/** The kind-128 gimbal ("Smart G1", 0x55 frames) connected through the app's BLE core. */
public final class MotionFixture {

    /**
     * Controllers opened by startedActivity, in start order; being static, the list lasts across
     * tests until closeAll empties it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    public static GimbalStandIn connect() {
        // Drops the BleManager an earlier test connected, so the getInstance call below does not
        // return it.
        BleManager.instance = null;
        // The gimbal is installed before the manager is initialised and before the scan starts,
        // and it advertises only after the scan is running; idle then lets the main looper deliver
        // the scan result so that findModel can see the address.
        GimbalStandIn gimbal = GimbalStandIn.install("Smart G1", 1);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        idle();
        JXDeviceModel model = ble.findModel(GimbalStandIn.ADDRESS);
        assertNotNull(model);
        // The connection uses the address from the model the scan found; the wait ends only once
        // that model reports connected.
        ble.connectDevice(model.address);
        waitFor(model::isConnected);
        return gimbal;
    }

    /** A screen of the app to start others from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity the app started last, created and resumed. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // The actual class name is passed as the failure message, so a wrong screen names the one
        // the app really opened.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded here so that closeAll can destroy it after the test.
        OPEN.add(controller);
        return controller.get();
    }

    /** Destroys the screens started here, which stops their pollers. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            // The screen is taken down in the framework's own order: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /** The last frame with this 0x55 id that the app wrote to the gimbal. */
    public static byte[] lastFrame(GimbalStandIn gimbal, int id) {
        // The received list is read under its own monitor. Scanning from the end returns the
        // newest match: byte 0 must be 0x55 and byte 3 must equal id.
        synchronized (gimbal.received) {
            for (int i = gimbal.received.size() - 1; i >= 0; i--) {
                byte[] f = gimbal.received.get(i);
                if (f[0] == 0x55 && (f[3] & 0xFF) == id) {
                    return f;
                }
            }
        }
        // Null when no frame matches, so callers check for null before indexing the result.
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        testing.Await.waitFor(condition);
    }
}
