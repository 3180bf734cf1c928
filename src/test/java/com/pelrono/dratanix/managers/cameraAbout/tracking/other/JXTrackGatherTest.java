/*
 * Runs face, body and object trackers through one JXTrackGather. Native face and object detection
 * are replaced by the NcnnFrameworkStandIn and ObjectTrackerStandIn shadows, whose static results
 * a test sets before each frame. Start and stop commands are queued on the gather's tracking
 * thread. onTrackingThread runs each detect call there and waits for it, which also lets earlier
 * queued work finish first. One Recorder listens to all three managers and logs each callback as a
 * string. This lets box placement on the 1080 x 2000 touch view, gimbal offsets from its centre,
 * and start, loss and stop events be checked in order.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace.JXNcnnKcfFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/**
 * The trackers as JXCameraManager builds them (one JXTrackGather over face, body and object, one
 * tracking thread), with the native detectors replaced by the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class})
public class JXTrackGatherTest {

    private final List<String> events = new ArrayList<>();
    private JXScreenInfo screen;
    private JXNcnnKcfFaceManager face;
    private JXObjectTrackingManager object;
    private JXTrackGather gather;
    private Recorder recorder;

    @Before
    public void setUp() {
        // These shadows keep their results in static fields, so they are reset before every test.
        NcnnFrameworkStandIn.reset();
        ObjectTrackerStandIn.reset();
        Context ctx = RuntimeEnvironment.getApplication();
        screen = new JXScreenInfo(0);
        // A 1080 x 2000 touch view holds a 16:9 preview 1080 wide and 1920 tall, leaving (2000 -
        // 1920) / 2 = 40 px above it, the bar the tests assert.
        screen.touchSize_update(1080, 2000);
        // Face and pose share one ncnn framework instance.
        JXNcnnFramework ncnn = new JXNcnnFramework(ctx);
        face = new JXNcnnKcfFaceManager(ctx, ncnn, screen);
        JXNcnnSamplePose pose = new JXNcnnSamplePose(ctx, ncnn, screen);
        object = new JXObjectTrackingManager(ctx, screen);
        gather = new JXTrackGather(face, pose, object);
        recorder = new Recorder();
        // The recorder is kept in a field so it stays reachable while registered through
        // updateWeakListener.
        face.updateWeakListener(recorder);
        pose.updateWeakListener(recorder);
        object.updateWeakListener(recorder);
    }

    private void onTrackingThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // If r throws, countDown is never reached, and the 5-second wait fails the test instead of
        // hanging.
        gather.track_runInTrackThread(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void faceTrackingReportsBoxAndGimbalOffsetsThenOneLoss() throws InterruptedException {
        gather.track_startFaceTracking();
        // The empty task only waits until the queued start has run on the tracking thread.
        onTrackingThread(() -> { });
        assertEquals(2, gather.tracker_getTrackingType());
        assertTrue(gather.track_isHadTracking());

        // A face right of and above the middle of a 1080x1920 preview (40 px black bar on top).
        NcnnFrameworkStandIn.faceResult = new int[]{2, 700, 300, 200, 200};
        // Trace: the box moves to y 300 + 40 = 340 with centre (800, 440). Against the centre
        // (540, 1000), the offsets are 800 - 540 = 260 and 440 - 1000 = -560.
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        assertEquals(1080f, NcnnFrameworkStandIn.lastParam.preview_width, 0f);
        assertEquals(40f, NcnnFrameworkStandIn.lastParam.topBlackHeight, 0f);
        // Box moved down by the black bar; back camera: right of centre is +x, above centre is -y.
        assertEquals("start", events.get(0));
        assertEquals("face 700,340,200,200 offset 260,-560", events.get(1));

        // The front camera mirrors both offsets; a box at the edge is held to half the preview.
        NcnnFrameworkStandIn.faceResult = new int[]{2, 0, 1800, 100, 100};
        // Front camera: the box moves to y 1800 + 40 = 1840 with centre (50, 1890). The raw
        // offsets -490 and 890 come out mirrored as 490 and -890.
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, true, 0));
        assertEquals("face 0,1840,100,100 offset 490,-890", events.get(2));

        NcnnFrameworkStandIn.faceResult = new int[]{1, 0, 0, 0, 0};
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        // Two frames without a face produce a single lost event.
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        // After the 40 px shift, this box is centred on (540, 1000), so both offsets are 0.
        NcnnFrameworkStandIn.faceResult = new int[]{2, 490, 910, 100, 100};
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        // A box of zero width counts as another loss.
        NcnnFrameworkStandIn.faceResult = new int[]{2, 0, 0, 0, 50};
        onTrackingThread(() -> face.detect(new byte[16], 1920, 1080, false, 0));
        assertEquals(List.of("lost", "face 490,950,100,100 offset 0,0", "lost"), events.subList(3, 6));
    }

    @Test
    public void framedObjectFollowsSmoothedBoxAndStopsOnce() throws InterruptedException {
        gather.track_startFaceTracking();
        gather.track_openObjectTracking();
        onTrackingThread(() -> { });
        assertEquals(List.of("start", "face closed", "object start"), events);
        // Opening object tracking closes the face tracker and switches the type from 2 to 8.
        assertEquals(8, gather.tracker_getTrackingType());
        events.clear();

        // The user frames an object on the 1080x2000 touch view (16:9 preview from y 40).
        object.updateTrackingRect(new RectF(600, 500, 800, 700), 1920, 1080);
        // The result is shifted down 40 again, giving [600,500][800,700] centred at (700, 600),
        // with offsets 700 - 540 = 160 and 600 - 1000 = -400.
        ObjectTrackerStandIn.result = new int[]{1, 600, 460, 200, 200};
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        assertArrayEquals(new float[]{600, 460, 200, 200}, ObjectTrackerStandIn.window, 0f);
        // Jitter under the overlap threshold keeps the last box; a real move takes the new one.
        ObjectTrackerStandIn.result = new int[]{1, 605, 462, 200, 200};
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        // A 100 px move is taken: centre x 800 gives offset 260.
        ObjectTrackerStandIn.result = new int[]{1, 700, 460, 200, 200};
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        ObjectTrackerStandIn.result = new int[]{0, 0, 0, 0, 0};
        // Two failed frames give one lost report.
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        ObjectTrackerStandIn.result = new int[]{2, 0, 0, 0, 0};
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        // Clearing the window before one more frame shows that no new window is handed over after
        // the too-small report.
        ObjectTrackerStandIn.window = null;
        onTrackingThread(() -> object.detectWithData(new byte[16], 1920, 1080, 1920, false, 0));
        assertEquals(null, ObjectTrackerStandIn.window);

        ArrayList<JXCloseTrackConfigure> close = new ArrayList<>();
        close.add(JXCloseTrackConfigure.CreateWithTrackFace());
        close.add(JXCloseTrackConfigure.CreateWithTrackObject());
        // Stopping face and object together ends object tracking with one end event, after which
        // no tracker is active.
        gather.track_stopTracking(close);
        onTrackingThread(() -> { });
        assertEquals(List.of("object framed",
                "object [600,500][800,700] offset 160,-400",
                "object [600,500][800,700] offset 160,-400",
                "object [700,500][900,700] offset 260,-400",
                "object lost", "object too small", "object end"), events);
        assertFalse(gather.track_isHadTracking());
    }

    private class Recorder implements JXNcnnKcfFaceManager.JXNcnnKcfFaceManagerListener,
            JXNcnnSamplePose.JXNcnnSamplePoseListener, JXObjectTrackingManager.JXObjectTrackingListener {
        @Override public void jxncnnKcfFace_start() { events.add("start"); }
        /**
         * Only the box and the first two offsets are logged, cast to int so fractions are
         * truncated; ax and ay are ignored.
         */
        @Override public void jxncnnKcfFace_detectionFace(int x, int y, int w, int h, float cx, float cy, float ax, float ay) {
            events.add("face " + x + "," + y + "," + w + "," + h + " offset " + (int) cx + "," + (int) cy);
        }
        @Override public void jxncnnKcfFace_lostFace() { events.add("lost"); }
        @Override public void jxncnnKcfFace_close(JXCloseTrackConfigure configure) { events.add("face closed"); }
        @Override public void jxncnnKcfFace_testBitmap(Bitmap bitmap) { }
        @Override public void jxNcnnPose_start() { events.add("pose start"); }
        @Override public void jxNcnnPose_detectionPose(int x, int y, int w, int h, float ox, float oy, com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnPoseKeyPoint[] k) { events.add("pose"); }
        @Override public void jxNcnnPose_lostPose() { events.add("pose lost"); }
        @Override public void jxNcnnPose_close(JXCloseTrackConfigure configure) { events.add("pose closed"); }
        @Override public void jxObjectTracking_updateTrackingRectFinish(RectF rect) { events.add("object framed"); }
        @Override public void jxObjectTracking_startTracking() { events.add("object start"); }
        @Override public void jxObjectTracking_endTracking(JXCloseTrackConfigure configure) { events.add("object end"); }
        @Override public void jxObjectTracking_objectTrackingConfigure(JXObjectTrackingConfigure configure) { }
        /**
         * Offsets are truncated to int, and the smoothed box is logged in Rect's short form,
         * [left,top][right,bottom].
         */
        @Override public void jxObjectTracking_trackingObj(Rect smooth, Rect original, float x, float y) {
            events.add("object " + smooth.toShortString() + " offset " + (int) x + "," + (int) y);
        }
        @Override public void jxObjectTracking_trackingTooSmall() { events.add("object too small"); }
        @Override public void jxObjectTracking_trackingFail() { events.add("object lost"); }
    }
}
