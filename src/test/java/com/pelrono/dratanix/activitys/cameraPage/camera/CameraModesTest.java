package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Await.waitWithClock;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.camera.panorama.PanoramaTrackingModule;
import app.timelapse.TimeLapseFragment;
import app.ui.textmenu.MenuItem2;
import app.util.StoragePaths;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.timeLapse.deviceLocation.JXDeviceLocationView;
import com.pelrono.dratanix.module.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.module.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.module.symeLor.galviRix.remake.JXGalviRixRemakeView;

import galvirix.RecordActivity;
import movie.MovieModule;
import panorama.PanoramaModule;
import timelapse.move.MoveTimeLapseModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.GimbalStandIn;
import standin.PanoramaStitcherStandIn;
import standin.PhoneStandIn;
import standin.VideoEncoderStandIn;

/**
 * Jobs 5 to 11: each mode is picked in the mode slider of the camera screen and run as its module
 * says, with the camera putting frames into the preview and, where the mode needs it, the gimbal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {VideoEncoderStandIn.class,
        VideoEncoderStandIn.Egl.class, VideoEncoderStandIn.Ext.class, VideoEncoderStandIn.Texture.class, PanoramaStitcherStandIn.class})
public class CameraModesTest {

    @Test
    public void timeLapseKeepsOneFramePerIntervalInItsVideo() throws Exception {
        CameraActivity camera = open(null, 64);
        TimeLapseFragment module = (TimeLapseFragment) camera.uiDelegate.getCurrentModule();
        assertTrue(module.timeLapseView.isShown());
        module.timeLapseView.intervalSlider.onItemClick(1);

        shutter(camera);
        frames(camera, 6000);
        assertTrue(camera.cameraManager.getRecordPresenter().isRecording());
        shutter(camera);
        // The video is saved and the time-lapse panel comes back.
        framesUntil(camera, () -> !camera.cameraManager.getRecordPresenter().isRecording()
                && !camera.cameraManager.getRecordPresenter().isStopping() && !albumVideos().isEmpty() && module.timeLapseView.isShown());

        // 120 frames in 6 s at a 1 s interval: about one frame per second goes into the file (30x).
        File video = albumVideos().get(0);
        long kept = video.length() / VideoEncoderStandIn.FRAME_BYTES;
        assertTrue("frames " + kept, kept >= 5 && kept <= 8);
    }

    @Test
    public void motionTimeLapseSendsThePointsAndRecordsWhileTheGimbalMoves() throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S1");
        CameraActivity camera = open(gimbal, 32);
        MoveTimeLapseModule module = (MoveTimeLapseModule) camera.uiDelegate.getCurrentModule();
        JXDeviceLocationView points = module.timeLapseView.deviceLocationView;
        for (int pan : new int[]{0, 600}) {
            gimbal.pan = pan;
            int before = points.adapter.size();
            points.recyclerView.findViewHolderForAdapterPosition(points.adapter.getItemCount() - 1).itemView.performClick();
            framesUntil(camera, () -> points.adapter.size() > before);
        }
        assertEquals(2, points.adapter.size());
        button(points).performClick();
        CameraFixture.run(500);

        shutter(camera);
        wall(camera, 1200);
        // Direction 0, 30 s, two points of 4 bytes (the attitudes the gimbal reported).
        assertArrayEquals(new byte[]{0, 30, 0, 2, 0, 0, 0, 0, 0x58, 0x02, 0, 0}, body(sent(gimbal, 0x4027).get(0)));
        gimbal.sendRaw(GimbalStandIn.frameA5(0x04, 3, 0x4027, new byte[]{2}));
        framesUntil(camera, () -> camera.cameraManager.getRecordPresenter().isRecording());
        wall(camera, 1200);
        shutter(camera);
        framesUntil(camera, () -> sent(gimbal, 0x4027).size() == 3 && CameraFixture.videoSaved(camera) && !albumVideos().isEmpty());

        assertEquals(Arrays.asList(0, 1, 2), directions(sent(gimbal, 0x4027)));
        assertFalse(camera.cameraManager.getRecordPresenter().isRecording());
        assertEquals(1, albumVideos().size());
    }

    @Test
    public void panoramaMovesTheGimbalForEachShotAndEndsInTheStitchFailure() throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S1");
        CameraActivity camera = open(gimbal, 128);
        shutter(camera);
        frames(camera, 10000);

        // Five moves (mode 1), each answered "arrived" and followed by a shot, then the stitcher.
        List<byte[]> commands = sent(gimbal, 0x4025);
        assertEquals(5, commands.stream().filter(f -> f[8] == 1).count());
        assertEquals(5, PanoramaStitcherStandIn.images);
        assertEquals(camera.getString(R.string.panorama_synthesizing_fail), toast());
        assertEquals(3, commands.get(commands.size() - 1)[8]);
        assertFalse(((PanoramaModule) camera.uiDelegate.getCurrentModule()).isPanoramaRunning());
    }

    @Test
    public void hitchcockZoomsWhileItRecordsForTheChosenTime() throws Exception {
        CameraActivity camera = open(null, 256);
        PanoramaTrackingModule module = (PanoramaTrackingModule) camera.uiDelegate.getCurrentModule();
        module.panoramaView.endSeekBar.setProgress(100);
        shutter(camera);
        framesUntil(camera, () -> camera.cameraManager.getRecordPresenter().isRecording());
        float zoom = camera.cameraManager.getZoomManager().getCurrentZoom();
        framesUntil(camera, () -> camera.cameraManager.getZoomManager().getCurrentZoom() > zoom);

        // The first duration of the list, 5 s, ends the recording by itself.
        long start = SystemClock.elapsedRealtime();
        framesUntil(camera, () -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);
        assertTrue(SystemClock.elapsedRealtime() - start >= 3000);
    }

    @Test
    public void dmVideoRecordsBetweenTheGimbalsStartAndEndPoints() throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S2");
        CameraActivity camera = open(gimbal, 1024);
        shutter(camera);
        framesUntil(camera, () -> !sent(gimbal, 0x4006).isEmpty());
        assertArrayEquals(new byte[]{1, 20, (byte) 0x44, (byte) 0xFD, 0x78, 0x05}, body(sent(gimbal, 0x4006).get(0)));

        gimbal.sendRaw(GimbalStandIn.frameA5(0x04, 3, 0x4006, new byte[]{1}));
        framesUntil(camera, () -> camera.cameraManager.getRecordPresenter().isRecording());
        gimbal.sendRaw(GimbalStandIn.frameA5(0x04, 3, 0x4006, new byte[]{1}));
        framesUntil(camera, () -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);

        assertEquals(Arrays.asList(1, 2, 3), directions(sent(gimbal, 0x4006)));
    }

    @Test
    public void aTemplateClipIsRecordedAndGoesToComposing() throws Exception {
        CameraActivity camera = open(null, 4096);
        RecordActivity module = (RecordActivity) camera.uiDelegate.getCurrentModule();
        button(module.panel.getSymeLorView().mirrorCard).performClick();
        CameraFixture.run(500);
        JXGalviRixView templates = (JXGalviRixView) shown(module);
        // The template videos (master/*.mp4) are not in the tree: the picked template gets the
        // length its video would give.
        templates.currentModel.timestamp = 500;
        templates.actionButton.performClick();
        CameraFixture.run(500);

        shutter(camera);
        long start = System.currentTimeMillis();
        while (!camera.cameraManager.getRecordPresenter().isRecording() && System.currentTimeMillis() - start < 8000) {
            frames(camera, 200);
        }
        wall(camera, 1000);
        shutter(camera);
        frames(camera, 1500);

        JXGalviRixRemakeView clip = (JXGalviRixRemakeView) shown(module);
        assertTrue(new File(clip.mediaSource).exists());
        clip.videoView.rightButton.performClick();
        CameraFixture.run(500);
        assertTrue(shown(module) instanceof JXGalviRixComposeView);
        assertEquals(5, module.presenter.getState());
    }

    @Test
    public void movieModeRecordsWithTheWideCamera() throws Exception {
        CameraFixture.installCameras();
        CameraCharacteristics wide = PhoneStandIn.camera(CameraCharacteristics.LENS_FACING_BACK);
        Shadows.shadowOf(wide).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{2.2f});
        Shadows.shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("2", wide);
        CameraActivity camera = CameraFixture.openCamera();
        List<Integer> menu = new ArrayList<>();
        for (MenuItem2 item : camera.previewComponent.getTextMenuSliderView().adapter.getDataSource()) {
            menu.add(item.value);
        }
        // Face mode (8) is in no mask of ModuleFilter, so it is never offered.
        assertEquals(Arrays.asList(32, 64, 4, 2, 128, 256, 1024, 8192, 4096), menu);

        CameraFixture.selectMode(camera, 8192);
        assertTrue(camera.uiDelegate.getCurrentModule() instanceof MovieModule);
        assertEquals("2", camera.cameraManager.getSingleDeviceManager().getCameraId());
        shutter(camera);
        framesUntil(camera, () -> camera.cameraManager.getRecordPresenter().isRecording());
        wall(camera, 1200);
        shutter(camera);
        framesUntil(camera, () -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);
    }

    private static GimbalStandIn gimbal(String name) throws InterruptedException {
        CameraFixture.installCameras();
        return CameraFixture.connectGimbal(name);
    }

    private static CameraActivity open(GimbalStandIn gimbal, int mode) throws InterruptedException {
        if (gimbal == null) {
            CameraFixture.installCameras();
        }
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, mode);
        assertEquals(mode, camera.uiDelegate.getCurrentModuleType());
        if (gimbal != null) {
            gimbal.received.clear();
        }
        return camera;
    }

    private static void shutter(CameraActivity camera) {
        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
    }

    /** The camera puts a frame into the preview every 50 ms for the given time. */
    private static void frames(CameraActivity camera, int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            VideoEncoderStandIn.Texture.frame(camera.cameraManager.getCameraSession().previewGather.previewTexture);
            CameraFixture.run(50);
        }
    }

    /** The camera puts a frame into the preview every 50 ms until the condition holds. */
    private static void framesUntil(CameraActivity camera, BooleanSupplier condition) {
        long[] last = {0};
        waitWithClock(() -> {
            if (SystemClock.uptimeMillis() - last[0] >= 50) {
                last[0] = SystemClock.uptimeMillis();
                VideoEncoderStandIn.Texture.frame(camera.cameraManager.getCameraSession().previewGather.previewTexture);
            }
            return condition.getAsBoolean();
        });
    }

    /** Frames until the given wall time has passed (the modes ignore taps within a second). */
    private static void wall(CameraActivity camera, int millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < millis) {
            frames(camera, 50);
        }
    }

    private static View shown(RecordActivity module) {
        return module.panel.createView().getChildAt(0);
    }

    private static Button button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Button found = child instanceof Button ? (Button) child : child instanceof ViewGroup ? button((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The A5 5A frames of one function code the app wrote to the gimbal. */
    private static List<byte[]> sent(GimbalStandIn gimbal, int code) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if ((f[0] & 0xFF) == 0xA5 && (((f[4] & 0xFF) << 8) | (f[5] & 0xFF)) == code) {
                    frames.add(f);
                }
            }
        }
        return frames;
    }

    private static byte[] body(byte[] frame) {
        return Arrays.copyOfRange(frame, 8, frame.length - 2);
    }

    private static List<Integer> directions(List<byte[]> frames) {
        List<Integer> first = new ArrayList<>();
        for (byte[] f : frames) {
            first.add((int) f[8]);
        }
        return first;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static List<File> albumVideos() {
        File[] videos = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".mp4"));
        return videos == null ? new ArrayList<>() : Arrays.asList(videos);
    }
}
