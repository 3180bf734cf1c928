/*
 * Runs CameraActivity on the phone set up by CameraFixture and checks what the screen itself does.
 * It checks the controls and module chosen at launch, a lens switch that finishes while the screen
 * is stopped, the idle pause, and the anti-shake setting. It also checks the refusal path when the
 * camera permission is denied. Camera work runs on worker threads, so every state change is
 * awaited with waitWithClock instead of being asserted right away.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Await.waitWithClock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.previewPause.JXPreviewPauseActivity;
import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMainView;


import app.ui.textmenu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;



/** Jobs 3 and 4, the screen itself: the camera screen opens the back camera with its controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraActivityTest {

    @Test
    public void theCameraScreenOpensTheBackCameraWithItsControls() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();

        assertNotNull(camera.previewComponent.getCameraTopView());
        assertNotNull(camera.previewComponent.getCameraBottomView().getTakeImageBtn());
        // The slider's menu values are collected so the test can check that mode values 2 and 4
        // are offered. Their order on the slider doesn't matter.
        List<Integer> modes = new ArrayList<>();
        for (MenuItem2 item : camera.previewComponent.getTextMenuSliderView().adapter.getDataSource()) {
            modes.add(item.value);
        }
        assertTrue(modes.contains(2));
        assertTrue(modes.contains(4));
        // The screen must open in mode value 4 on camera id "0" with its capture session ready.
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());
        assertEquals("0", camera.cameraManager.getSingleDeviceManager().getCameraId());
        assertTrue(camera.cameraManager.getCameraSession().isSessionReady());
    }

    @Test
    public void leavingTheScreenWhileTheLensSwitchesShowsTheFrontCameraOnReturn() throws Exception {
        CameraFixture.installCameras();
        ActivityController<CameraActivity> screen = CameraFixture.startCamera();
        CameraActivity camera = screen.get();
        waitWithClock(() -> CameraFixture.ready(camera));

        // The switch is started and the screen stopped before it finishes. The switch must then
        // complete while stopped, and resuming must reopen the new lens, id "1", not the old one.
        camera.previewComponent.getCameraBottomView().getSwitchLenImageBtn().performClick();
        screen.pause().stop();
        waitWithClock(() -> !camera.cameraManager.isCameraSwitching());
        screen.start().resume();

        waitWithClock(() -> CameraFixture.ready(camera));
        assertEquals("1", camera.cameraManager.getSingleDeviceManager().getCameraId());
    }

    @Test
    public void afterThreeMinutesWithoutATouchThePreviewPauses() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        // Backdating the last touch by 181 s, one second past three minutes, avoids waiting in
        // real time. The idle check then sees the screen as untouched for long enough.
        camera.touchHandler.lastActiveTime = System.currentTimeMillis() - 181000L;
        // The poll timer ticks every 500 ms; the idle check comes due after 30 s of ticks.
        for (int tick = 0; tick < 60; tick++) {
            // Each notifyCallback stands in for one timer tick, so the idle check runs without
            // real time passing.
            camera.cameraManager.getCameraPollingManager().notifyCallback();
        }
        waitWithClock(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent paused = shadowOf(camera).getNextStartedActivity();

        // The pause shows up as a start of JXPreviewPauseActivity.
        assertEquals(JXPreviewPauseActivity.class.getName(), paused.getComponent().getClassName());
    }

    @Test
    public void antiShakeSwitchedOnThenOffInTheMenuStaysOffOnACameraThatStabilizes() throws Exception {
        CameraFixture.installCameras();
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The back camera is given both off and on stabilization modes, so the anti-shake choice
        // is actually applied to the session.
        shadowOf(manager.getCameraCharacteristics("0")).set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
                new int[]{CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_OFF, CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON});
        CameraActivity camera = CameraFixture.openCamera();
        camera.previewComponent.getCameraTopView().menuBtn.performClick();
        JXSettingMainView menu = camera.previewComponent.getSettingMenuView().getSettingMainView();
        // The menu ignores taps until clickEnabled is set, so the test waits for it before the
        // first tap.
        waitWithClock(() -> menu.clickEnabled);

        // Each tap resets the capture session, which then runs with the user's choice.
        menu.antiShakeBtn.performClick();
        // Letting the looper and camera threads run for a second gives the session reset time to
        // start. Only then is ready worth polling.
        CameraFixture.run(1000);
        waitWithClock(() -> CameraFixture.ready(camera));
        assertTrue(camera.cameraSettings.toSettings().stabilized);
        menu.antiShakeBtn.performClick();
        CameraFixture.run(1000);
        waitWithClock(() -> CameraFixture.ready(camera));
        assertFalse(camera.cameraSettings.toSettings().stabilized);
        // Besides the settings, the button's own state must show anti-shake as off.
        assertFalse(menu.antiShakeBtn.getIsSelecting());
    }

    @Test
    public void withoutTheCameraPermissionNoCameraIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission except CAMERA is granted. installPhone is called directly because
        // installCameras would grant CAMERA too.
        List<String> granted = new ArrayList<>(List.of(CameraFixture.PERMISSIONS));
        granted.remove(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        CameraFixture.installPhone();
        CameraActivity camera = CameraFixture.startCamera().get();
        waitWithClock(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the explanation dialog makes the screen ask for its permissions.
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitWithClock(() -> shadowOf(camera).getLastRequestedPermission() != null);

        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission is denied, not just CAMERA, and the result is delivered as
        // the system would.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The screen reacts by replacing the explanation with a new dialog. The test waits for
        // that change and doesn't rely on timing.
        waitWithClock(() -> ShadowAlertDialog.getLatestAlertDialog() != explanation);

        // After the refusal no module delegate is created and no camera device is open. The dialog
        // left showing must carry the permission_need_camera message.
        assertNull(camera.uiDelegate);
        assertFalse(camera.cameraManager.getSingleDeviceManager().isOpened());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(camera.getString(R.string.permission_need_camera), shadowOf(notice).getMessage().toString());
    }
}
