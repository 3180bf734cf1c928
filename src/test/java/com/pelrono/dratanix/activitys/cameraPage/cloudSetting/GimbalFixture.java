/*
 * Sets up a GimbalStandIn and brings the app to the gimbal settings menu. The long way goes from
 * the launcher through the camera screen. The short way builds the menu straight from an Intent
 * once connect has linked the gimbal through BleManager. open then clicks a menu entry, checks
 * which activity it starts and builds it. Every wait goes through testing.Await.waitWithClock.
 */
package com.pelrono.dratanix.activitys.cameraPage.cloudSetting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ble.BleManager;
import protocol.CommandBuilder;
import protocol.FrameCodec;
import standin.GimbalStandIn;

/** A gimbal stand-in connected through the app's BLE core, and the gimbal settings menu. */
public final class GimbalFixture {
    /** A phone with cameras, every permission and the consent given, and a category-1 gimbal switched on. */
    public static GimbalStandIn install(String name) throws Exception {
        CameraFixture.prepareLauncher();
        // Category 1 is fixed here; connect takes the category as an argument.
        return GimbalStandIn.install(name, 1);
    }

    /**
     * As a user goes: from the launcher to the camera screen (CameraFixture.cameraFromLauncher), whose
     * top menu's Gimbal settings starts the menu, and the system stops the camera behind it.
     */
    public static JXCloudSettingActivity menuFromLauncher(GimbalStandIn gimbal) {
        ActivityController<CameraActivity> camera = CameraFixture.cameraFromLauncher(gimbal);
        camera.get().previewComponent.getCameraTopView().menuBtn.performClick();
        waitFor(() -> camera.get().previewComponent.getSettingMenuView().getSettingMainView().clickEnabled);
        camera.get().previewComponent.getSettingMenuView().getSettingMainView().deviceSettingBtn.performClick();
        Intent menu = MainFixture.nextScreen(camera.get(), JXCloudSettingActivity.class);
        camera.pause().stop();
        return Robolectric.buildActivity(JXCloudSettingActivity.class, menu).setup().get();
    }

    public static <T extends Activity> ActivityController<T> open(JXCloudSettingActivity menu, int position, Class<T> type) {
        // The position is passed as the item id as well, with no view.
        menu.listView.performItemClick(null, position, position);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        // The failure message carries the class name actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static GimbalStandIn connect(String name, int category) {
        // Clearing the singleton gives each call a new BleManager holding no devices from an
        // earlier test.
        BleManager.instance = null;
        GimbalStandIn gimbal = GimbalStandIn.install(name, category);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        // Scanning starts before the gimbal advertises; findModel stays null until the
        // advertisement is seen.
        waitFor(() -> ble.findModel(GimbalStandIn.ADDRESS) != null);
        JXDeviceModel model = ble.findModel(GimbalStandIn.ADDRESS);
        ble.connectDevice(model.address);
        waitFor(model::isConnected);
        // the version query the camera screen sends on connecting
        ble.sendCommand(model, category == 2 ? CommandBuilder.queryCloudVersion() : FrameCodec.buildFrame80Two(), null);
        // Returns only once a connection listener has been set on the model.
        waitFor(() -> model.connectionListener != null);
        return gimbal;
    }

    /** The menu the camera opens, with its entry at position clicked; returns the screen it starts. */
    public static <T extends Activity> T openFromMenu(int position, Class<T> type) {
        // The menu is built with no camera screen behind it, so the gimbal link has to come from
        // an earlier connect.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), JXCloudSettingActivity.class);
        return open(Robolectric.buildActivity(JXCloudSettingActivity.class, menu).setup().get(), position, type).get();
    }

    /** Runs the main looper, its clock kept with the real one, until condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        testing.Await.waitWithClock(condition);
    }
}
