/*
 * Shows a live camera preview with a scan overlay, decodes barcode text from camera frames and
 * returns it to the calling activity in the "qrCode" extra. Once the preview TextureView's surface
 * is ready, openCamera checks the camera permission, builds a YUV ImageReader and opens the
 * camera. onOpened then creates a session that feeds both the preview surface and the reader, and
 * onConfigured starts a repeating autofocus preview request. Frames reach imageAvailableListener
 * on a background thread, where the shared decoding flag lets only one frame be decoded at a time.
 * onStop closes the camera and stops the three handler threads, and onResume restarts them.
 */
package com.pelrono.dratanix.activitys.otherAbout.qrCodeScan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import app.common.BarcodeDecoder;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.configure.JXQRCodeScanConfigure;
import com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.view.JXQRCodeScanView;

import app.util.ThreadUtils;

import app.log.LogHelper;

import app.buffer.LogUtils;

import camera2.CaptureUtils;

import frame.FrameData;

import views.ViewHelper;

import onCancel.PermissionChecker;

import permission.PermissionRequester;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the preview TextureView so the camera opens only once a surface exists, and to the
 * overlay's close button, which routes to handleBack.
 */
public class JXQRCodeScanActivity extends BaseActivity implements TextureView.SurfaceTextureListener, JXQRCodeScanView.OnCloseListener {

    /**
     * Passed to PermissionRequester and matched again in onRequestPermissionsResult to tell this
     * request's answer apart from others.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 100;
    public static final String CAMERA_ID = "0";
    public static final String LOG_TAG = "JXQRCodeScanActivity";
    public static final String SCAN_LOG_PREFIX = "AppToApp 二维码扫码页面 - ";
    public TextureView textureView;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    /**
     * Camera callbacks, repeating-request results and ImageReader frames each run on their own
     * HandlerThread and Handler pair, created in startBackgroundThreads and set to null in
     * stopBackgroundThreads.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public HandlerThread repeatingThread;
    public Handler repeatingHandler;
    public CaptureRequest.Builder requestBuilder;
    public CaptureRequest captureRequest;
    public ImageReader imageReader;
    public HandlerThread imageThread;
    public Handler imageHandler;
    /**
     * Sizes both the ImageReader and the preview texture's buffer, so the decoder and the screen
     * see frames of the same size.
     */
    public Size previewSize;
    public CameraCaptureSession captureSession;
    public ConstraintLayout rootLayout;
    public JXQRCodeScanView scanView;

    /**
     * Read from the Intent extras in readConfigure and null when none were passed; every use
     * either checks it or copies it only after a null check.
     */
    public JXQRCodeScanConfigure configure;
    /**
     * Its callbacks run on cameraHandler's thread, because openCamera passes that handler to
     * CameraManager.openCamera.
     */
    public CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            LogUtils.debug(LOG_TAG, "相机 - 已打开");
            cameraDevice = camera;
            // The session needs imageReader's surface, which openCamera created before opening the
            // camera, and the preview texture, which already existed because opening starts from
            // onSurfaceTextureAvailable or an isAvailable check.
            createPreviewSession();
            // This callback runs on the camera thread, so the scan-line animation is posted to the
            // UI thread before it touches the view.
            ThreadUtils.runOnUiThread(this::startScanOnOpen);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            LogUtils.debug(LOG_TAG, "相机 - 错误");
        }

        private void startScanOnOpen() {
            if (scanView != null) {
                scanView.startScanLineAnimation();
            }
        }
    };
    /**
     * createCaptureSession is called with a null handler from the camera thread, so these
     * callbacks also arrive on that thread.
     */
    public CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // Skips starting the repeating request when no camera device has been stored.
            if (cameraDevice == null)
                return;
            captureSession = session;
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                captureRequest = requestBuilder.build();
                // Repeats the built preview request without a capture callback, so every frame
                // goes to both target surfaces until the camera closes.
                captureSession.setRepeatingRequest(captureRequest, null, repeatingHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        }
    };
    // Set while a frame is being decoded so that further frames are skipped
    public boolean decoding = false;
    /**
     * Runs on imageThread and owns the decoding flag; decoding stays true after an accepted result
     * when vibrate is set, so later frames are only closed while sendResult finishes the activity.
     */
    public final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                // acquireLatestImage hands over the newest frame and drops older ones, and the
                // reader holds at most two images, so decoding lags by at most one frame.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // With configure null or a decode already running, the frame is not decoded and
                // only reaches the close below.
                if (!decoding && configure != null) {
                    decoding = true;
                    int width = image.getWidth();
                    int height = image.getHeight();
                    FrameData frameData = new FrameData();
                    CaptureUtils.fillFrameData(image, frameData);
                    byte[] frameBytes = frameData.getBuffer().data;
                    // The decoder gets the copied frame bytes with the image's own width and
                    // height and config.decodeMode.
                    JXQRCodeScanConfigure config = configure;
                    String result = BarcodeDecoder.decode(frameBytes, width, height, config.decodeMode);
                    if (!(result == null || result.isEmpty())) {
                        // Only accept codes starting with the configured prefix, if one is set
                        if (!(config.prefix == null || config.prefix.isEmpty())) {
                            // The match ignores case: with prefix "ABC", a result "abc123" passes
                            // and "xyz" clears decoding so the next frame is tried.
                            if (result.toLowerCase().startsWith(config.prefix.toLowerCase())) {
                                handleScanResult(configure, result);
                                // handleScanResult only sends the result when vibrate is set, so
                                // with vibrate false the flag is cleared and scanning continues
                                // after logging.
                                if (!config.vibrate) {
                                    decoding = false;
                                }
                            } else {
                                decoding = false;
                            }
                        } else {
                            handleScanResult(configure, result);
                            if (!config.vibrate) {
                                decoding = false;
                            }
                        }
                    } else {
                        decoding = false;
                    }
                }
                // Every acquired frame is closed here, including frames skipped because a decode
                // is running, so the reader's two buffers are freed for the next frames.
                image.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void onQrCodeDetected(String result) {
        sendResult(result);
    }

    /**
     * readConfigure must run before initViews because addScanView passes configure to the overlay,
     * and setContentView must come first so findViewById finds the root layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();
        setContentView(R.layout.activity_ata_qrcode_scan);
        readConfigure();
        initViews();
    }

    public final void readConfigure() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, configure stays null. Frames are then not decoded, and handleBack,
        // sendResult and handleScanResult check for that.
        if (bundle != null) {
            Serializable s = bundle.getSerializable("configure");
            // The cast assumes the "configure" extra holds a JXQRCodeScanConfigure.
            configure = (JXQRCodeScanConfigure) s;
        }
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // A fixed 1280x720 size, matching the 16:9 ratio set on the preview view in
        // addPreviewView.
        previewSize = new Size(1280, 720);
        startBackgroundThreads();
    }

    public final void initViews() {
        rootLayout = findViewById(R.id.ata_qrcode_scan_root);
        addPreviewView();
        addScanView(rootLayout);
    }

    public final void addScanView(ConstraintLayout relativeLayout) {
        // The overlay fills the root by matching its size and constraining all four edges to the
        // root's id.
        int rootId = relativeLayout.getId();
        JXQRCodeScanView localScanView = new JXQRCodeScanView(this);
        localScanView.setOnCloseListener(this);
        localScanView.applyConfigure(configure);
        scanView = localScanView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = rootId;
        params.rightToRight = rootId;
        params.topToTop = rootId;
        params.bottomToBottom = rootId;
        // Added after the preview TextureView, so the overlay is drawn on top of the camera image.
        relativeLayout.addView(localScanView, params);
    }

    public final void addPreviewView() {
        int rootId = rootLayout.getId();
        TextureView localTextureView = new TextureView(this);
        ViewHelper.prepare(localTextureView);
        localTextureView.setSurfaceTextureListener(this);
        textureView = localTextureView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Keeps the preview view at the same 16:9 shape as the 1280x720 previewSize buffer.
        params.dimensionRatio = "w,16:9";
        params.leftToLeft = rootId;
        params.rightToRight = rootId;
        params.topToTop = rootId;
        params.bottomToBottom = rootId;
        localTextureView.setLayoutParams(params);
        rootLayout.addView(localTextureView);
    }

    @Override
    public void onClose() {
        handleBack();
    }

    /**
     * The vertical flag decides between BaseActivity's finishWithAnimation and a plain finish; no
     * result is set here, so the caller gets the default canceled result.
     */
    public final void handleBack() {
        if (configure != null) {
            if (configure.vertical) {
                finishWithAnimation();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Called on imageThread; with vibrate set, sendResult is posted to the UI thread because it
     * finishes the activity.
     */
    public final void handleScanResult(JXQRCodeScanConfigure config, String result) {
        LogHelper.log(SCAN_LOG_PREFIX + "合规 - 识别出来的条形码: ", result, LOG_TAG);
        if (config != null && config.vibrate) {
            ThreadUtils.runOnUiThread(() -> {
                sendResult(result);
            });
        }
    }

    /**
     * Both branches put the text under "qrCode" with RESULT_OK and differ only in how the activity
     * finishes; with configure null the activity just finishes without a result.
     */
    public final void sendResult(String result) {
        if (configure != null) {
            if (configure.vertical) {
                Intent data = new Intent();
                data.putExtra("qrCode", result);
                finishWithResult(data, Activity.RESULT_OK);
            } else {
                Intent data = new Intent();
                data.putExtra("qrCode", result);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThreads();
        // closeCamera never clears cameraDevice, so it is non-null only after an earlier open; on
        // the first resume it is null and opening is left to onSurfaceTextureAvailable.
        if (cameraDevice != null) {
            if (textureView.isAvailable()) {
                openCamera(textureView.getWidth(), textureView.getHeight());
            } else {
                textureView.setSurfaceTextureListener(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the camera before quitting its threads, so camera callbacks still have a live
        // handler while the device shuts down.
        closeCamera();
        stopBackgroundThreads();
        if (scanView != null) {
            scanView.stopScanLineAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the first grant result is checked, since the request asks for the camera alone;
            // on denial nothing opens and the preview stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (textureView.isAvailable()) {
                    openCamera(textureView.getWidth(), textureView.getHeight());
                } else {
                    textureView.setSurfaceTextureListener(this);
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        LogUtils.debug(LOG_TAG, "-------- onSurfaceTextureAvailable -------");
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself when the
        // view is destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    /**
     * Without the camera permission this only requests it and returns; onRequestPermissionsResult
     * calls back here once it is granted.
     */
    public final void openCamera(int width, int height) {
        int result = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            //未获取
            requestCameraPermission();
            return;
        }
        // The reader must exist before the camera opens, because onOpened builds the session from
        // its surface right away.
        setupImageReader(width, height);
        if (cameraManager != null) {
            try {
                cameraManager.openCamera(CAMERA_ID, cameraStateCallback, cameraHandler);
            } catch (CameraAccessException e) {
                // A camera access failure while opening is rethrown unchecked instead of being
                // logged like the other camera errors.
                throw new RuntimeException(e);
            }
        }
    }

    public final void requestCameraPermission() {
        PermissionRequester.requestPermissions(this,
                new String[]{
                        Manifest.permission.CAMERA
                },
                REQUEST_CAMERA_PERMISSION);
    }

    public final void setupImageReader(int width, int height) {
        // YUV_420_888 at previewSize with room for two images, delivered on imageHandler's thread.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener, imageHandler);
        LogUtils.debug(LOG_TAG, "扫描 imageReader: " + previewSize.toString());
    }

    public final void startBackgroundThreads() {
        // Each name gets the current time in milliseconds, so threads made on a later restart have
        // distinct names.
        cameraThread = new HandlerThread("com.jixteck.qrcode.camera.thread" + System.currentTimeMillis());
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        repeatingThread = new HandlerThread("CameraRepeatingRequest" + System.currentTimeMillis());
        repeatingThread.start();
        repeatingHandler = new Handler(repeatingThread.getLooper());
        imageThread = new HandlerThread("TrackImageReaderBackground" + System.currentTimeMillis());
        imageThread.start();
        imageHandler = new Handler(imageThread.getLooper());
    }

    public final void stopBackgroundThreads() {
        // All three loopers are asked to quit first, then each thread is joined, so pending
        // messages drain in parallel; an interrupt during a join leaves the remaining fields set.
        cameraThread.quitSafely();
        repeatingThread.quitSafely();
        imageThread.quitSafely();
        try {
            cameraThread.join();
            cameraThread = null;
            cameraHandler = null;
            repeatingThread.join();
            repeatingThread = null;
            repeatingHandler = null;
            imageThread.join();
            imageThread = null;
            imageHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void closeCamera() {
        // Closing the device also ends its capture session and repeating request; the field keeps
        // the closed device.
        if (cameraDevice != null) {
            cameraDevice.close();
        }
    }

    public final void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The texture buffer is set to previewSize so the preview and the ImageReader get
            // frames of the same size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            Surface imageSurface = imageReader.getSurface();
            requestBuilder.addTarget(imageSurface);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(previewSurface);
            outputs.add(imageSurface);
            // Both surfaces are declared as session outputs; the request built above targets both,
            // so each frame goes to the screen and to the decoder.
            cameraDevice.createCaptureSession(outputs, sessionStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the field is cleared and the view stays in rootLayout; startScanOnOpen and onStop check
     * scanView for null, so they skip the animation calls afterwards.
     */
    public final void clearScanView() {
        if (scanView != null) {
            scanView = null;
        }
    }
}
