package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ble.BleManager;

import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMenuItemSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.CameraSensorStandIn;
import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/**
 * The gimbal and the camera screen through the BLE core: the gimbal's zoom wheel zooms and its
 * front/back key turns the camera, and the screen's horizontal-trim bar sends the trim to the gimbal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class})
public class CameraGimbalTest {

    @Test
    public void theGimbalKeysDriveTheCameraAndTheTrimReachesTheGimbal() throws Exception {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal();
        assertNotNull(BleManager.getInstance().findConnectedModel());
        CameraActivity camera = CameraFixture.openCamera();

        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, -1}));
        CameraFixture.run(1500);
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, 0}));
        CameraFixture.run(500);
        assertTrue(camera.cameraManager.getZoomManager().getCurrentZoom() > 1f);

        camera.previewComponent.getCameraTopView().menuBtn.performClick();
        CameraFixture.run(800);
        JXSettingMenuItemSeekBar trim = camera.previewComponent.getSettingMenuView().getSettingMainView().horizontalAdjustBar;
        trim.seekBar.setProgress(trim.seekBar.getProgress() + 30);
        Shadows.shadowOf(trim.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(trim.seekBar);
        CameraFixture.run(1000);
        List<Integer> trims = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if ((f[0] & 0xFF) == 0xA5 && (f[4] & 0xFF) == 0x40 && (f[5] & 0xFF) == 0x16) {
                    trims.add((int) (short) ((f[8] & 0xFF) | f[9] << 8));
                }
            }
        }
        assertEquals(List.of(30), trims);

        assertEquals("0", camera.cameraManager.getSingleDeviceManager().getCameraId());
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x401B, new byte[]{1}));
        CameraFixture.run(4000);
        assertEquals("1", camera.cameraManager.getSingleDeviceManager().getCameraId());
        assertTrue(camera.cameraManager.getCameraSession().isSessionReady());
    }
}
