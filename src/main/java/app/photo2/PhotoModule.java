/*
 * Photo capture camera module. takePictureWithShutter passes a shutter sound resource URI to
 * handleImageUri and asks the camera manager for a picture. Results arrive either as encoded bytes
 * in onPictureBytesReceived or as a raw pixel buffer in onImageBuffer. Both paths work on the
 * host's task runner: they may mirror front-camera shots, save with an orientation and storage
 * target drawn from the app config, then in onSuccess show the thumbnail, schedule the flash off
 * and clear the pending hand gesture. onModuleStart must run before syncCameraState, and
 * prepareModule aligns each camera's resolution model with the configured aspect order.
 */
package app.photo2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.camera.callback.OptionalCallback;
import app.catalog.ItemTable;
import app.camera.fps.CameraFpsManager;
import app.camera.pages.PhotoPage;
import app.camera.profile.ResolutionProfile;
import app.camera.ui.CameraLayoutController;
import app.camera3.CameraSettings;
import app.config4.AppConfigManager;
import app.debug.LogUtils;
import app.device.CountDownManager;
import app.device.OrientationManager;
import app.model2.CameraInfo;
import app.util.DisplayUtils;
import app.util.FileSaver;
import app.util.StoragePaths;
import app.util.TaskRunner;
import app.util.ThumbnailLoader;

import camera.CameraModes;
import camera.filter.CameraFilter;

import camera3.CameraSessionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;

import common.ImageRotator;
import app.gl.Logger;

import download.model.CameraRfModel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import protocol.FrameInfo;

/**
 * 照片拍摄模块
 */
public class PhotoModule extends BaseCameraModule {

    public static final String LOG_TAG = PhotoModule.class.getSimpleName();
    /**
     * Multiplied by 10 in getPosition, so the reported value is 30.
     */
    public static final int DEFAULT_COUNT = 3;

    /**
     * Null until onModuleStart creates it; syncCameraState dereferences it, so onModuleStart must
     * run first.
     */
    public PhotoPage helper;  // 照片页面助手

    /**
     * Hides the tracking UI through the layout controller, then hands startOrStopRecording a
     * callback that clears the pending hand gesture when it is attached.
     */
    @Override
    public void onGestureStart() {
        GestureReleaseCallback callback = new GestureReleaseCallback();
        final CameraLayoutController layoutController = host.getLayoutController();
        layoutController.removeEvteMex();
        layoutController.hideTrackChoice();
        startOrStopRecording(callback);
    }

    /**
     * Clears the camera manager's pending hand gesture when onAttach is called, so a gesture can
     * be accepted again.
     */
    private class GestureReleaseCallback implements OptionalCallback {
        GestureReleaseCallback() {
        }

        @Override
        public void onAttach() {
            host.getCameraManager().getHandleTrackerManager().unPendingHandleGesture();
        }
    }

    /**
     * A camera error starts a capture through the shutter path.
     */
    @Override
    public void onCameraError() {
        takePictureWithShutter();
    }

    /**
     * Creates the page helper once; later calls keep the existing instance.
     */
    @Override
    public void onModuleStart() {
        if (this.helper == null) {
            this.helper = new PhotoPage(this.context, this);
        }
    }

    /**
     * Runs the base sync first, then installs a freshly created helper view as the preview on each
     * call.
     */
    @Override
    public void syncCameraState() {
        super.syncCameraState();
        // Needs helper from onModuleStart; calling this earlier throws a NullPointerException.
        this.setPreviewView(this.helper.createView());
    }

    @Override
    public void prepareModule() {
        matchResolutions();
    }

    /**
     * For each camera whose current model has an aspectCategory different from the configured
     * sortOrder, switches to the model with that aspectCategory and the same sizeMode that has the
     * highest fpsMode. Example: current is aspect 0 at size 1 and the target is 1; among (1,size
     * 1,fps 30), (1,size 1,fps 60) and (1,size 2,fps 60) it picks the second. With equal fps the
     * strict < keeps the first one found. A null collection leaves every model unchanged.
     */
    public final void matchResolutions() {
        JXCameraManager manager = this.cameraManager;
        CameraFilter validCameraManager = manager.getValidCameraManager();
        CameraFpsManager resolutionAndFrameManager = manager.getResolutionAndFrameManager();
        AppConfigManager appConfigureManager = manager.getAppConfigureManager();
        ItemTable collectionOfCameraObj = validCameraManager.buildCameraCollection();
        if (collectionOfCameraObj == null) {
            return;
        }
        List<CameraInfo> list = collectionOfCameraObj.entries;
        int targetOrder = appConfigureManager.toParam().sortOrder;
        int mode = this.getMode();
        for (CameraInfo next : list) {
            ResolutionProfile source = resolutionAndFrameManager.findModel(mode, next.cameraId);
            CameraRfModel cameraRfModel = source.currentModel;
            int resolution = cameraRfModel.sizeMode;
            // Cameras already at the target aspect are skipped, even if a faster model exists.
            if (cameraRfModel.aspectCategory != targetOrder) {
                CameraRfModel best = null;
                for (CameraRfModel candidate : source.models) {
                    if (candidate.aspectCategory == targetOrder && candidate.sizeMode == resolution && (best == null || best.fpsMode < candidate.fpsMode)) {
                        best = candidate;
                    }
                }
                // Kept as it is when no candidate has both the target sortOrder and the same
                // resolution.
                if (best != null) {
                    source.currentModel = best;
                }
            }
        }
    }

    /**
     * Handles encoded image bytes from the camera; null data is ignored. width and height are not
     * used, because decodeByteArray reads the size from the data.
     */
    @Override
    public void onPictureBytesReceived(final byte[] data, int width, int height) {
        if (data != null) {
            this.host.getWorkers().getTaskRunner().execute(new TaskRunner.TaskCallback<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    Context context = PhotoModule.this.context;
                    JXCameraManager manager = PhotoModule.this.host.getCameraManager();
                    OrientationManager orientationManager = PhotoModule.this.host.getOrientationManager();
                    CameraSessionManager sessionManager = manager.getSingleDeviceManager();
                    JXAppConfigureParam param = cameraManager.getAppConfigureManager().toParam();
                    boolean isFrontCamera = sessionManager.isFrontCamera();
                    Bitmap thumbnail = null;
                    // Front shots are mirrored only when flagD is set. onImageBuffer uses the
                    // opposite condition.
                    boolean mirror = isFrontCamera && param.flagD;
                    int state = orientationManager.getState();
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } catch (IllegalArgumentException e) {
                        Logger.error(PhotoModule.LOG_TAG, "原生拍照生成Bitmap数据崩溃");
                        e.printStackTrace();
                    }
                    // A decode failure, whether caught as an exception or returned as null, ends
                    // the task with no thumbnail.
                    if (bitmap == null) {
                        Logger.error(PhotoModule.LOG_TAG, "原生拍摄的图片转Bitmap失败！");
                        return null;
                    }
                    if (mirror) {
                        boolean isWideOrTelephoto = CameraModes.isWideOrTelephoto(state);
                        // The two direction flags passed are always opposite, chosen by
                        // isWideOrTelephoto for the current orientation state.
                        bitmap = ImageRotator.flipBitmap(bitmap, true, null, isWideOrTelephoto, !isWideOrTelephoto);
                    }
                    // The public volume is used only when flagI is set and an SD card is present.
                    boolean saveToSdCard = param.flagI && StoragePaths.hasSdCard(context);
                    int orientation = DisplayUtils.mapExifOrientation(state, isFrontCamera);
                    FileSaver.SaveOptions saveOptions = new FileSaver.SaveOptions();
                    saveOptions.publicVolume = saveToSdCard;
                    saveOptions.orientation = orientation;
                    File saveBitmap = FileSaver.saveBitmap(context, bitmap, saveOptions);
                    if (saveBitmap != null) {
                        thumbnail = ThumbnailLoader.getImageThumbnail(saveBitmap.getAbsolutePath());
                    }
                    // Null when saving failed, so onSuccess skips the preview update.
                    return thumbnail;
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The flash and gesture cleanup below runs even when no thumbnail was
                    // produced.
                    if (bitmap != null) {
                        PhotoModule.this.host.getLayoutController().setBottomPreview(bitmap);
                    }
                    scheduleFlashOff();
                    cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                }

                @Override
                public void onComplete(Bitmap bitmap) {
                }
            });
        }
    }

    /**
     * Acts only on type 2. It adds a 3-unit countdown unless one is already pending, then starts
     * the gesture flow.
     */
    @Override
    public void handleTracker_handTrackSuccess(int type, boolean success) {
        if (type == 2) {
            CountDownManager countDownManager = this.host.getCountDownManager();
            if (!countDownManager.hasPendingDuration()) {
                countDownManager.addDuration(3);
            }
            onGestureStart();
        }
    }

    /**
     * Handles a raw pixel buffer of the given size. The buffer must hold at least width*height*4
     * bytes for ARGB_8888; for example, 1920x1080 needs 8,294,400 bytes. copyPixelsFromBuffer
     * reads from the buffer's current position and advances it.
     */
    @Override
    public void onImageBuffer(final ByteBuffer buffer, final int width, final int height) {
        LogUtils.log("准备保存图片 宽度：", width, " 高度：", height, LOG_TAG);
        this.host.getWorkers().getTaskRunner().execute(new TaskRunner.TaskCallback<Bitmap>() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    PhotoModule.this.host.getLayoutController().setBottomPreview(bitmap);
                }
                scheduleFlashOff();
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
            }

            @Override
            public Bitmap doInBackground() {
                Bitmap bitmap = null;
                Context context = PhotoModule.this.context;
                JXCameraManager manager = host.getCameraManager();
                OrientationManager orientationManager = host.getOrientationManager();
                CameraSessionManager sessionManager = manager.getSingleDeviceManager();
                JXAppConfigureParam param = cameraManager.getAppConfigureManager().toParam();
                boolean isFrontCamera = sessionManager.isFrontCamera();
                Bitmap thumbnail = null;
                // Mirrors when flagD is clear, the reverse of the encoded-bytes path.
                boolean mirror = isFrontCamera && !param.flagD;
                int state = orientationManager.getState();
                try {
                    // Only IllegalArgumentException is caught here, for example from a zero or
                    // negative size; other exceptions end the background task.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                } catch (IllegalArgumentException e) {
                    Logger.error(LOG_TAG, "opengl拍照生成Bitmap数据崩溃");
                    e.printStackTrace();
                }
                if (mirror) {
                    boolean isWideOrTelephoto = CameraModes.isWideOrTelephoto(state);
                    bitmap = ImageRotator.flipBitmap(bitmap, true, null, isWideOrTelephoto, !isWideOrTelephoto);
                }
                boolean saveToSdCard = param.flagI && StoragePaths.hasSdCard(context);
                // Uses the alternate EXIF mapping, whereas the encoded-bytes path uses
                // mapExifOrientation.
                int mapExifOrientationAlt = DisplayUtils.mapExifOrientationAlt(state, isFrontCamera);
                FileSaver.SaveOptions saveOptions = new FileSaver.SaveOptions();
                saveOptions.publicVolume = saveToSdCard;
                saveOptions.orientation = mapExifOrientationAlt;
                File saveBitmap = FileSaver.saveBitmap(context, bitmap, saveOptions);
                if (saveBitmap != null) {
                    thumbnail = ThumbnailLoader.getImageThumbnail(saveBitmap.getAbsolutePath());
                }
                return thumbnail;
            }

            @Override
            public void onComplete(Bitmap bitmap) {
            }
        });
    }

    public final void takePictureWithShutter() {
        Uri uri;
        String packageName = JXApplication.getAppContext().getPackageName();
        uri = Uri.parse(new StringBuilder("android.resource://")
                .append(packageName).append("/").append(R.raw.photographic_shutter).toString());
        this.handleImageUri(uri);
        // The flash flag comes from the encoder provider's settings, while scheduleFlashOff reads
        // CameraSettings; both compare flashMode with 2.
        boolean openFlash = this.host.getEncoderProvider().toSettings().flashMode == 2;
        JXCameraPictureConfigure configure = new JXCameraPictureConfigure();
        configure.pictureType = 0;
        configure.isOpenPhotoFlash = openFlash;
        this.cameraManager.picture_takePicture(configure);
        // Without flash the preview is restarted right after the request; with flash this method
        // leaves it alone.
        if (!openFlash) {
            this.restartPreview();
        }
    }

    /**
     * Clears the same tracking UI as onGestureStart, without starting or stopping recording.
     */
    @Override
    public void handleTracker_stopHandTracker() {
        CameraLayoutController layoutController = host.getLayoutController();
        layoutController.removeEvteMex();
        layoutController.hideTrackChoice();
    }

    /**
     * Creates a new Timer on each call when flashMode is 2. Its task turns the flash off about 100
     * ms later, on the Timer's own thread.
     */
    public final void scheduleFlashOff() {
        int flashMode = CameraSettings.getInstance().toSettings().flashMode;
        if (flashMode == 2) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    cameraManager.getFlashManager().turnOff();
                }
            }, 100);
        }
    }

    @Override
    public int getPosition() {
        return DEFAULT_COUNT * 10;
    }

    /**
     * This and the state getters below return fixed values and do not read the camera or session
     * state.
     */
    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    /**
     * Stopping needs no module-specific cleanup; device data, state and angle events below are
     * ignored as well.
     */
    @Override
    public void onStop() {
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public void onDeviceData(int type, JXDeviceModel deviceModel, byte[] data, FrameInfo frameInfo) {

    }

    @Override
    public void onStateChanged(int state, int extra) {

    }

    @Override
    public void onAngleChanged(int angle) {

    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return true;
    }

    /**
     * Always true, independent of the session manager's isFrontCamera used in the save paths.
     */
    @Override
    public boolean isFrontCamera() {
        return true;
    }
}
