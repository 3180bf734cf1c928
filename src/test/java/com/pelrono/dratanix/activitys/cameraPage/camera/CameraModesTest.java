package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.Await.waitWithClock;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.camera.panorama.PanoramaTrackingModule;
import app.device.OrientationManager;
import app.timelapse.TimeLapseFragment;
import app.ui.textmenu.MenuItem2;
import app.util.StoragePaths;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.cloudSetting.GimbalFixture;
import com.pelrono.dratanix.components.camera.JXCameraTopView;
import com.pelrono.dratanix.components.camera.panorama.JXPanoramaModeView;
import com.pelrono.dratanix.components.camera.timeLapse.deviceLocation.JXDeviceLocationView;
import com.pelrono.dratanix.module.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.module.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.save.JXGalviRixSaveView;
import com.pelrono.dratanix.module.symeLor.main.JXSymeLorView;

import galvirix.RecordActivity;
import movie.MovieModule;
import panorama.PanoramaModule;
import timelapse.move.MoveTimeLapseModule;

import java.io.File;
import java.io.IOException;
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

/**
 * Jobs 5 to 11: each mode is picked in the mode slider of the camera screen and run as its module
 * says, with the camera's frames and, where the mode needs it, the gimbal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraModesTest {

    @Test
    public void timeLapseKeepsOneFramePerIntervalInItsVideo() throws Exception {
        CameraActivity camera = open(null, 64);
        TimeLapseFragment module = (TimeLapseFragment) camera.uiDelegate.getCurrentModule();
        assertTrue(module.timeLapseView.isShown());
        module.timeLapseView.intervalSlider.onItemClick(1);

        shutter(camera);
        long start = SystemClock.elapsedRealtime();
        CameraFixture.run(6000);
        assertTrue(camera.cameraManager.getRecordPresenter().isRecording());
        long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
        shutter(camera);
        // The video is saved and the time-lapse panel comes back.
        waitWithClock(() -> !camera.cameraManager.getRecordPresenter().isRecording()
                && !camera.cameraManager.getRecordPresenter().isStopping() && !albumVideos().isEmpty() && module.timeLapseView.isShown());

        // The camera's 30 frames a second at a 1 s interval: about one frame per second recorded goes into the file (30x).
        File video = albumVideos().get(0);
        int kept = videoFrames(video);
        assertTrue("frames " + kept + " in " + seconds + " s", kept >= seconds - 1 && kept <= seconds + 2);
    }

    @Test
    public void motionTimeLapseRecordsOnceTheGimbalReportsItReachedTheFirstPoint() throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S1");
        CameraActivity camera = open(gimbal, 32);
        MoveTimeLapseModule module = (MoveTimeLapseModule) camera.uiDelegate.getCurrentModule();
        JXDeviceLocationView points = module.timeLapseView.deviceLocationView;
        for (int pan : new int[]{0, 600}) {
            gimbal.pan = pan;
            int before = points.adapter.size();
            points.recyclerView.findViewHolderForAdapterPosition(points.adapter.getItemCount() - 1).itemView.performClick();
            waitWithClock(() -> points.adapter.size() > before);
        }
        assertEquals(2, points.adapter.size());
        button(points).performClick();
        CameraFixture.run(500);

        shutter(camera);
        waitWithClock(() -> camera.cameraManager.getRecordPresenter().isRecording());
        // Direction 0, 30 s, two points of 4 bytes (the attitudes the gimbal reported); the gimbal
        // went back to the first point before the recording began.
        assertArrayEquals(new byte[]{0, 30, 0, 2, 0, 0, 0, 0, 0x58, 0x02, 0, 0}, body(sent(gimbal, 0x4027).get(0)));
        assertTrue(camera.cameraManager.getRecordPresenter().isRecording());
        assertEquals(0, gimbal.pan);
        wall(1200);
        shutter(camera);
        waitWithClock(() -> sent(gimbal, 0x4027).size() == 3 && CameraFixture.videoSaved(camera) && !albumVideos().isEmpty());

        assertEquals(Arrays.asList(0, 1, 2), directions(sent(gimbal, 0x4027)));
        assertFalse(camera.cameraManager.getRecordPresenter().isRecording());
        assertEquals(1, albumVideos().size());
    }

    @Test
    public void panoramaShootsThePickedTypeMovingTheGimbalForEachShotAndSavesAndShowsTheStitchedImage() throws Exception {
        // 3x3: nine moves over three heights, each answered "arrived" and followed by a shot, then
        // the stitcher; the image is saved and shown, and the gimbal is told the end.
        List<byte[]> moves = panorama(3);
        assertEquals(9, moves.size());
        assertEquals(9, PanoramaStitcherStandIn.images);
        assertEquals(3, heights(moves));
        // Three upright shots across and three down: taller than wide (a row of them is wider).
        int[] size = panoramaSize();
        assertTrue(size[0] + "x" + size[1], size[1] > size[0]);
    }

    @Test
    public void panorama330ShootsNineShotsInOneRow() throws Exception {
        List<byte[]> moves = panorama(2);
        assertEquals(9, moves.size());
        assertEquals(9, PanoramaStitcherStandIn.images);
        assertEquals(1, heights(moves));
        int[] size = panoramaSize();
        assertTrue(size[0] + "x" + size[1], size[0] > size[1]);
    }

    /**
     * From the launcher to Panorama, the type (1 180°, 2 330°, 3 3x3, 4 3x5) picked in the picker
     * of the top view's button, which then shows the type; the shutter runs the panorama to its end
     * (3 to the gimbal), one image in the album. Returns the gimbal's moves (1).
     */
    private static List<byte[]> panorama(int type) throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S1");
        CameraActivity camera = open(gimbal, 128);
        PanoramaModule module = (PanoramaModule) camera.uiDelegate.getCurrentModule();
        JXCameraTopView top = camera.previewComponent.getCameraTopView();
        assertTrue(top.panoramaBtn.isShown());
        top.panoramaBtn.performClick();
        JXPanoramaModeView picker = camera.previewComponent.getPanoramaModeView();
        new View[]{picker.item180, picker.item330, picker.item3x3, picker.item3x5}[type - 1].performClick();
        waitWithClock(() -> camera.previewComponent.getPanoramaModeView() == null);
        int[] icons = {R.drawable.camera_top_panorama, R.drawable.camera_top_panorama_330, R.drawable.camera_top_panorama_3x3, R.drawable.camera_top_panorama_3x5};
        assertEquals(icons[type - 1], Shadows.shadowOf(top.panoramaBtn.getDrawable()).getCreatedFromResId());

        shutter(camera);
        waitWithClock(() -> module.panoramaView.getShowPanoramaView().getVisibility() == View.VISIBLE);
        waitWithClock(() -> directions(sent(gimbal, 0x4025)).contains(3));
        List<byte[]> commands = sent(gimbal, 0x4025);
        assertEquals(3, commands.get(commands.size() - 1)[8]);
        assertFalse(module.isPanoramaRunning());
        assertEquals(1, albumFiles(".jpg").size());
        commands.removeIf(f -> f[8] != 1);
        return commands;
    }

    /** How many heights (the vertical angle of the move, bytes 9 and 10) the moves go to. */
    private static long heights(List<byte[]> moves) {
        return moves.stream().map(f -> f[9] + "," + f[10]).distinct().count();
    }

    private static int[] panoramaSize() {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(albumFiles(".jpg").get(0).getPath(), size);
        return new int[]{size.outWidth, size.outHeight};
    }

    @Test
    public void hitchcockZoomsWhileItRecordsForTheChosenTime() throws Exception {
        CameraActivity camera = open(null, 256);
        PanoramaTrackingModule module = (PanoramaTrackingModule) camera.uiDelegate.getCurrentModule();
        module.panoramaView.endSeekBar.setProgress(100);
        shutter(camera);
        waitWithClock(() -> camera.cameraManager.getRecordPresenter().isRecording());
        float zoom = camera.cameraManager.getZoomManager().getCurrentZoom();
        waitWithClock(() -> camera.cameraManager.getZoomManager().getCurrentZoom() > zoom);

        // The first duration of the list, 5 s, ends the recording by itself.
        long start = SystemClock.elapsedRealtime();
        waitWithClock(() -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);
        assertTrue(SystemClock.elapsedRealtime() - start >= 3000);
    }

    @Test
    public void dmVideoOnAFirstProtocolGimbalRecordsThroughItsStages() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_X2", 1);
        CameraActivity camera = open(gimbal, 1024);
        shutter(camera);

        // 0x31 prepare, then (status stage 1, prepared) start, then (stage 4, done) end.
        recordsUntil(camera, () -> dmCommands(gimbal).size() == 3);
        assertEquals(Arrays.asList(0, 1, 2), dmCommands(gimbal));
    }

    @Test
    public void aFirstProtocolGimbalsMotionTimeLapseTakesTwoPointsWithThePhoneInLandscape() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_X2", 1);
        CameraActivity camera = openHeld(PhoneStandIn.Held.LANDSCAPE, gimbal, 32);
        JXDeviceLocationView points = ((MoveTimeLapseModule) camera.uiDelegate.getCurrentModule()).timeLapseView.deviceLocationView;
        for (int pan : new int[]{0, 3000}) {
            gimbal.pan = pan;
            int before = points.adapter.size();
            addPoint(points);
            waitWithClock(() -> points.adapter.size() > before);
        }
        button(points).performClick();
        CameraFixture.run(500);
        shutter(camera);
        // The 0x22 path (2): two points, 30 s LE, then each point's pan and tilt LE.
        waitWithClock(() -> commands(gimbal, 0x22).stream().anyMatch(f -> f[6] == 2));
        byte[] path = commands(gimbal, 0x22).stream().filter(f -> f[6] == 2).findFirst().get();
        assertArrayEquals(new byte[]{2, 2, 30, 0, 0, 0, 0, 0, (byte) 0xB8, 0x0B, 0, 0}, Arrays.copyOfRange(path, 6, path.length - 1));
    }

    @Test
    public void aFirstProtocolGimbalsPanoramaStartsWithThePhoneInLandscape() throws Exception {
        CameraActivity camera = openHeld(PhoneStandIn.Held.LANDSCAPE, GimbalStandIn.install("SMART_X2", 1), 128);
        PanoramaModule module = (PanoramaModule) camera.uiDelegate.getCurrentModule();
        shutter(camera);
        waitWithClock(module::isPanoramaRunning);
    }

    @Test
    public void aFirstProtocolGimbalsPanoramaStartSendsCommand18WithValueOne() throws Exception {
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_X2", 1);
        CameraActivity camera = openHeld(PhoneStandIn.Held.LANDSCAPE, gimbal, 128);
        shutter(camera);
        waitWithClock(() -> !commands(gimbal, 0x12).isEmpty());
        assertEquals(1, commands(gimbal, 0x12).get(0)[6]);
    }

    @Test
    public void aFirstProtocolGimbalsMotionTimeLapseAsksForLandscapeWithThePhoneInPortrait() throws Exception {
        CameraActivity camera = openHeld(PhoneStandIn.Held.PORTRAIT, GimbalStandIn.install("SMART_X2", 1), 32);
        JXDeviceLocationView points = ((MoveTimeLapseModule) camera.uiDelegate.getCurrentModule()).timeLapseView.deviceLocationView;
        addPoint(points);
        assertEquals(camera.getString(R.string.toast_setting_pleaseLandscapePhone), toast());
        assertEquals(0, points.adapter.size());
    }

    /** open, with the phone held so from the launcher on; waits until the app's orientation follows the accelerometer. */
    private static CameraActivity openHeld(PhoneStandIn.Held how, GimbalStandIn gimbal, int mode) throws Exception {
        CameraFixture.prepareLauncher();
        PhoneStandIn.hold(how);
        CameraActivity camera = CameraFixture.cameraFromLauncher(gimbal).get();
        CameraFixture.selectMode(camera, mode);
        gimbal.received.clear();
        waitWithClock(() -> OrientationManager.getInstance().isLandscape() == (how == PhoneStandIn.Held.LANDSCAPE));
        return camera;
    }

    /** Taps the point list's last item, "add point". */
    private static void addPoint(JXDeviceLocationView points) {
        points.recyclerView.findViewHolderForAdapterPosition(points.adapter.getItemCount() - 1).itemView.performClick();
    }

    /** The 0x55 frames of one command id the app wrote to a first-protocol gimbal. */
    private static List<byte[]> commands(GimbalStandIn gimbal, int id) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (gimbal.received) {
            for (byte[] f : gimbal.received) {
                if (f[0] == 0x55 && f[3] == id) {
                    frames.add(f);
                }
            }
        }
        return frames;
    }

    /** Frames until the camera has recorded and stopped and done holds, then until the video is saved. */
    private static void recordsUntil(CameraActivity camera, BooleanSupplier done) {
        boolean[] recorded = {false};
        waitWithClock(() -> (recorded[0] |= camera.cameraManager.getRecordPresenter().isRecording())
                && done.getAsBoolean() && !camera.cameraManager.getRecordPresenter().isRecording());
        assertTrue(recorded[0]);
        assertFalse(camera.cameraManager.getRecordPresenter().isRecording());
        waitWithClock(() -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);
    }

    /** The stages of the 0x31 DM commands the app wrote (0 prepare, 1 start, 2 end). */
    private static List<Integer> dmCommands(GimbalStandIn gimbal) {
        List<Integer> stages = new ArrayList<>();
        for (byte[] f : commands(gimbal, 0x31)) {
            stages.add((int) f[7]);
        }
        return stages;
    }

    @Test
    public void dmVideoRecordsBetweenTheGimbalsStartAndEndPoints() throws Exception {
        GimbalStandIn gimbal = gimbal("SMART_S2");
        CameraActivity camera = open(gimbal, 1024);
        shutter(camera);
        waitWithClock(() -> !sent(gimbal, 0x4006).isEmpty());
        assertArrayEquals(new byte[]{1, 20, (byte) 0x44, (byte) 0xFD, 0x78, 0x05}, body(sent(gimbal, 0x4006).get(0)));

        // The gimbal reports reaching the start point, the app records and starts the turn, the
        // gimbal reports reaching the end point and the app stops.
        recordsUntil(camera, () -> sent(gimbal, 0x4006).size() == 3);
        assertEquals(Arrays.asList(1, 2, 3), directions(sent(gimbal, 0x4006)));
    }

    @Test
    public void aTemplateIsRecordedForItsClipsLengthRetakenComposedWithTheTemplatesSoundAndSaved() throws Exception {
        CameraActivity camera = open(null, 4096);
        RecordActivity module = (RecordActivity) camera.uiDelegate.getCurrentModule();
        button(module.panel.getSymeLorView().mirrorCard).performClick();
        CameraFixture.run(500);
        JXGalviRixView templates = (JXGalviRixView) shown(module);
        // Length and thumbnail come from the template's clip in the assets (master/*.mp4, 2 s).
        assertEquals(2000, templates.currentModel.getTimestamp());
        assertNotNull(templates.currentModel.thumbnail);
        templates.actionButton.performClick();
        CameraFixture.run(500);

        JXGalviRixRemakeView clip = recordTemplate(camera, module, templates.currentModel.getTimestamp());
        File first = new File(clip.mediaSource);
        assertTrue(first.exists());
        waitWithClock(clip::isClickable);
        clip.videoView.leftButton.performClick();
        waitWithClock(() -> shown(module) instanceof JXGalviRixRecordView);
        assertFalse(first.exists());
        clip = recordTemplate(camera, module, templates.currentModel.getTimestamp());

        clip.videoView.rightButton.performClick();
        waitWithClock(() -> shown(module) instanceof JXGalviRixSaveView);
        // The composed video: the recorded picture (the clip has no sound) and the template's sound.
        JXGalviRixSaveView save = (JXGalviRixSaveView) shown(module);
        assertEquals(Arrays.asList(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC), trackKinds(save.sourceUrl));
        save.videoView.rightButton.performClick();
        waitWithClock(() -> shown(module) instanceof JXSymeLorView);
        assertEquals(camera.getString(R.string.album_download_after), toast());
        assertEquals(Arrays.asList(new File(save.sourceUrl)), albumVideos());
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
        waitWithClock(() -> camera.cameraManager.getRecordPresenter().isRecording());
        wall(1200);
        shutter(camera);
        waitWithClock(() -> CameraFixture.videoSaved(camera) && albumVideos().size() == 1);
    }

    private static GimbalStandIn gimbal(String name) {
        return GimbalStandIn.install(name, 2);
    }

    /** From the launcher through the main screen's camera button (the gimbal connected there) to the mode. */
    private static CameraActivity open(GimbalStandIn gimbal, int mode) throws Exception {
        CameraActivity camera = CameraFixture.openFromLauncher(gimbal != null ? gimbal : gimbal("SMART_S1"));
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

    /** The clock runs until the given wall time has passed (the modes ignore taps within a second). */
    private static void wall(int millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < millis) {
            CameraFixture.run(50);
        }
    }

    /**
     * Records the template for its length (after the countdown) and stops: the clip is shown for a
     * retake, and the loading window shown while the take is saved is gone (Record again and
     * Compose reachable).
     */
    private static JXGalviRixRemakeView recordTemplate(CameraActivity camera, RecordActivity module, long millis) throws InterruptedException {
        wall(1000);
        shutter(camera);
        waitWithClock(() -> camera.cameraManager.getRecordPresenter().isRecording());
        wall((int) millis + 300);
        shutter(camera);
        waitWithClock(() -> shown(module) instanceof JXGalviRixRemakeView);
        assertTrue(CameraFixture.videoSaved(camera));
        return (JXGalviRixRemakeView) shown(module);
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

    private static List<String> trackKinds(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            kinds.add(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME));
        }
        extractor.release();
        return kinds;
    }

    /** The samples of the video's first track, as the phone's media extractor reads them. */
    private static int videoFrames(File video) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(video.getPath());
        extractor.selectTrack(0);
        int frames = 0;
        while (extractor.getSampleTime() >= 0) {
            frames++;
            extractor.advance();
        }
        extractor.release();
        return frames;
    }

    private static List<File> albumVideos() {
        return albumFiles(".mp4");
    }

    private static List<File> albumFiles(String extension) {
        File[] files = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(extension));
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }
}
