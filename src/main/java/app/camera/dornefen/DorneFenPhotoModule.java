/*
 * Implements a camera mode that toggles a DorneFen flag and saves captured images. A tap on the
 * gesture either controls a pending countdown or flips the flag, and a finished countdown also
 * flips it. While the flag is on, each captured bitmap is merged by JXDorneFenHelper into a fresh
 * bitmap on the main thread and shown through the page. Image buffers are decoded on a background
 * task runner and saved to storage, and the thumbnail is returned on success. The capability
 * overrides return fixed answers.
 */
package app.camera.dornefen;

import app.gl.Logger;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.camera.pages.DorneFenPage;
import app.config4.AppConfigManager;
import app.device.CountDownManager;
import app.util.DisplayUtils;
import app.util.FileSaver;
import app.util.StoragePaths;
import app.util.TaskRunner;
import app.util.ThumbnailLoader;

import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;
import com.pelrono.dratanix.module.dorneFen.JXDorneFenHelper;

import java.nio.ByteBuffer;

public class DorneFenPhotoModule extends BaseCameraModule {
    public static final String TAG = DorneFenPhotoModule.class.getSimpleName();

    /**
     * Set in onCreatePage and needed by syncCameraState, which builds the preview view from it.
     */
    public DorneFenPage presenter;
    /**
     * Created on the first captured bitmap while the flag is on, and bound to the main looper so
     * merging and display run on the UI thread.
     */
    public Handler mainHandler;
    /**
     * Reset to false on every syncCameraState, so the mode starts off after each state sync.
     */
    public boolean dorneFenEnabled = false;

    @Override
    public void onGestureStart() {
        // Tap to start countdown OR toggle long exposure if no countdown is pending.
        CountDownManager deviceInfo = host.getDeviceInfo();
        // A tap drives the timer only when a duration is pending: running stops it, idle starts
        // it. With no device info or no pending duration, the tap toggles the mode directly.
        if (deviceInfo != null && deviceInfo.hasPendingDuration()) {
            if (deviceInfo.isRunning()) {
                deviceInfo.stop();
            } else {
                deviceInfo.start(context);
            }
        } else {
            toggleDorneFen();
        }
    }

    @Override
    public void onCreatePage() {
        presenter = new DorneFenPage(context, this);
    }

    @Override
    public void syncCameraState() {
        super.syncCameraState();

        View view = presenter.createView();
        setPreviewView(view);

        dorneFenEnabled = false;
    }

    @Override
    public void onCountDownFinished(int currentTime) {
        // currentTime is ignored, and this flips the flag, so a finish while the mode is already
        // on switches it off.
        toggleDorneFen();
    }

    /**
     * Toggles long exposure; restarts the preview when it is switched off.
     */
    public final void toggleDorneFen() {
        // Only switching off restarts the preview. Switching on leaves the preview running, and
        // later captured bitmaps start being merged.
        dorneFenEnabled = !dorneFenEnabled;
        if (!dorneFenEnabled) {
            restartPreview();
        }
    }

    public final void takePictureWithoutFlash() {
        // The preview is restarted before the capture, and the photo flash is explicitly disabled
        // in the configuration.
        restartPreview();

        JXCameraPictureConfigure configure = new JXCameraPictureConfigure();
        configure.isOpenPhotoFlash = false;

        cameraManager.picture_takePicture(configure);
    }

    @Override
    public void onBitmapCaptured(Bitmap captured) {
        // While the flag is off, captured bitmaps are ignored.
        if (dorneFenEnabled) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each frame gets a new ARGB_8888 bitmap of the captured size. An
                        // IllegalArgumentException, such as createBitmap with a zero width, is
                        // only printed, and no preview is set for that frame.
                        Bitmap result = Bitmap.createBitmap(captured.getWidth(), captured.getHeight(), Bitmap.Config.ARGB_8888);
                        JXDorneFenHelper.mergerExposureBitmap(result, captured);
                        presenter.setPreviewBitmap(result);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onImageBuffer(final ByteBuffer buffer, final int width, final int height) {
        Logger.debug(TAG, "拍照  ");
        // The orientation is read on the calling thread before the background task starts.
        final int orientation = host.getCaptureProvider().getOrientation();
        TaskRunner previewExecutor = host.getPreviewConfig().getTaskRunner();
        previewExecutor.execute(new TaskRunner.TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // Runs on every success, even when decoding gave a null result.
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                if (result != null) {
                    host.getFaceDetector().updateThumbnail(result);
                }
            }

            @Override
            public Bitmap doInBackground() {
                Bitmap result = DisplayUtils.createBitmapFromBuffer(width, height, orientation, buffer);
                if (result != null) {
                    Logger.debug(TAG, "拍照2");
                    Bitmap thumbnail = ThumbnailLoader.createThumbnail(result);
                    // The public volume is used only when the config asks for it and a card is
                    // present. If the config asks but no card is found, the image is saved with
                    // publicVolume false.
                    boolean usePublic = AppConfigManager.getInstance().toParam().saveToSdCard && StoragePaths.hasSdCard(context);
                    FileSaver.SaveOptions options = new FileSaver.SaveOptions();
                    options.publicVolume = usePublic;
                    FileSaver.saveBitmap(context, result, options);
                    // The full bitmap is saved, and only the thumbnail is passed back to
                    // onSuccess.
                    return thumbnail;
                }
                return null;
            }
        });
    }

    @Override
    public boolean supportsCountDown() {
        return true;
    }

    @Override
    public boolean supportsGesture() {
        return true;
    }

    @Override
    public void onPreviewStarted() {}

    @Override
    public boolean keepsScreenOn() {
        return true;
    }

    @Override
    public void onPreviewStopped() {}

    /**
     * Like the other capability answers, this is constant and does not depend on dorneFenEnabled.
     */
    @Override
    public boolean hidesFilterPanel() {
        return true;
    }

    @Override
    public boolean hidesBeautyPanel() {
        return true;
    }

    @Override
    public boolean hidesRatioSwitch() {
        return true;
    }

    @Override
    public boolean hidesFlashSwitch() {
        return true;
    }

    @Override
    public boolean hidesCameraSwitch() {
        return true;
    }

    @Override
    public boolean hidesAlbumEntry() {
        return true;
    }

    @Override
    public boolean locksOrientation() {
        return true;
    }
}
