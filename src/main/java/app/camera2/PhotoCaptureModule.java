/*
 * Runs still-photo capture for a camera module. takePhoto disables the shutter button, arms a
 * five-second timeout, plays a sound and asks the camera manager for a picture. The image comes
 * back either as encoded bytes (onNativeImageBytes) or as a raw pixel buffer (onByteFrame). Each
 * path turns it into a Bitmap on a background executor, may mirror it, saves it with watermark and
 * rotation settings, and shows a thumbnail. captureStartTime is the shared busy flag: it is set
 * when a capture starts and cleared on success, timeout, reset or camera error, and while it is
 * set takePhoto does nothing.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;

import app.common.AsyncExecutor;
import app.common.BitmapFrameUtils;
import app.common.CapabilityChecker;
import app.common.ImageSaver;
import app.common.ThumbnailLoader;

import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.base.button.JXVideoRecordAnimateBtn;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;

import app.pause.CountDownManager;
import app.pause.OrientationManager;

import config.AppConfigureManager;

import app.framerate.FrameRateManager;

import app.resolution.ResolutionModel;

import app.module.photo.PhotoView2;

import app.camera6.SingleCameraManager;

import app.camera5.CameraSettingsManager;

import app.buffer.BitmapUtils;
import app.buffer.LogUtils;

import app.report.ReportHelper;

import camera.protocol.DeviceMessage;

import camera.callback.CameraStateCallback;

import camera.ui.CameraOverlayManager;

import app.util.ThreadUtils;

import app.frame.CameraFrameParams;

import app.capabilities.CameraCapabilities;

import camera3.CameraCapabilityScanner;

import app.display.ResolutionUtils;

import app.shoot.ShootConfig;

import app.device.CameraDeviceManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle, camera and gesture callbacks come from BaseCameraModule; this class supplies the
 * photo-specific behaviour and fixed capability flags.
 */
public class PhotoCaptureModule extends BaseCameraModule {
    public static final String TAG;
    public static final int RETRY_LIMIT = 3;
    public static final int TIMEOUT_MS = 5000;
    public PhotoView2 previewHelper;
    public ScheduledThreadPoolExecutor timeoutExecutor;
    /**
     * cancelTimeout acts only when both timeoutExecutor and timeoutFuture are non-null, so the two
     * are set and cleared as a pair.
     */
    public ScheduledFuture<?> timeoutFuture;
    /**
     * Null means idle; a timestamp means a capture is in flight and further shutter requests are
     * ignored.
     */
    public Long captureStartTime = null;

    static {
        TAG = "c";
    }

    /**
     * For each camera in the capabilities list, switches the current frame params to the widest
     * option that has the configured resolution height and keeps the current frame rate. Example:
     * configured height 1080, current 1280x720@30, options 1920x1080@30, 1440x1080@30 and
     * 1920x1080@60, so 1920x1080@30 is chosen. If nothing matches, the current params stay as they
     * are.
     */
    public final void applyResolutionConstraints() {
        JXCameraManager cameraManager = this.cameraManager;
        CameraDeviceManager deviceManager = cameraManager.getValidCameraManager();
        FrameRateManager rateManager = cameraManager.getResolutionAndFrameManager();
        AppConfigureManager configManager;
        configManager = this.cameraManager.getAppConfigureManager();
        CameraCapabilities monitor = deviceManager.getCameraCapabilities();
        // With no capability data there is nothing to iterate, so the method exits without
        // changing any model.
        if (monitor == null) {
            return;
        }
        List<CameraCapabilityScanner> scanners = monitor.cameras;
        int height;
        height = configManager.toParam().resolutionHeight;
        // Facing is read once and used to look up the model for every camera id.
        int facing = getCameraFacing();
        for (CameraCapabilityScanner scanner : scanners) {
            ResolutionModel model = rateManager.findModel(facing, scanner.cameraId);
            CameraFrameParams param = model.currentModel;
            int rate = param.frameRate;
            // A camera already at the target height is left alone, even if a wider option with
            // that height exists.
            if (param.height == height) {
                continue;
            }
            // Pick the widest option with the configured height and the current frame rate
            ArrayList<CameraFrameParams> options = model.resolutionModels;
            CameraFrameParams best = null;
            for (CameraFrameParams option : options) {
                if (option.height == height) {
                    // The strict comparison keeps the first option found when two have equal
                    // width.
                    if (option.frameRate == rate && (best == null || best.width < option.width)) {
                        best = option;
                    }
                }
            }
            if (best != null) {
                model.currentModel = best;
            }
        }
    }

    /**
     * Only flash mode 2, the mode takePhoto sends as isOpenPhotoFlash, schedules the turn-off.
     * Each call creates its own Timer, and the flash manager is called on that timer's thread
     * about 100 ms later.
     */
    public final void scheduleFlashOff() {
        if (CameraSettingsManager.getInstance().getSettings().flashMode == 2) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    cameraManager.getFlashManager().turnOff();
                }
            };
            new Timer().schedule(task, 100L);
        }
    }

    // Restores the shutter button if no picture arrives in time
    public final void scheduleTimeout() {
        // Cancelling first means repeated calls replace the pending timeout and its executor
        // instead of stacking them.
        cancelTimeout();
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        timeoutExecutor = executor;
        ScheduledFuture<?> future;
        future = executor.schedule(() -> {
            onCaptureTimeout();
        }, 5000L, TimeUnit.MILLISECONDS);
        timeoutFuture = future;
    }

    public final void cancelTimeout() {
        ScheduledFuture<?> future;
        // If either reference is already null, nothing is cancelled or shut down; otherwise the
        // future is cancelled with interruption before its executor is shut down.
        if (timeoutExecutor == null || (future = timeoutFuture) == null) {
            return;
        }
        future.cancel(true);
        timeoutFuture = null;
        timeoutExecutor.shutdown();
        timeoutExecutor = null;
    }

    /**
     * Runs on the timeout executor's thread, so re-enabling the button is posted to the UI thread,
     * while clearing captureStartTime lets the next takePhoto proceed.
     */
    private void onCaptureTimeout() {
        ThreadUtils.runOnUiThread(() -> {
            enableTakeImageButton();
        });
        cancelTimeout();
        captureStartTime = null;
    }

    public final void takePhoto() {
        // Re-entry guard: a second tap during an in-flight capture is dropped.
        if (captureStartTime != null) {
            return;
        }
        captureStartTime = System.currentTimeMillis();
        disableTakeImageButton();
        // The timeout is armed before the picture request, so the button comes back even if no
        // image is ever delivered.
        scheduleTimeout();
        // The shutter sound is addressed as a packaged resource URI built from the application
        // package name and a resource id.
        Uri shutterUri = Uri.parse("android.resource://" + JXApplication.getInstance().getPackageName() + "/" + 2131820550);
        playSound(shutterUri);
        boolean isFlashOn = provider.getSettingsManager().getSettings().flashMode == 2;
        JXCameraPictureConfigure config = new JXCameraPictureConfigure();
        config.pictureType = 0;
        config.isOpenPhotoFlash = isFlashOn;
        // The request only starts the capture; the image arrives later through onNativeImageBytes
        // or onByteFrame, yet afterTakePicture and the listener run right away.
        cameraManager.picture_takePicture(config);
        afterTakePicture();
        provider.getCaptureListener().onPictureTaken();
    }

    public final void disableTakeImageButton() {
        JXVideoRecordAnimateBtn imageBtn = provider.getOverlayManager().getControlPanel().getTakeImageBtn();
        // The rotation animation marks the busy state; enableTakeImageButton undoes it with
        // resetColor.
        imageBtn.startRotation();
        imageBtn.setEnabled(false);
    }

    public final void enableTakeImageButton() {
        JXVideoRecordAnimateBtn imageBtn = provider.getOverlayManager().getControlPanel().getTakeImageBtn();
        imageBtn.resetColor();
        imageBtn.setEnabled(true);
    }

    @Override
    public void onTakePhotoRequested() {
        takePhoto();
    }

    @Override
    public void ensurePreviewHelper() {
        // Created lazily once; resetCaptureState reads previewHelper and so needs this to have run
        // first.
        if (previewHelper == null) {
            previewHelper = new PhotoView2(context, this);
        }
    }

    @Override
    public int getMode() {
        return 30;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isStabilized() {
        return true;
    }

    @Override
    public boolean isGridVisible() {
        return true;
    }

    @Override
    public boolean isVideoMode() {
        return false;
    }

    @Override
    public void resetCaptureState() {
        super.resetCaptureState();
        // Requires previewHelper to be non-null.
        detachView(previewHelper.getViewGroup());
        captureStartTime = null;
        timeoutFuture = null;
        timeoutExecutor = null;
    }

    @Override
    public void onCaptureReset() {
        captureStartTime = null;
        cancelTimeout();
        // Only re-enables the button, without the resetColor call that enableTakeImageButton
        // makes.
        provider.getOverlayManager().getControlPanel().getTakeImageBtn().setEnabled(true);
    }

    @Override
    public void onCameraError(CameraDevice camera, int error) {
        captureStartTime = null;
        cancelTimeout();
        enableTakeImageButton();
    }

    @Override
    public void onNativeImageBytes(byte[] imageBytes, int height, int width) {
        // A null payload leaves the busy state in place until the timeout clears it.
        if (imageBytes == null) {
            return;
        }
        // Decoding and saving run in doInBackground; the thumbnail it returns, or null, is handed
        // to onPostResult.
        provider.getAsyncManager().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public void onPostResult(Bitmap result) {
                // Only a non-null thumbnail clears the busy state early; on any failure the button
                // stays disabled until the timeout fires. Flash turn-off and the gesture release
                // happen in both cases.
                if (result != null) {
                    provider.getOverlayManager().showThumbnail(result);
                    captureStartTime = null;
                    cancelTimeout();
                    enableTakeImageButton();
                }
                scheduleFlashOff();
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
            }

            @Override
            public Bitmap doInBackground() {
                Bitmap decoded;
                JXCameraManager cameraManager = provider.getCameraManager();
                OrientationManager cameraDevice = provider.getOrientationManager();
                SingleCameraManager deviceManager = cameraManager.getSingleDeviceManager();
                JXAppConfigureParam param = PhotoCaptureModule.this.cameraManager.getAppConfigureManager().toParam();
                boolean frontCamera = deviceManager.isFrontCamera();
                // Mirroring applies only to the front camera when the mirrorFrontCamera setting is
                // on.
                boolean mirror = frontCamera && param.mirrorFrontCamera;
                int orientation = cameraDevice.getOrientation();
                try {
                    // decodeByteArray yields null for data it cannot decode; that case and the
                    // caught exception both lead to the null return below.
                    decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                } catch (IllegalArgumentException handled) {
                    LogUtils.error(TAG, "\u539f\u751f\u62cd\u7167\u751f\u6210Bitmap\u6570\u636e\u5d29\u6e83");
                    handled.printStackTrace();
                    decoded = null;
                }
                if (decoded == null) {
                    LogUtils.error(TAG, "\u539f\u751f\u62cd\u6444\u7684\u56fe\u7247\u8f6cBitmap\u5931\u8d25\uff01");
                    return null;
                }
                if (mirror) {
                    // The last two flags passed to transform are always opposite, and which one is
                    // true depends on whether the orientation counts as landscape.
                    boolean horizontal = ResolutionUtils.isLandscape(orientation);
                    decoded = BitmapUtils.transform(decoded, true, null, horizontal, !horizontal);
                }
                ShootConfig config = provider.getShootManager().getShootConfig();
                boolean waterMark = param.watermarkEnabled && CapabilityChecker.isSupported(context);
                // The rotation is derived from device orientation and camera facing for this
                // encoded-bytes path; onByteFrame uses getGlRotation instead.
                int waterOrientation = BitmapFrameUtils.getNativeRotation(orientation, frontCamera);
                ImageSaver.MediaSaveParams params = new ImageSaver.MediaSaveParams();
                params.addWatermark = waterMark;
                params.rotation = waterOrientation;
                params.shootConfig = config;
                // If saving fails, no thumbnail is loaded and the task returns null.
                File result = ImageSaver.saveBitmap(context, decoded, params);
                if (result != null) {
                    return ThumbnailLoader.load(result.getAbsolutePath());
                }
                return null;
            }

            @Override
            public void onSuccess(Bitmap result) {
            }
        });
    }

    @Override
    public void onPreviewStarted() {
        super.onPreviewStarted();
        // Runs after the base preview start, so resolution models are aligned to the configured
        // height each time preview begins.
        applyResolutionConstraints();
    }

    @Override
    public void handleTracker_handTrackSuccess(int next, boolean hasGuide) {
        // Only a result of 2 starts a capture; every other value is ignored.
        if (next != 2) {
            return;
        }
        CountDownManager guider = provider.getCountDownManager();
        if (!guider.hasValidTime()) {
            // With no valid countdown time set, three is added before the hold starts, so a
            // gesture-triggered shot still gets a countdown.
            guider.addTime(3);
        }
        onHoldStart();
    }

    @Override
    public void onByteFrame(ByteBuffer data, int width, int height) {
        // Reports the frame size before the save task is queued.
        ReportHelper.report("\u51c6\u5907\u4fdd\u5b58\u56fe\u7247 \u5bbd\u5ea6\uff1a", width, " \u9ad8\u5ea6\uff1a", height, TAG);
        provider.getAsyncManager().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public void onPostResult(Bitmap result) {
                if (result != null) {
                    provider.getOverlayManager().showThumbnail(result);
                    captureStartTime = null;
                    cancelTimeout();
                    enableTakeImageButton();
                }
                scheduleFlashOff();
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
            }

            @Override
            public Bitmap doInBackground() {
                JXCameraManager cameraManager = provider.getCameraManager();
                OrientationManager cameraDevice = provider.getOrientationManager();
                SingleCameraManager deviceManager = cameraManager.getSingleDeviceManager();
                JXAppConfigureParam param = PhotoCaptureModule.this.cameraManager.getAppConfigureManager().toParam();
                boolean frontCamera = deviceManager.isFrontCamera();
                boolean mirror = frontCamera && !param.mirrorFrontCamera;
                int orientation = cameraDevice.getOrientation();
                Bitmap bitmap = null;
                try {
                    // The buffer must hold width*height*4 bytes in ARGB_8888 layout from its
                    // current position. For example, a 1920x1080 frame needs 8,294,400 bytes.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(data);
                } catch (IllegalArgumentException handled) {
                    LogUtils.error(TAG, "opengl\u62cd\u7167\u751f\u6210Bitmap\u6570\u636e\u5d29\u6e83");
                    handled.printStackTrace();
                }
                if (mirror) {
                    boolean horizontal = ResolutionUtils.isLandscape(orientation);
                    bitmap = BitmapUtils.transform(bitmap, true, null, horizontal, !horizontal);
                }
                ShootConfig config = provider.getShootManager().getShootConfig();
                boolean waterMark = param.watermarkEnabled && CapabilityChecker.isSupported(context);
                // Uses the GL-specific rotation for this raw-buffer path, in contrast to
                // getNativeRotation in onNativeImageBytes.
                int waterOrientation = BitmapFrameUtils.getGlRotation(orientation, frontCamera);
                ImageSaver.MediaSaveParams params = new ImageSaver.MediaSaveParams();
                params.addWatermark = waterMark;
                params.rotation = waterOrientation;
                params.shootConfig = config;
                File result = ImageSaver.saveBitmap(context, bitmap, params);
                if (result != null) {
                    return ThumbnailLoader.load(result.getAbsolutePath());
                }
                return null;
            }

            @Override
            public void onSuccess(Bitmap result) {
            }
        });
    }

    @Override
    public void onHoldStart() {
        CameraOverlayManager overlayManager = provider.getOverlayManager();
        // The same two overlays are hidden in onStarted; here it is done before the countdown
        // begins.
        overlayManager.hideEvteMex();
        overlayManager.hideTrackChoice();
        startCountDown(new CameraStateCallback() {
            @Override
            public void onStart() {
                // The pending hand gesture is released once the countdown reports that it has
                // started.
                provider.getCameraManager().getHandleTrackerManager().unPendingHandleGesture();
            }
        });
    }

    /**
     * Orientation and angle changes are not tracked here; both save paths read the orientation
     * from the provider when an image is processed.
     */
    @Override
    public void onOrientationStateChanged(int current, int previous) {
    }

    @Override
    public void onAngleChanged(int stableAngle) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onDataReceived(int connectionState, JXDeviceModel device, byte[] params, DeviceMessage result) {
    }

    @Override
    public void onStarted() {
        CameraOverlayManager overlayManager = provider.getOverlayManager();
        overlayManager.hideEvteMex();
        overlayManager.hideTrackChoice();
    }

    /**
     * These overrides return fixed values that do not depend on camera or settings state.
     */
    @Override
    public boolean isOverlayShown() {
        return true;
    }

    @Override
    public boolean isUpsideDown() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }
}
