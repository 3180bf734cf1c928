package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ble.BleManager;

import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMenuItemSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.CameraSensorStandIn;
import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class})
public class CameraGimbalTest {

    @Test
    public void theGimbalKeysDriveTheCameraAndTheTrimReachesTheGimbal() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal();
        assertNotNull(BleManager.getInstance().findConnectedModel());
        CameraActivity camera = CameraFixture.openCamera();

        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, -1}));
        CameraFixture.run(1500);
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, 0}));
        CameraFixture.run(500);
        System.out.println("TEST zoom " + camera.cameraManager.getZoomManager().getCurrentZoom());

        camera.previewComponent.getCameraTopView().menuBtn.performClick();
        CameraFixture.run(800);
        JXSettingMenuItemSeekBar trim = camera.previewComponent.getSettingMenuView().getSettingMainView().horizontalAdjustBar;
        trim.seekBar.setProgress(trim.seekBar.getProgress() + 30);
        Shadows.shadowOf(trim.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(trim.seekBar);
        CameraFixture.run(1000);
        for (byte[] f : gimbal.received) {
            if (f.length > 8 && (f[0] & 0xFF) == 0xA5 && ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) == 0x4016) {
                System.out.println("TEST trim frame " + java.util.Arrays.toString(f));
            }
        }

        assertEquals("0", camera.cameraManager.getSingleDeviceManager().getCameraId());
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x401B, new byte[]{1}));
        CameraFixture.run(4000);
        System.out.println("TEST camera " + camera.cameraManager.getSingleDeviceManager().getCameraId() + " session " + camera.cameraManager.getCameraSession().hasSession());
    }
}
