/*
 * Photo capture mode for the camera. Each capability query it overrides returns true. The capture
 * button either runs the provider's countdown, when that has a valid time, or flips
 * dorneFenActive. While that flag is set, onPreviewFrame posts each frame to the main looper,
 * where it is merged into the DorneFenView thumbnail. initModule must run before onExit or any
 * merge, because both use exposureController. A taken picture is decoded and saved through the
 * device executor, and its thumbnail then replaces the recorder's preview thumbnail.
 */
package app.photo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.common.AsyncExecutor;
import app.common.BitmapFrameUtils;
import app.common.CapabilityChecker;
import app.common.ImageSaver;
import app.common.ThumbnailLoader;
import app.dornefen.DorneFenView;
import app.pause.CountDownManager;
import app.buffer.LogUtils;

import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.functionModuleAbout.functionModules.dorneFen.JXDorneFenHelper;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;

import config.AppConfigureManager;

import java.nio.ByteBuffer;

public class PhotoFunctionModule extends BaseCameraModule {
    public static final String TAG = "a";
    /**
     * Created in initModule. Its content view is the overlay that onExit removes, and it receives
     * each merged thumbnail.
     */
    public DorneFenView exposureController;
    public Handler mainHandler;
    /**
     * Flipped by toggleExposure. While it is true, every preview frame is merged into the
     * thumbnail.
     */
    public boolean dorneFenActive = false;

    @Override
    public boolean canSwitchCamera() {
        return true;
    }

    @Override
    public boolean canZoom() {
        return true;
    }

    @Override
    public boolean canAdjustExposure() {
        return true;
    }

    @Override
    public boolean canFocus() {
        return true;
    }

    @Override
    public boolean canTrack() {
        return true;
    }

    @Override
    public boolean canUseFilter() {
        return true;
    }

    @Override
    public boolean canUseTimer() {
        return true;
    }

    @Override
    public boolean canUseGesture() {
        return true;
    }

    @Override
    public boolean canShowGrid() {
        return true;
    }

    @Override
    public boolean canUseRemote() {
        return true;
    }

    @Override
    public void onCaptureButtonClicked() {
        // A press toggles the merge when the countdown manager is absent or has no valid time.
        // Otherwise a press stops a running countdown or starts an idle one.
        CountDownManager utils = this.componentProvider.getEventBus();
        if (utils != null && utils.hasValidTime()) {
            if (utils.isRunning()) {
                utils.stop();
            } else {
                utils.start(this.context);
            }
        } else {
            this.toggleExposure();
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        this.removeOverlayView(this.exposureController.getContentView());
        // Clearing the flag stops onPreviewFrame from posting any further merges for this module.
        this.dorneFenActive = false;
    }

    @Override
    public void onPreviewFrame(final android.graphics.Bitmap bitmap) {
        if (this.dorneFenActive) {
            if (null == this.mainHandler) {
                // Created on the first active frame and reused after that, bound to the main
                // looper.
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
            this.mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        // The frame is merged into a fresh ARGB_8888 bitmap of the same size, not
                        // into the incoming one. createBitmap throws IllegalArgumentException for
                        // a zero width or height, and the catch below then skips that frame.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        JXDorneFenHelper.mergerExposureBitmap(newBitmap, bitmap);
                        PhotoFunctionModule.this.exposureController.setThumbnail(newBitmap);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onModuleShown() {
    }

    @Override
    public void onModuleHidden() {
    }

    @Override
    public void initModule() {
        this.exposureController = new DorneFenView(this.context, this);
    }

    public final void toggleExposure() {
        // XOR with true flips the flag. Only the change to off resets the preview.
        this.dorneFenActive ^= true;
        if(!this.dorneFenActive){
            this.resetPreview();
        }
    }

    @Override
    public void onCaptureTriggered(int objectIndex) {
        // The object index is ignored, so any trigger acts like a capture press with no countdown.
        this.toggleExposure();
    }

    public final void takePhoto() {
        this.resetPreview();
        final JXCameraPictureConfigure cameraConfig = new JXCameraPictureConfigure();
        // The request always has the flash off, and the preview was already reset just before it.
        cameraConfig.isOpenPhotoFlash = false;
        this.cameraManager.picture_takePicture(cameraConfig);
    }

    @Override
    public void onPictureTaken(final ByteBuffer imageRawData, final int width, final int height) {
        LogUtils.debug(TAG, "拍照  ");
        // The rotation is read once, before the task starts, and is captured together with the raw
        // buffer for decoding.
        int storageReference = this.componentProvider.getStorageHelper().getRotation();
        ByteBuffer rawData = imageRawData;
        this.componentProvider.getDeviceInfo().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {

            @Override
            public Bitmap doInBackground() {
                Bitmap bitmap = BitmapFrameUtils.decodeFrame(width, height, storageReference, rawData);
                Bitmap resultBitmap = null;
                if (bitmap != null) {
                    LogUtils.debug(TAG,"拍照2");
                    // The thumbnail is the task's result, while the full decoded bitmap is the one
                    // that gets saved. A failed decode returns null and saves nothing.
                    resultBitmap = ThumbnailLoader.loadThumbnail(bitmap);
                    // Async decoding is requested only when the app configuration flag and the
                    // device capability check are both true.
                    boolean useAsyncDecoding = AppConfigureManager.getInstance().toParam().asyncDecoding && CapabilityChecker.supportsAsyncDecoding(PhotoFunctionModule.this.context);
                    ImageSaver.MediaSaveParams params = new ImageSaver.MediaSaveParams();
                    params.useAsyncDecoding = useAsyncDecoding;
                    ImageSaver.saveImage(PhotoFunctionModule.this.context, bitmap, params);
                }
                return resultBitmap;
            }

            @Override
            public void onPostResult(Bitmap bitmapResult) {
                // Pending gesture handling is released even when no bitmap came back. The preview
                // thumbnail changes only for a non-null result.
                PhotoFunctionModule.this.cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                if (bitmapResult != null) {
                    PhotoFunctionModule.this.componentProvider.getRecorderParams().updatePreviewThumbnail(bitmapResult);
                }
            }
        });
    }

}
