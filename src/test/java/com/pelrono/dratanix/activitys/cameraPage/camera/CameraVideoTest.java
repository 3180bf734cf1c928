/*
 * Drives the camera screen's video mode through Robolectric. Each test installs the cameras and
 * opens the camera with CameraFixture. It then taps the bottom bar's buttons and polls with
 * waitWithClock until the recorder, the toast or the album reaches the wanted state. The two
 * private helpers read the album from two sides: the media store's duration column and the .mp4
 * files in the app's storage directory. The file-count asserts hold only if each test starts with
 * an empty album.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Await.waitWithClock;

import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;


import app.recordtimer.VideoRecorder;
import app.util.StoragePaths;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PhoneStandIn;

/** In video mode (4) the shutter starts a recording, the pause button pauses and resumes it, the shutter stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraVideoTest {

    @Test
    public void aVideoIsRecordedPausedResumedAndSavedWithItsTimeShown() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());
        JXCameraBottomView bottom = camera.previewComponent.getCameraBottomView();
        VideoRecorder recorder = camera.cameraManager.getRecordPresenter();

        // Taken before the first tap, so the elapsed time at the end bounds any clip recorded
        // after it.
        long started = SystemClock.elapsedRealtime();
        bottom.getTakeImageBtn().performClick();
        // Waiting for the timer to leave 00:00:00, as well as for isRecording, makes sure at least
        // one tick has passed before the pause.
        waitWithClock(() -> recorder.isRecording() && !"00:00:00".equals(camera.previewComponent.getVideoRecordView().timingView.getText().toString()));

        bottom.recordingBtn.iconView.performClick();
        waitWithClock(recorder::isPaused);
        // The button takes one tap each half second: the user taps again until the recording goes on.
        waitWithClock(() -> {
            if (recorder.isPaused()) {
                bottom.recordingBtn.iconView.performClick();
            }
            return !recorder.isPaused();
        });

        // A second tap on the shutter while recording stops the recording and saves the clip.
        bottom.getTakeImageBtn().performClick();
        // The album's row for the clip tells its length: at most the time from the first tap to the last.
        waitWithClock(() -> CameraFixture.videoSaved(camera) && albumDuration() > 0);
        // Exactly one .mp4 file, so the pause and resume kept a single recording rather than
        // saving two files.
        assertEquals(1, albumVideos().length);
        assertTrue(albumDuration() <= SystemClock.elapsedRealtime() - started);
    }

    @Test
    public void withTheStorageFullNoRecordingStarts() throws Exception {
        CameraFixture.installCameras();
        // The free space is lowered before the camera opens, so the very first tap meets the
        // shortage.
        PhoneStandIn.freeSpace(400);
        CameraActivity camera = CameraFixture.openCamera();

        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
        // getLatestToast is null until any toast shows, hence the null check before the toast's
        // view is cast to TextView and its text compared with the no_enough_space_size string.
        waitWithClock(() -> ShadowToast.getLatestToast() != null
                && camera.getString(R.string.no_enough_space_size).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        assertFalse(camera.cameraManager.getRecordPresenter().isRecording());
        assertEquals(0, albumVideos().length);
    }

    @Test
    public void aRecordingStoppedForLowStorageLeavesTheNextOneCheckingTheSpace() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        JXCameraBottomView bottom = camera.previewComponent.getCameraBottomView();
        VideoRecorder recorder = camera.cameraManager.getRecordPresenter();

        // Twice: the user records, the phone runs low on space and the recording stops by itself;
        // the user frees space and records again.
        for (int take = 1; take <= 2; take++) {
            // Enough space for a recording to start; it is set anew on each pass because the
            // previous pass left it low.
            PhoneStandIn.freeSpace(2048);
            // The button takes one tap each half second: the user taps until the recording starts.
            waitWithClock(() -> {
                if (!recorder.isRecording()) {
                    bottom.getTakeImageBtn().performClick();
                }
                return recorder.isRecording();
            });
            // Dropping the space while recording is what ends the take without a tap.
            PhoneStandIn.freeSpace(400);
            // Copied into an effectively final local so the lambda can use it. After take n the
            // album must hold n clips, so each stop saved one file and the second take was not
            // refused.
            int saved = take;
            // isStopping is checked too, so the next pass does not start tapping while the
            // previous recording is still being closed.
            waitWithClock(() -> !recorder.isRecording() && !recorder.isStopping() && albumVideos().length == saved);
        }
    }

    private static long albumDuration() {
        // Reads the duration column of the first media store video row and gives 0 when there is
        // no row, which keeps the wait above polling. try-with-resources closes the cursor.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration"}, null, null, null)) {
            return row.moveToFirst() ? row.getLong(0) : 0;
        }
    }

    private static File[] albumVideos() {
        // listFiles returns null when the directory can't be listed; that becomes an empty array,
        // so callers can always read length.
        File[] videos = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".mp4"));
        return videos == null ? new File[0] : videos;
    }
}
