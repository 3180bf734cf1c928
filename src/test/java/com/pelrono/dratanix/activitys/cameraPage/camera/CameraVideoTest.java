package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;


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

import standin.CameraSensorStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/** Job 4: in video mode (4) the shutter starts a recording, the pause button pauses and resumes it, the shutter stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class, CameraSensorStandIn.Recorder.class})
public class CameraVideoTest {

    @Test
    public void aVideoIsRecordedPausedResumedAndSavedWithItsTimeShown() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());
        JXCameraBottomView bottom = camera.previewComponent.getCameraBottomView();
        VideoRecorder recorder = camera.cameraManager.getRecordPresenter();

        bottom.getTakeImageBtn().performClick();
        CameraFixture.run(2500);
        assertTrue(recorder.isRecording());
        assertNotEquals("00:00:00", camera.previewComponent.getVideoRecordView().timingView.getText().toString());

        bottom.recordingBtn.iconView.performClick();
        CameraFixture.run(1200);
        assertTrue(recorder.isPaused());
        bottom.recordingBtn.iconView.performClick();
        CameraFixture.run(1200);
        assertFalse(recorder.isPaused());

        bottom.getTakeImageBtn().performClick();
        CameraFixture.run(2000);
        assertFalse(recorder.isRecording());
        assertEquals(1, albumVideos().length);
    }

    @Test
    public void withTheStorageFullNoRecordingStarts() throws Exception {
        CameraFixture.installCameras();
        CameraFixture.freeSpace(400);
        CameraActivity camera = CameraFixture.openCamera();

        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
        CameraFixture.run(1500);

        assertFalse(camera.cameraManager.getRecordPresenter().isRecording());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(camera.getString(R.string.no_enough_space_size), ((TextView) toast.getView()).getText().toString());
        assertEquals(0, albumVideos().length);
    }

    private static File[] albumVideos() {
        File[] videos = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".mp4"));
        return videos == null ? new File[0] : videos;
    }
}
