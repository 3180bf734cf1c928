/*
 * Exercises the live screen from two entries. The first is the full path from the camera's live
 * module: pick an app, grant capture consent, launch the app, track a face, then close. The second
 * is a direct open through open(), used by the no-app and refused-consent cases. setUp resets
 * NcnnFrameworkStandIn and BleManager and grants overlay drawing and the battery exemption, so
 * neither prompt comes up. pickFirstApp() checks and taps the first listed package and returns the
 * consent request; installLiveApp() gives that package a launcher activity. Gimbal movement is
 * read back from the gimbal's received frames by followOffset().
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import static testing.Await.waitFor;
import static testing.Await.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import app.ble.BleManager;
import app.live.LiveBroadcastModule;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.module.base.module.VideoModeInfo;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ProjectionStandIn;

/**
 * The live screen as LiveBroadcastModule opens it from the camera: pick a live app, grant the screen
 * capture, the app is launched, the capture service tracks faces on the screen the host mirrors into
 * its virtual display and steers the gimbal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NcnnFrameworkStandIn.class})
public class JXLiveBroadcastActivityTest {
    private static final String TIKTOK = "com.zhiliaoapp.musically";
    private final Application app = RuntimeEnvironment.getApplication();
    // tearDown calls destroy on this without a null check, so every case must build it, either
    // through open() or from the launcher intent.
    private ActivityController<JXLiveBroadcastActivity> controller;

    @Before
    public void setUp() {
        NcnnFrameworkStandIn.reset();
        // Drops any BleManager left over from an earlier case.
        BleManager.instance = null;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed before MainFixture state is restored.
        controller.destroy();
        MainFixture.restore();
    }

    private JXLiveBroadcastActivity open() {
        controller = Robolectric.buildActivity(JXLiveBroadcastActivity.class).setup();
        return controller.get();
    }

    @Test
    public void fromTheLauncherThePickedAppIsLaunchedWhileTheMirroredScreenSteersTheGimbalUntilClose() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 1);
        CameraActivity camera = CameraFixture.openFromLauncher(gimbal);
        installLiveApp();
        // The camera's mode slider has no live entry (ModuleFilter leaves mode 512 out of its
        // modes and mask), so the module the slider would make for it is made as refreshModules
        // makes one, and its view's tracking option is tapped.
        LiveBroadcastModule module = (LiveBroadcastModule) camera.uiDelegate.createModule(new VideoModeInfo(512, ""));
        // The tracking tap is what starts JXLiveBroadcastActivity. It lands in the application's
        // started queue, which is why shadowOf(app) is read.
        module.onModuleStart();
        module.selectView.trackingIcon.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JXLiveBroadcastActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from that exact intent, so whatever extras the module put in reach
        // it.
        controller = Robolectric.buildActivity(JXLiveBroadcastActivity.class, next).setup();
        JXLiveBroadcastActivity activity = controller.get();
        ShadowActivity.IntentForResult consent = pickFirstApp(activity);
        assertNotNull("screen capture consent asked", consent);

        // The user's "Start now" on the system's consent screen.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, ProjectionStandIn.grant());
        // Idling the main looper lets the consent result be handled: the capture service, the
        // launched app and the projection start are all checked below.
        idle();
        JXLiveScreenCapture capture = activity.screenCapture;
        assertNotNull(capture);
        // The picked package is started only after consent is granted; the refused case shows no
        // start.
        assertEquals(TIKTOK, shadowOf(activity).getNextStartedActivity().getPackage());
        assertNotNull(shadowOf(capture).getLastForegroundNotification());
        assertTrue(capture.viewAdded);
        assertNotNull(capture.virtualDisplay);
        assertTrue(ProjectionStandIn.calls.contains("start"));

        capture.floatingView.trackingIcon.performClick();
        // Waits until the toggle has settled before a face result is planted, so the face is seen
        // with tracking on.
        waitFor(() -> !capture.toggleInProgress);
        // A face in the upper left of the screen: the gimbal is asked to turn left and up.
        NcnnFrameworkStandIn.faceResult = new int[]{2, 0, 0, 60, 60};
        // Cleared so that followOffset only sees frames sent for this face.
        gimbal.received.clear();
        waitWithClock(() -> followOffset(gimbal) != null);
        // The detector is given the ImageReader's full width, so the offset is measured against
        // the size of the mirrored screen.
        assertEquals(capture.imageReader.getWidth(), NcnnFrameworkStandIn.lastParam.imageWidth);
        byte[] move = followOffset(gimbal);
        // Bytes 5..6 and 7..8 are little-endian 16-bit values. The low byte is masked with 0xFF so
        // its sign does not spread, and the cast to short restores the sign. For example, bytes
        // 0x38 and 0xFF give 0xFF38, which is -200. Both values negative means left and up.
        assertTrue((short) ((move[5] & 0xFF) | (move[6] << 8)) < 0);
        assertTrue((short) ((move[7] & 0xFF) | (move[8] << 8)) < 0);

        // Closing from the floating view tears everything down: the activity drops its capture,
        // the overlay view is removed, the virtual display is released and the projection is
        // stopped.
        capture.floatingView.closeTrackingIcon.performClick();
        idle();
        assertNull(activity.screenCapture);
        assertFalse(activity.captureRunning);
        assertFalse(capture.viewAdded);
        assertNull(capture.virtualDisplay);
        assertTrue(ProjectionStandIn.calls.contains("stop"));
    }

    @Test
    public void withoutAnInstalledAppNoCaptureIsAsked() {
        // The package stays first in the app list even when it is not installed. Tapping it then
        // shows the download toast and asks for no capture.
        JXLiveBroadcastActivity activity = open();
        assertNull(pickFirstApp(activity));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(app.getString(R.string.live_face_pleaseDownloadApp), toast.getText().toString());
    }

    @Test
    public void refusedCaptureStartsNoServiceAndNoApp() {
        installLiveApp();
        JXLiveBroadcastActivity activity = open();
        ShadowActivity.IntentForResult consent = pickFirstApp(activity);
        // A refusal arrives as RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.captureRunning);
        assertNull(activity.screenCapture);
        // No bound connections means the capture service was never bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ShadowActivity.IntentForResult pickFirstApp(JXLiveBroadcastActivity activity) {
        assertEquals(TIKTOK, activity.selectContentView.appModels.get(0).packageNames.get(0));
        activity.selectContentView.platformGrid.performItemClick(null, 0, 0);
        // The consent request is taken first. Then one entry is taken from the plain started
        // queue, so the later getNextStartedActivity check sees the launched app and not an
        // earlier start.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return consent;
    }

    private void installLiveApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(TIKTOK, TIKTOK + ".Main");
        // An activity of the package with a MAIN/LAUNCHER filter is what makes the package count
        // as installed, as the contrast with the no-app case shows.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** The last follow-offset frame (0x55, id 35: x, y as s16 LE from byte 5) the gimbal got. */
    private static byte[] followOffset(GimbalStandIn gimbal) {
        byte[] found = null;
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                // found keeps being overwritten, so the last matching frame wins. It stays null
                // until one arrives, which is what the caller's wait polls for.
                if (f[0] == 0x55 && f[3] == 35) found = f;
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
