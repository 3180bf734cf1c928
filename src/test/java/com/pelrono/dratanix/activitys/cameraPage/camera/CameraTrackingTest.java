/*
 * Drives the tracking and gesture features through the camera screen and reads the result from
 * frames the gimbal received. pick opens the tracking choice and taps a tracker by flag. The tests
 * then steer by setting the static results of the face detector, the object tracker or the hand
 * graph. offsets, modes and follows each decode one frame kind from GimbalStandIn.received. The
 * static state of those helpers persists between tests, so setUp and tearDown reset it, and
 * tearDown also closes the camera and restores MainFixture.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Await.waitWithClock;

import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.camera.events.TrackingEventHandler;

import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.components.camera.tracking.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackCaptureParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraSensorStandIn;
import standin.GimbalStandIn;
import standin.MediaPipeHandStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/**
 * On the camera screen, the bottom bar's tracking icon opens the tracking choice; the tracker
 * picked there runs on the sensor's frames and the gimbal is sent follow moves toward what it finds:
 * a face (A5 5A protocol, center follow 0x4026) or a box drawn on the preview (55 protocol, follow
 * offset 0x23), left of centre and then right of it. The pick shows selected and holds while the
 * gimbal is in L; tapping it again, or the gimbal leaving L, ends it. Hand gestures are on by themselves
 * in photo and video (the camera's frames go to the MediaPipe hand graph): a fist held still switches
 * video to photo, a palm takes a photo after its countdown; with no hand nothing happens.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTrackingTest {

    @Before
    public void setUp() {
        // Clears results and recorded parameters left over from an earlier test.
        NcnnFrameworkStandIn.reset();
        ObjectTrackerStandIn.reset();
        MediaPipeHandStandIn.reset();
    }

    @After
    public void tearDown() throws Exception {
        CameraFixture.closeAll();
        MediaPipeHandStandIn.reset();
        MainFixture.restore();
    }

    @Test
    public void fromTheLauncherTheFacePickedAtTheTrackingIconIsFollowedByTheGimbal() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 2);
        CameraActivity camera = CameraFixture.openFromLauncher(gimbal);
        CameraFixture.selectMode(camera, 2);

        pick(camera, 2);
        waitWithClock(() -> camera.cameraManager.getFaceTrackManager().getIsTracking() && NcnnFrameworkStandIn.lastParam != null
                && !follows(gimbal).isEmpty());
        // The first follow frame is {0, 0, 0}, sent before any face is reported.
        assertEquals(List.of(0, 0, 0), follows(gimbal).get(0));
        // The detector answers in the preview's coordinates the app hands it with each frame.
        JXTrackCaptureParam frame = NcnnFrameworkStandIn.lastParam;
        // A 20x20 face with its top at the middle minus 10 is centred vertically. Its x of a
        // quarter width minus 10 centres it at a quarter of the width, left of centre; the
        // answer's first value is 2.
        int middle = (int) frame.preview_height / 2 - 10;
        NcnnFrameworkStandIn.faceResult = new int[]{2, (int) frame.preview_width / 4 - 10, middle, 20, 20};
        waitWithClock(() -> last(follows(gimbal)).get(1) < 0);
        NcnnFrameworkStandIn.faceResult = new int[]{2, (int) frame.preview_width * 3 / 4 - 10, middle, 20, 20};
        waitWithClock(() -> last(follows(gimbal)).get(1) > 0);
        // Once following, the mode byte of the follow frames is 2.
        assertEquals(2, (int) last(follows(gimbal)).get(0));
    }

    /** Opens the camera, picks object tracking and draws a box on the preview for the tracker. */
    private static CameraActivity openAndDrawABox() {
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, 2);

        pick(camera, 8);
        waitWithClock(() -> camera.cameraManager.getObjectTrackingManager().getIsTracking());
        View preview = camera.previewComponent.getTouchEventView();
        long t = SystemClock.uptimeMillis();
        // A drag from (100, 200) to (200, 300) draws the box on the touch view.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 300, 0));
        // The tracker's window being set shows it received the drawn box.
        waitWithClock(() -> ObjectTrackerStandIn.window != null);
        return camera;
    }

    @Test
    public void aBoxDrawnOnThePreviewIsFollowedOverThe55Protocol() {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal("SMART_S1", 1);
        CameraActivity camera = openAndDrawABox();

        // The tracker answers in the upright frame's pixels.
        ImageReader frames = camera.cameraManager.getCameraSession().imageReaderGather.getTrackingReader();
        // The reader is landscape and the tracker works on the upright frame, so the upright width
        // is the reader's height.
        int width = frames.getHeight();
        int middle = frames.getWidth() / 2 - 25;
        // A 50x50 box whose x is width / 4 - 25 is centred at a quarter of the width, so the first
        // offset x must be negative.
        ObjectTrackerStandIn.result = new int[]{1, width / 4 - 25, middle, 50, 50};
        waitWithClock(() -> !offsets(gimbal).isEmpty() && last(offsets(gimbal)).get(0) < 0);
        ObjectTrackerStandIn.result = new int[]{1, width * 3 / 4 - 25, middle, 50, 50};
        waitWithClock(() -> last(offsets(gimbal)).get(0) > 0);
    }

    @Test
    public void aBoxThatJumpsOneAndAHalfBoxWidthsAsideIsFollowedThere() {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal("SMART_S1", 1);
        CameraActivity camera = openAndDrawABox();

        // The box jumps from left of centre to right of it, a gap of one and a half boxes between.
        ImageReader frames = camera.cameraManager.getCameraSession().imageReaderGather.getTrackingReader();
        int centre = frames.getHeight() / 2;
        int middle = frames.getWidth() / 2 - 80;
        // With 160-wide boxes, the first spans centre - 280 to centre - 120 and the second spans
        // centre + 120 to centre + 280. The 240 pixels between them are one and a half box widths.
        ObjectTrackerStandIn.result = new int[]{1, centre - 280, middle, 160, 160};
        waitWithClock(() -> !offsets(gimbal).isEmpty() && last(offsets(gimbal)).get(0) < 0);
        ObjectTrackerStandIn.result = new int[]{1, centre + 120, middle, 160, 160};
        waitWithClock(() -> last(offsets(gimbal)).get(0) > 0);
    }

    @Test
    public void smallOffsetsFallInTheDeadZoneAndALossStopsTheGimbalOnce() {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal("SMART_S1", 1);
        CameraActivity camera = CameraFixture.openCamera();
        TrackingEventHandler handler = camera.uiDelegate.trackHandler;
        float dp = camera.screenInfo.screen_Density;

        // The dead zone is the configured list padding (30 dp) on each axis. Moves are sent again
        // until one goes out: none goes while the gimbal's mode is being set after connecting.
        waitWithClock(() -> {
            // 29 dp is inside the 30 dp zone and 31 dp outside it, so only y moves, as 31.
            handler.sendTrackingOffset(29 * dp, 31 * dp);
            return !offsets(gimbal).isEmpty();
        });
        assertEquals(List.of(0, 31), offsets(gimbal).get(0));
        handler.resetTrackingOffset();
        // A reset sends one {0, 0} frame.
        waitWithClock(() -> last(offsets(gimbal)).equals(List.of(0, 0)));
        int sent = offsets(gimbal).size();
        // A second reset must send nothing more; the index check below proves this.
        handler.resetTrackingOffset();
        handler.sendTrackingOffset(10 * dp, -10 * dp);
        // While sending is turned off, the 500 dp move must produce no frame.
        camera.cameraManager.getTrackGather().track_setCanSendTrackCmd(false);
        handler.sendTrackingOffset(500 * dp, 0);
        camera.cameraManager.getTrackGather().track_setCanSendTrackCmd(true);
        waitWithClock(() -> {
            handler.sendTrackingOffset(-2000 * dp, 0);
            return offsets(gimbal).size() > sent;
        });
        // The first frame after the reset is the -2000 dp move, capped at -1000. Neither the
        // dead-zone move nor the move made while sending was off produced a frame.
        assertEquals(List.of(-1000, 0), offsets(gimbal).get(sent));
    }

    @Test
    public void thePickedTrackingStaysOnInLModeAndStopsOnASecondTapOrWhenTheGimbalLeavesIt() {
        CameraFixture.installCameras();
        GimbalStandIn gimbal = CameraFixture.connectGimbal("SMART_S1", 1);
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, 2);
        JXTrackingDlgView choice = camera.previewComponent.getTrackChoiceView().getTrackingDlgView();
        JXTrackGather tracking = camera.cameraManager.getTrackGather();
        NcnnFrameworkStandIn.faceResult = new int[]{2, 0, 0, 20, 20};

        // The gimbal answers the L mode set (0x61) with its mode; the follow moves go on after it.
        pick(camera, 2);
        // The mode sets sent must include 64, the L mode.
        waitWithClock(() -> tracking.track_isHadTracking() && modes(gimbal).contains(64));
        int sent = offsets(gimbal).size();
        // At least two further offsets show that following goes on once L is set.
        waitWithClock(() -> offsets(gimbal).size() > sent + 1);
        assertTrue(tracking.track_isHadTracking());
        assertTrue(choice.findModel(2).selected);

        // Tapped again: tracking ends and the gimbal is set back to F (0). Its report of F, sent
        // before it hears the next frame, is handled before the next pick.
        pick(camera, 2);
        waitWithClock(() -> !tracking.track_isHadTracking() && last(modes(gimbal)) == 0);
        assertNull(choice.getSelectingModel());
        // Waits until the gimbal gets another frame, then runs every queued main-thread task.
        int heard = gimbal.received.size();
        waitWithClock(() -> gimbal.received.size() > heard);
        shadowOf(Looper.getMainLooper()).idle();

        // The user switches the gimbal to PF: out of L, tracking ends.
        pick(camera, 2);
        waitWithClock(() -> tracking.track_isHadTracking() && last(modes(gimbal)) == 64);
        // Switches the gimbal itself to mode 128, PF, without any app action.
        gimbal.switchMode(128);
        waitWithClock(() -> !tracking.track_isHadTracking());
        assertNull(choice.getSelectingModel());
    }

    @Test
    public void fromTheLauncherAFistSwitchesVideoToPhotoAndAPalmTakesAPhotoWithNoHandNothingMoves() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_S1", 2);
        CameraActivity camera = CameraFixture.openFromLauncher(gimbal);
        // The launcher opens the camera in module type 4, the video mode.
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());

        // No hand in the frames the graph gets: no gesture, no steering.
        waitWithClock(() -> MediaPipeHandStandIn.frames > 10);
        // With no hand, no follow frames are sent at all.
        assertTrue(follows(gimbal).isEmpty());
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());

        MediaPipeHandStandIn.hand("Right", 0.95f, hand(0.5f, 0.5f, false));
        // A closed hand held still switches to type 2, photo; the test also waits until the camera
        // is ready again.
        waitWithClock(() -> camera.uiDelegate.getCurrentModuleType() == 2 && CameraFixture.ready(camera));
        // The hand is cleared at once so that it does not trigger another gesture after the
        // switch.
        MediaPipeHandStandIn.reset();
        int shots = CameraSensorStandIn.captures.get();
        // The palm starts the 3 s countdown, at whose end the photo is taken; the hand goes down.
        MediaPipeHandStandIn.hand("Right", 0.95f, hand(0.5f, 0.5f, true));
        // The palm sets the pending gesture while its countdown runs. The hand is then removed,
        // and the capture must still happen.
        waitWithClock(() -> camera.cameraManager.getHandleTrackerManager().getIsPendingHandleGesture());
        MediaPipeHandStandIn.reset();
        waitWithClock(() -> CameraSensorStandIn.captures.get() > shots);
    }

    /** A right hand, fingers up, palm centre near (x, y): open (palm) or its fingers folded, thumb up (fist). */
    private static float[][] hand(float x, float y, boolean open) {
        // Builds the 21 hand landmarks. Index 0 is the wrist below the palm, 1 to 4 the thumb, and
        // 5 to 20 four fingers of four joints each.
        float[][] p = new float[21][];
        p[0] = new float[]{x, y + 0.1f, 0};
        p[1] = new float[]{x - 0.06f, y + 0.06f, 0};
        p[2] = new float[]{x - 0.09f, y + 0.02f, 0};
        // Open, the thumb tip reaches out to x - 0.12; closed, it folds in to x - 0.05.
        p[3] = open ? new float[]{x - 0.11f, y - 0.02f, 0} : new float[]{x - 0.07f, y - 0.01f, 0};
        p[4] = open ? new float[]{x - 0.12f, y - 0.05f, 0} : new float[]{x - 0.05f, y - 0.03f, 0};
        // Image y grows downward. Open fingers rise joint by joint up to 0.14 above the palm.
        // Closed fingers rise 0.06 and then fold back to 0.01, so the tips sit near the palm.
        float[] joints = open ? new float[]{-0.02f, -0.07f, -0.11f, -0.14f} : new float[]{-0.02f, -0.06f, -0.03f, -0.01f};
        for (int i = 5; i < 21; i++) {
            // (i - 5) / 4 selects the finger, placing the four fingers at x - 0.045, x - 0.015, x
            // + 0.015 and x + 0.045; (i - 5) % 4 selects the joint.
            p[i] = new float[]{x - 0.045f + 0.03f * ((i - 5) / 4), y + joints[(i - 5) % 4], 0};
        }
        return p;
    }

    /** Taps the bottom bar's tracking icon and, in the tracking choice it opens, the given tracking. */
    private static void pick(CameraActivity camera, int flag) {
        camera.previewComponent.getCameraBottomView().getTrackingImageBtn().iconView.performClick();
        JXTrackingDlgView choice = camera.previewComponent.getTrackChoiceView().getTrackingDlgView();
        // Waits until the choice is visible and its rows are laid out before tapping.
        waitWithClock(() -> camera.previewComponent.getTrackChoiceView().isVisible() && choice.recyclerView.getChildCount() > 0);
        assertNotNull(choice.findModel(flag));
        // Taps the row at the model's index in trackModels; this relies on the rows being laid out
        // in model order.
        choice.recyclerView.getChildAt(choice.trackModels.indexOf(choice.findModel(flag))).performClick();
    }

    private static <T> T last(List<T> frames) {
        // Fails if the list is empty, so callers check emptiness first where no frame may have
        // arrived.
        return frames.get(frames.size() - 1);
    }

    /** The follow-offset frames (0x55, id 0x23: x, y as s16 LE from byte 6) the gimbal got. */
    private static List<List<Integer>> offsets(GimbalStandIn gimbal) {
        List<List<Integer>> out = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if (f[0] == 0x55 && f[3] == 0x23) {
                    // Each pair of bytes is read little-endian and cast to short to keep its sign:
                    // bytes 0x18 and 0xFC give 0xFC18, which is -1000.
                    out.add(List.of((int) (short) ((f[6] & 0xFF) | f[7] << 8), (int) (short) ((f[8] & 0xFF) | f[9] << 8)));
                }
            }
        }
        return out;
    }

    /** The mode bytes of the category-1 mode sets (0x61, 6-byte body: mode at byte 7) the gimbal got. */
    private static List<Integer> modes(GimbalStandIn gimbal) {
        List<Integer> out = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                // Byte 4 equal to 6 keeps only the 6-byte mode sets; byte 7 holds the mode, 64 for
                // L and 0 for F.
                if (f[0] == 0x55 && f[3] == 0x61 && f[4] == 6) {
                    out.add(f[7] & 0xFF);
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
                    // Byte 8 is the mode, bytes 11 and 12 are x, and bytes 13 and 14 are y, each
                    // signed little-endian.
                    out.add(List.of((int) f[8], (int) (short) ((f[11] & 0xFF) | f[12] << 8), (int) (short) ((f[13] & 0xFF) | f[14] << 8)));
                }
            }
        }
        return out;
    }
}
