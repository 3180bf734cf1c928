package com.pelrono.dratanix.activitys.cameraPage.camera;

import static testing.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import app.ble.BleManager;
import app.camera.events.TrackingEventHandler;

import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GimbalStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/**
 * Job 12 on the camera screen: with a gimbal (A5 5A protocol) connected, the user picks face
 * tracking in the screen's tracking choice; the tracker finds a face (stand-in detection) and the
 * gimbal is sent the center-follow command (0x4026) toward it, then zero when the face is lost,
 * and plain center follow again when tracking is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NcnnFrameworkStandIn.reset();
        ObjectTrackerStandIn.reset();
        CameraFixture.installCameras();
    }

    @Test
    public void pickedFaceIsFollowedByTheGimbal() {
        GimbalStandIn gimbal = connectGimbal(2);
        CameraActivity activity = openCamera();
        JXTrackGather gather = activity.cameraManager.getTrackGather();
        JXBaseFaceTrackManager face = activity.cameraManager.getFaceTrackManager();

        JXTrackingDlgView choice = activity.previewComponent.getTrackChoiceView().getTrackingDlgView();
        choice.loadTrackModels(2 | 4 | 8, false);
        idle();
        choice.recyclerView.getChildAt(0).performClick();
        waitFor(face::getIsTracking);
        waitFor(() -> follows(gimbal).size() == 1);
        assertEquals(List.of(0, 0, 0), follows(gimbal).get(0));

        // A face in the upper right quarter of the 16:9 preview, seen by the back camera.
        Rect crop = activity.screenInfo.cropImageRange_getRangeByResolutionRatioType(2);
        int w = crop.width();
        int h = crop.height();
        NcnnFrameworkStandIn.faceResult = new int[]{2, w * 3 / 4 - 10, h / 4 - 10, 20, 20};
        // Frames keep coming (a follow move is dropped while another command is in flight).
        repeatUntil(() -> gather.track_runInTrackThread(() -> face.detect(new byte[16], 1920, 1080, false, 0)),
                () -> follows(gimbal).size() > 1);
        // Offsets go out in dp; in portrait the horizontal one is weighted by 1.3.
        float density = activity.screenInfo.screen_Density;
        assertEquals(List.of(2, (int) (w / 4 * 1.3f / density), -(int) (h / 4 / density)), follows(gimbal).get(1));
        idle();
        assertTrue(activity.previewComponent.getTouchEventView().hasFollowView());

        NcnnFrameworkStandIn.faceResult = new int[]{1, 0, 0, 0, 0};
        gather.track_runInTrackThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        waitFor(() -> follows(gimbal).get(follows(gimbal).size() - 1).equals(List.of(2, 0, 0)));
        int sent = follows(gimbal).size();

        choice.setTrackType(2);
        idle();
        choice.recyclerView.getChildAt(0).performClick();
        waitFor(() -> !face.getIsTracking());
        waitFor(() -> follows(gimbal).size() > sent);
        assertEquals(List.of(1, 0, 0), follows(gimbal).get(sent));
    }

    @Test
    public void smallOffsetsFallInTheDeadZoneAndALossStopsTheGimbalOnce() {
        GimbalStandIn gimbal = connectGimbal(1);
        CameraActivity activity = openCamera();
        TrackingEventHandler handler = activity.uiDelegate.trackHandler;
        float dp = activity.screenInfo.screen_Density;

        // The dead zone is the configured list padding (30 dp) on each axis.
        repeatUntil(() -> handler.sendTrackingOffset(29 * dp, 31 * dp), () -> !offsets(gimbal).isEmpty());
        assertEquals(List.of(0, 31), offsets(gimbal).get(0));
        handler.resetTrackingOffset();
        waitFor(() -> offsets(gimbal).get(offsets(gimbal).size() - 1).equals(List.of(0, 0)));
        int sent = offsets(gimbal).size();
        handler.resetTrackingOffset();
        handler.sendTrackingOffset(10 * dp, -10 * dp);
        activity.cameraManager.getTrackGather().track_setCanSendTrackCmd(false);
        handler.sendTrackingOffset(500 * dp, 0);
        activity.cameraManager.getTrackGather().track_setCanSendTrackCmd(true);
        repeatUntil(() -> handler.sendTrackingOffset(-2000 * dp, 0), () -> offsets(gimbal).size() > sent);
        assertEquals(List.of(-1000, 0), offsets(gimbal).get(sent));
    }

    /** The follow-offset frames (0x55, id 0x23: x, y as s16 LE from byte 6) the gimbal got. */
    private static List<List<Integer>> offsets(GimbalStandIn gimbal) {
        List<List<Integer>> out = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if (f[0] == 0x55 && f[3] == 0x23) {
                    out.add(List.of((int) (short) ((f[6] & 0xFF) | f[7] << 8), (int) (short) ((f[8] & 0xFF) | f[9] << 8)));
                }
            }
        }
        return out;
    }

    /** The 0x4026 frames the gimbal got, each as {mode, x, y}. */
    private static List<List<Integer>> follows(GimbalStandIn gimbal) {
        List<List<Integer>> out = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if ((f[0] & 0xFF) == 0xA5 && (f[4] & 0xFF) == 0x40 && (f[5] & 0xFF) == 0x26) {
                    out.add(List.of((int) f[8], (int) (short) ((f[11] & 0xFF) | f[12] << 8), (int) (short) ((f[13] & 0xFF) | f[14] << 8)));
                }
            }
        }
        return out;
    }

    private GimbalStandIn connectGimbal(int protocol) {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", protocol);
        BleManager ble = BleManager.getInstance();
        ble.init(app);
        ble.startScan();
        gimbal.advertise();
        idle();
        ble.connectDevice(GimbalStandIn.ADDRESS);
        waitFor(() -> ble.findConnectedModel() != null);
        return gimbal;
    }

    private CameraActivity openCamera() {
        CameraActivity activity = CameraFixture.startCamera().get();
        idle();
        assertNotNull(activity.uiDelegate);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void repeatUntil(Runnable action, BooleanSupplier condition) {
        waitFor(() -> {
            action.run();
            return condition.getAsBoolean();
        });
    }
}
