package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import app.ble.BleManager;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class})
public class CameraTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NcnnFrameworkStandIn.reset();
        ObjectTrackerStandIn.reset();
        BleManager.instance = null;
    }

    @Test
    public void explore() {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 2);
        BleManager ble = BleManager.getInstance();
        ble.init(app);
        ble.startScan();
        gimbal.advertise();
        idle();
        JXDeviceModel model = ble.findModel(GimbalStandIn.ADDRESS);
        ble.connectDevice(model.address);
        waitFor(model::isConnected);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        org.robolectric.shadows.StreamConfigurationMapBuilder sizes = org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder();
        for (int[] wh : new int[][]{{1280, 720}, {1920, 1080}, {960, 720}, {1440, 1080}, {640, 480}}) {
            sizes.addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(wh[0], wh[1]));
            sizes.addOutputSize(android.graphics.ImageFormat.YUV_420_888, new android.util.Size(wh[0], wh[1]));
        }
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(c).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new android.util.Range[]{new android.util.Range<>(30, 30), new android.util.Range<>(15, 30)});
        shadowOf(c).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new android.graphics.Rect(0, 0, 4000, 3000));
        shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(c).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadowOf(c).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.2f});
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new android.util.SizeF(6.4f, 4.8f));
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", c);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        System.out.println("UIDELEGATE " + activity.uiDelegate);
        System.out.println("DEVICE " + activity.cameraManager.getSingleDeviceManager().hasCameraDevice());
        System.out.println("MODULE " + (activity.uiDelegate == null ? null : activity.uiDelegate.getCurrentModule()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
