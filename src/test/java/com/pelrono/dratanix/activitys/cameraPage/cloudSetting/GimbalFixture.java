package com.pelrono.dratanix.activitys.cameraPage.cloudSetting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;
import protocol.CommandBuilder;
import protocol.FrameCodec;
import standin.GimbalStandIn;

/** A gimbal stand-in connected through the app's BLE core, and the gimbal settings menu. */
public final class GimbalFixture {

    public static GimbalStandIn connect(String name, int category) {
        BleManager.instance = null;
        GimbalStandIn gimbal = GimbalStandIn.install(name, category);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        waitFor(() -> ble.findModel(GimbalStandIn.ADDRESS) != null);
        JXDeviceModel model = ble.findModel(GimbalStandIn.ADDRESS);
        ble.connectDevice(model.address);
        waitFor(model::isConnected);
        // the version query the camera screen sends on connecting
        ble.sendCommand(model, category == 2 ? CommandBuilder.queryCloudVersion() : FrameCodec.buildFrame80Two(), null);
        waitFor(() -> model.connectionListener != null);
        return gimbal;
    }

    /** The menu the camera opens, with its entry at position clicked; returns the screen it starts. */
    public static <T extends Activity> T openFromMenu(int position, Class<T> type) {
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), JXCloudSettingActivity.class);
        JXCloudSettingActivity activity = Robolectric.buildActivity(JXCloudSettingActivity.class, menu).setup().get();
        activity.listView.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, its clock kept with the real one, until condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
