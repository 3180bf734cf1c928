package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import app.config4.AppConfigManager;
import app.util.StoragePaths;

import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CameraSensorStandIn;
import standin.ExifStandIn;
import standin.NcnnFrameworkStandIn;
import standin.ObjectTrackerStandIn;

/** Job 3: in photo mode (2) the shutter saves a picture to the album folder and shows its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {NcnnFrameworkStandIn.class, ObjectTrackerStandIn.class, CameraSensorStandIn.class, CameraSensorStandIn.Frame.class, ExifStandIn.class})
public class CameraPhotoTest {

    @Test
    public void theShutterSavesAPictureToTheAlbumAndShowsItsThumbnail() throws Exception {
        CameraFixture.installCameras();
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, 2);
        assertEquals(2, camera.uiDelegate.getCurrentModuleType());
        Object thumbnailBefore = camera.previewComponent.getCameraBottomView().getAlbumImageView().getDrawable();

        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
        CameraFixture.run(1500);

        assertEquals(1, CameraSensorStandIn.captures.get());
        File[] photos = albumPhotos();
        assertEquals(1, photos.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), bounds);
        assertTrue(bounds.outWidth > 0);
        assertEquals(String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90), ExifStandIn.orientation);
        Object thumbnail = camera.previewComponent.getCameraBottomView().getAlbumImageView().getDrawable();
        assertNotNull(thumbnail);
        assertNotSame(thumbnailBefore, thumbnail);
    }

    @Test
    public void withTheSdCardChosenButNoneInThePhoneThePictureGoesToTheAlbumFolder() throws Exception {
        CameraFixture.installCameras();
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        param.flagI = true;
        AppConfigManager.getInstance().applyParam(param);
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, 2);

        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
        CameraFixture.run(1500);

        assertEquals(1, albumPhotos().length);
    }

    private static File[] albumPhotos() {
        return StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".jpg"));
    }
}
