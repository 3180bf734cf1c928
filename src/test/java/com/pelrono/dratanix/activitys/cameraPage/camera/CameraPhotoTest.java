/*
 * Checks photo mode from the shutter tap to the file. A red scene is set as the sensor's picture,
 * the shutter is tapped until two captures happen, and each saved JPEG is checked for size, centre
 * colour, orientation tag, thumbnail and shutter sound. albumPhotos and isWholeJpeg read the album
 * folder, so the tests wait until every file is complete before decoding it. tearDown restores
 * MainFixture after each test, since the tests change app configuration.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testing.Await.waitWithClock;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.net.Uri;

import app.config4.AppConfigManager;
import app.util.StoragePaths;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.CameraSensorStandIn;
import standin.ExifStandIn;
import standin.GimbalStandIn;

/** In photo mode (2) the shutter saves a picture to the album folder and shows its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraPhotoTest {
    @After
    public void tearDown() throws Exception {
        MainFixture.restore();
    }

    @Test
    public void fromTheMainScreenTheShutterSavesTheSensorsPicturesWithItsSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> speaker = new ArrayList<>();
        // Collects the shadow of every media player the app creates, so the shutter sounds can be
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> speaker.add(shadow));
        CameraActivity camera = CameraFixture.openFromLauncher(GimbalStandIn.install("SMART_S1", 2));
        // A 40x30 bitmap filled with 0xd02020 becomes the scene the sensor delivers.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffd02020);
        CameraSensorStandIn.scene = red;
        // The configuration is read, one flag is changed and the result applied before the mode is
        // picked.
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        param.flagG = true;
        AppConfigManager.getInstance().applyParam(param);
        CameraFixture.selectMode(camera, 2);
        // Keeps the thumbnail drawable from before the shots, to prove below that it was replaced.
        Object thumbnailBefore = camera.previewComponent.getCameraBottomView().getAlbumImageView().getDrawable();

        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
        waitWithClock(() -> albumPhotos().length == 1);
        // The shutter takes one tap a second: the user taps again until it shoots.
        waitWithClock(() -> {
            if (CameraSensorStandIn.captures.get() < 2) {
                // Taps again only while fewer than two captures have happened, so no third shot is
                // taken.
                camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();
            }
            return CameraSensorStandIn.captures.get() == 2;
        });
        // Each file is created before its picture is written into it: wait until both are whole.
        waitWithClock(() -> albumPhotos().length == 2 && Arrays.stream(albumPhotos()).allMatch(CameraPhotoTest::isWholeJpeg));

        ImageReader reader = camera.cameraManager.getCameraSession().imageReaderGather.getPhotoReader();
        for (File photo : albumPhotos()) {
            Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
            // Each picture must come out at the photo reader's size.
            assertEquals(reader.getWidth(), picture.getWidth());
            assertEquals(reader.getHeight(), picture.getHeight());
            int seen = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            // The centre pixel must stay within 8 of 0xd0 red, with green and blue below 0x28;
            // this tolerance covers lossy JPEG colour shifts.
            assertTrue(Integer.toHexString(seen), Math.abs(Color.red(seen) - 0xd0) < 8 && Color.green(seen) < 0x28 && Color.blue(seen) < 0x28);
        }
        assertEquals(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90), ExifStandIn.orientation);
        Object thumbnail = camera.previewComponent.getCameraBottomView().getAlbumImageView().getDrawable();
        assertNotNull(thumbnail);
        assertNotSame(thumbnailBefore, thumbnail);
        DataSource shutterSound = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.photographic_shutter));
        // Counts only players whose source is the photographic_shutter raw resource: one per
        // capture, two in all.
        assertEquals(2, speaker.stream().filter(player -> shutterSound.equals(player.getDataSource())).count());
    }

    @Test
    public void withTheSdCardChosenButNoneInThePhoneThePictureGoesToTheAlbumFolder() {
        CameraFixture.installCameras();
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        param.flagI = true;
        AppConfigManager.getInstance().applyParam(param);
        CameraActivity camera = CameraFixture.openCamera();
        CameraFixture.selectMode(camera, 2);

        // No SD card is installed in this setup, so the single tap must save its picture in the
        // album folder.
        camera.previewComponent.getCameraBottomView().getTakeImageBtn().performClick();

        waitWithClock(() -> albumPhotos().length == 1);
    }

    /** A JPEG is whole once it ends with the end-of-image marker FF D9. */
    private static boolean isWholeJpeg(File photo) {
        try {
            byte[] bytes = Files.readAllBytes(photo.toPath());
            // Fewer than three bytes, or any ending other than FF D9, counts as not yet whole.
            return bytes.length > 2 && (bytes[bytes.length - 2] & 0xff) == 0xff && (bytes[bytes.length - 1] & 0xff) == 0xd9;
        } catch (IOException e) {
            // A file that cannot be read yet is treated as not whole, and the wait polls it again.
            return false;
        }
    }

    private static File[] albumPhotos() {
        // A missing folder gives an empty array instead of null.
        File[] photos = StoragePaths.getStorageDir(RuntimeEnvironment.getApplication(), false).listFiles((d, n) -> n.endsWith(".jpg"));
        return photos == null ? new File[0] : photos;
    }
}
