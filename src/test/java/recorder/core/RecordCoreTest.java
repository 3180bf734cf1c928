package recorder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.view.Surface;

import com.pelrono.medialibrary.recorder.params.RecorderParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.camera.settings.CameraSettings;
import ui.RecordState;

@RunWith(RobolectricTestRunner.class)
public class RecordCoreTest {

    private static RecordCore timeLapse(int interval) {
        RecorderParams params = new RecorderParams();
        params.frameRate = 30;
        params.speedMode = CameraSettings.getSpeedMode(interval, params.frameRate);
        return new RecordCore(params, null);
    }

    @Test
    public void timeLapseKeepsOneFramePerIntervalAndSpeedsTimeUp() {
        // Interval tag 3 is 2 s per frame: at 30 fps a 10 s shoot from a 10 fps feed keeps 6 frames.
        RecordCore core = timeLapse(3);
        int kept = 0;
        for (long t = 0; t <= 10_000_000_000L; t += 100_000_000L) {
            if (!core.shouldDropFrame(5_000_000_000L + t)) {
                kept++;
            }
        }
        assertEquals(6, kept);
        // 60 s of real time become 1 s of video (2 s x 30 fps = 60x).
        RecordState.reset(false);
        RecordState.startTimeUs = 5_000_000L;
        assertEquals(1_000_000L, core.adjustTimestamp(65_000_000L));
    }

    @Test
    public void normalSpeedKeepsEveryFrameAndPauseCutsTheTimeline() throws Exception {
        RecordCore core = timeLapse(0);
        assertEquals(1f, core.getSpeed(), 0f);
        assertFalse(core.shouldDropFrame(1L));
        assertFalse(core.shouldDropFrame(2L));
        RecordState.reset(true);
        RecordState.startTimeUs = 1_000L;
        core.pause();
        assertEquals(RecordState.NO_TIME, core.adjustTimestamp(2_000L));
        Thread.sleep(20);
        core.resume();
        // The paused time (at least 20 ms) no longer counts.
        long out = core.adjustTimestamp(1_000L + 1_000_000L);
        assertEquals(true, out <= 1_000_000L - 20_000L);
    }

    @Test
    public void stopReleasesTheEglRenderer() {
        RecordCore core = timeLapse(0);
        core.prepareEgl(EGL14.EGL_NO_CONTEXT, 2, new Surface(new SurfaceTexture(0)), new RecorderParams());
        assertTrue(core.isEglPrepared());
        core.stop();
        assertFalse(core.isEglPrepared());
    }

    @Test
    public void mediaRecorderCoreStopReleasesTheEglRenderer() {
        MediaRecorderCore core = new MediaRecorderCore(new RecorderParams());
        core.prepareEgl(EGL14.EGL_NO_CONTEXT, 2, core.getInputSurface(), new RecorderParams());
        assertTrue(core.isEglPrepared());
        core.stop();
        assertFalse(core.isEglPrepared());
    }
}
