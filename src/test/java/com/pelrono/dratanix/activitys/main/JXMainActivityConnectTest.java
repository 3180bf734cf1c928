package com.pelrono.dratanix.activitys.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.ble.BleManager;
import com.pelrono.dratanix.activitys.startPage.JXStartPageActivity;
import permission.PermissionManager;
import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class})
public class JXMainActivityConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFixture.setUp();
        BleManager.instance = null;
        app.getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE).edit().putBoolean("isFirstAgree", true).commit();
    }

    @Test
    public void explore() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_X2", 1);
        System.out.println("installed bond " + gimbal.device.getBondState());
        JXStartPageActivity start = Robolectric.buildActivity(JXStartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));
        Intent launch = shadowOf(start).getNextStartedActivity();
        JXMainActivity main = Robolectric.buildActivity(JXMainActivity.class, launch).setup().get();
        idle();
        PermissionManager pm = PermissionManager.getInstance();
        main.imageViews.get(2).performClick();
        idle();
        for (int i = 0; i < 20 && !BleManager.getInstance().isScanning(); i++) {
            System.out.println("step " + i + " group=" + pm.groupDialog + " rationale=" + pm.rationaleDialog);
            ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
            if (pm.groupDialog != null) {
                pm.groupDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (req != null) {
                System.out.println("request " + Arrays.toString(req.requestedPermissions));
                shadowOf(app).grantPermissions(req.requestedPermissions);
                int[] granted = new int[req.requestedPermissions.length];
                main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
            } else {
                Intent next = shadowOf(main).peekNextStartedActivityForResult() == null ? null : shadowOf(main).getNextStartedActivityForResult().intent;
                System.out.println("next " + next);
                if (next == null) break;
            }
            idle();
        }
        System.out.println("scanning " + BleManager.getInstance().isScanning());
        System.out.println("pre-adv bond " + gimbal.device.getBondState());
        gimbal.advertise();
        idle();
        System.out.println("adv bond " + gimbal.device.getBondState());
        System.out.println("pairing " + main.pairingDialog + " " + (main.pairingDialog == null ? "" : main.pairingDialog.isShowing()));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        System.out.println("dialog text " + ((bluetooth.dialog.BlueConnectDialog) main.pairingDialog).deviceInfoView.getText());
        com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel m0 = BleManager.getInstance().findModel(GimbalStandIn.ADDRESS);
        System.out.println("before bond " + m0.bondState + " dev " + gimbal.device.getBondState());
        ((bluetooth.dialog.BlueConnectDialog) main.pairingDialog).connectView.performClick();
        System.out.println("after bond " + m0.bondState + " dev " + gimbal.device.getBondState() + " state " + m0.connectState + " pairing " + main.pairingDialog + " loading " + main.isLoadingShowing() + " msg " + main.isMessageDialogShowing());
        gimbal.acceptPairing();
        long end = System.currentTimeMillis() + 5000;
        Intent camera = null;
        while (camera == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
            camera = shadowOf(main).getNextStartedActivity();
        }
        System.out.println("next " + camera);
        for (com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel d : BleManager.getInstance().devices) System.out.println("dev " + d.address + " special=" + d.special + " state=" + d.connectState + " type=" + d.deviceType);
        System.out.println("gimbal connected " + gimbal.isConnected() + " received " + gimbal.received.size() + " loading " + main.isLoadingShowing());
        addCamera();
        com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity cam = Robolectric.buildActivity(com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity.class, camera).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowActivity.PermissionsRequest req = shadowOf(cam).getLastRequestedPermission();
            System.out.println("cam step " + i + " group=" + pm.groupDialog + " rationale=" + pm.rationaleDialog + " req=" + (req == null ? null : Arrays.toString(req.requestedPermissions)));
            if (pm.groupDialog != null) {
                pm.groupDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (req != null && app.checkSelfPermission(req.requestedPermissions[0]) != 0) {
                shadowOf(app).grantPermissions(req.requestedPermissions);
                cam.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
            } else break;
            idle();
        }
        com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel model = BleManager.getInstance().findConnectedModel();
        end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("uiDelegate " + cam.uiDelegate);
        synchronized (gimbal.received) { for (byte[] f : gimbal.received) System.out.println("rx " + java.util.Arrays.toString(java.util.Arrays.copyOf(f, Math.min(f.length, 8)))); }
        System.out.println("version " + (model.connectionListener == null ? null : model.connectionListener.versionCode));
        com.pelrono.dratanix.components.other.JXShowElectricityView ev = cam.previewComponent.getElectricityView();
        System.out.println("battery vis " + ev.equipmentIcon.getVisibility() + " " + shadowOf(ev.equipmentIcon.getDrawable()).getCreatedFromResId());
        gimbal.dropConnection();
        idle();
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getLatestToast());
        System.out.println("battery vis " + ev.equipmentIcon.getVisibility());
    }

    private static void dump(android.view.View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + (v.hasOnClickListeners() ? " CLICK" : ""));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }

    private void addCamera() {
        android.hardware.camera2.CameraCharacteristics c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        org.robolectric.shadows.StreamConfigurationMapBuilder sizes = org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder();
        sizes.addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(1920, 1080));
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new android.util.Range[]{new android.util.Range<>(30, 30)});
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new android.graphics.Rect(0, 0, 4000, 3000));
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.2f});
        shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new android.util.SizeF(6.4f, 4.8f));
        shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", c);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
