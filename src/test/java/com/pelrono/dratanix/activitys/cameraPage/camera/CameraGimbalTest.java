package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testing.Await.waitWithClock;

import app.ble.BleManager;

import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMenuItemSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.GimbalStandIn;

/**
 * The gimbal and the camera screen through the BLE core: the gimbal's zoom wheel zooms and its
 * front/back key turns the camera, and the screen's horizontal-trim bar sends the trim to the gimbal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraGimbalTest {

    @Test
    public void theGimbalKeysDriveTheCameraAndTheTrimReachesTheGimbal() throws Exception {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal();
        assertNotNull(BleManager.getInstance().findConnectedModel());
        CameraActivity camera = CameraFixture.openCamera();

        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, -1}));
        waitWithClock(() -> camera.cameraManager.getZoomManager().getCurrentZoom() > 1f);
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x400C, new byte[]{1, 0}));

        camera.previewComponent.getCameraTopView().menuBtn.performClick();
        JXSettingMenuItemSeekBar trim = camera.previewComponent.getSettingMenuView().getSettingMainView().horizontalAdjustBar;
        waitWithClock(trim::isShown);
        trim.seekBar.setProgress(trim.seekBar.getProgress() + 30);
        Shadows.shadowOf(trim.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(trim.seekBar);
        waitWithClock(() -> !trims(gimbal).isEmpty());
        assertEquals(List.of(30), trims(gimbal));

        assertEquals("0", camera.cameraManager.getSingleDeviceManager().getCameraId());
        gimbal.sendRaw(GimbalStandIn.frameA5(0x03, 0x01, 0x401B, new byte[]{1}));
        waitWithClock(() -> "1".equals(camera.cameraManager.getSingleDeviceManager().getCameraId())
                && camera.cameraManager.getCameraSession().isSessionReady());
    }

    @Test
    public void aFirstProtocolS1WheelTurnedInZoomsIn() {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal("SMART_S1", 1);
        CameraActivity camera = CameraFixture.openCamera();

        gimbal.sendRaw(GimbalStandIn.frame55(4, 12, 0x86, new byte[]{1, -3}));
        waitWithClock(() -> camera.cameraManager.getZoomManager().getCurrentZoom() > 1f);
    }

    /** The horizontal trims (A5 5A, 0x4016) the gimbal got. */
    private static List<Integer> trims(GimbalStandIn gimbal) {
        List<Integer> trims = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if ((f[0] & 0xFF) == 0xA5 && (f[4] & 0xFF) == 0x40 && (f[5] & 0xFF) == 0x16) {
                    trims.add((int) (short) ((f[8] & 0xFF) | f[9] << 8));
                }
            }
        }
        return trims;
    }
}
