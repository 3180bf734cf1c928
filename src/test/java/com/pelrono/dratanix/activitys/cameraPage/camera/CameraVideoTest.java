package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.recordtimer.VideoRecorder;
import app.util.StoragePaths;

import com.pelrono.dratanix.components.camera.JXCameraBottomView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CameraSensorStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class, CameraSensorStandIn.Recorder.class})
public class CameraVideoTest {

    @Test
    public void aVideoIsRecordedPausedResumedAndSavedWithItsTimeShown() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        assertEquals(4, camera.uiDelegate.getCurrentModuleType());
        JXCameraBottomView bottom = camera.previewComponent.getCameraBottomView();
        VideoRecorder recorder = camera.cameraManager.getRecordPresenter();

        bottom.getTakeImageBtn().performClick();
        CameraFixture.run(2500);
        assertTrue(recorder.isRecording());
        CharSequence shown = camera.previewComponent.getVideoRecordView().timingView.getText();
        System.out.println("TEST time " + shown + " out=" + ((com.pelrono.medialibrary.recorder.params.RecorderParams) org.robolectric.util.ReflectionHelpers.getField(recorder, "params")).outputPath + " exists=" + new File(((com.pelrono.medialibrary.recorder.params.RecorderParams) org.robolectric.util.ReflectionHelpers.getField(recorder, "params")).outputPath).exists() + " len=" + new File(((com.pelrono.medialibrary.recorder.params.RecorderParams) org.robolectric.util.ReflectionHelpers.getField(recorder, "params")).outputPath).length());
        assertNotEquals("00:00:00", shown.toString());

        bottom.recordingBtn.iconView.performClick();
        CameraFixture.run(1200);
        assertTrue(recorder.isPaused());
        bottom.recordingBtn.iconView.performClick();
        CameraFixture.run(1200);
        assertFalse(recorder.isPaused());

        CameraFixture.run(1100);
        bottom.getTakeImageBtn().performClick();
        CameraFixture.run(2000);
        assertFalse(recorder.isRecording());
        File[] videos = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".mp4"));
        System.out.println("TEST videos " + java.util.Arrays.toString(videos));
        assertEquals(1, videos.length);
    }
}
