/*
 * Runs one camera2 capture session from setup to teardown, driven by integer action codes passed
 * to onAction. createSessionWith prepares the preview SurfaceTexture, the encoder output surface
 * and the tracking and photo ImageReaders, and stores the SessionResolutionInfo. createSession
 * then opens a normal or constrained high-speed session on the outputs that info allows, and
 * sessionStateCallback starts the first repeating preview request once the session is configured.
 * Repeating and single captures go through wrapper callbacks that update the shared result chain,
 * the first-capture flag and the failure timeout, and results and frames go to weakly held
 * listeners. Session events are posted to the main thread, and closing finishes in onClosed, where
 * releaseOnClose decides how much releaseResources frees.
 */
package camera2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import camera.capture.CameraCapabilities;
import camera.capture.CameraStateFlags;
import camera.capture.CaptureContext;
import camera.capture.CaptureResultState;
import camera.capture.FrameThrottle;
import camera.capture.SessionResolutionInfo;
import camera.capture.SurfaceEntry;
import camera.capture.YuvFrame;

import camera.session.ImageReaderManager;
import camera.session.PreviewRequestBuilder;
import camera.session.PreviewSurfaceManager;

import app.camera.callback.SessionListener;
import app.camera.callback.SessionRequestListener;

import app.debug.LogUtils;
import app.device.FpsCounter;
import app.util.ThreadUtils;

import app.gl.Logger;

public class CameraSessionManager extends CameraSession {

    //---------------------------------------------日志信息---------------------------------------------------------------------------------//
    public static final String SESSION_TAG_PREFIX = "Session管理器 - ";                   //日志描述前缀

    /**
     * Static accessor for TAG, used by the anonymous callbacks below when they log.
     */
    public static String getTag() {
        return TAG;
    }

    public static final String TAG = "b";
    public static final boolean DEBUG_ENABLED = true;
    //---------------------------------------------持有对象---------------------------------------------------------------------------------//
    public final PreviewRequestBuilder requestBuilderHolder;       //管理Request Builder的对象
    public final PreviewSurfaceManager previewGather;            //预览Surface管理组件
    public final ImageReaderManager imageReaderGather;           //管理跟踪识别 和 原生拍照 的ImageReader对象
    /**
     * Set by action 16. Being weak, the listener can be collected, so each use calls get() again
     * instead of caching the object.
     */
    public WeakReference<SessionRequestListener> requestListenerRef;   //捕捉请求相关的监听者
    /**
     * Set by action 17; every session event sent through it is posted to the main thread.
     */
    public WeakReference<SessionListener> sessionListenerRef;   //session状态相关的监听者
    /**
     * Overwritten by captureOnce and sendRepeatingRequest each time they reach the point of
     * sending; sendPreviewRequest does not update it.
     */
    public CaptureContext lastRequestHolder;                 //最后一次发送的捕捉请求持有对象
    /**
     * markNow is called just before the session is created, and reset runs on every completed
     * repeating capture, on configure failure and on close. In
     * previewCaptureCallback.onCaptureFailed, isIntervalElapsed decides when to report a capture
     * timeout.
     */
    public FrameThrottle captureTimeoutHelper;                   //用于标记捕捉超时的辅助对象
    /**
     * Turned off in the constructor and reset in onConfigured, so each new session starts counting
     * from zero.
     */
    public FpsCounter cameraThreadHelper;
    /**
     * Each completed capture builds a new CaptureResultState from this previous one. It is cleared
     * on configure, on configure failure and in releaseResources, so a new session does not carry
     * over the old chain.
     */
    public CaptureResultState lastCaptureResult;               //最后一次捕捉请求的辅助信息的对象
    @Nullable
    public SessionResolutionInfo sessionResolutionInfo;          //当前相机session处于的分辨率和帧率信息
    /**
     * Derived from the characteristics in onCameraDeviceReady and cleared when the device is
     * cleared. Both capture callbacks skip building results while it is null.
     */
    public CameraCapabilities cameraParams;                        //相机的支持参数信息
    public JXScreenInfo screenInfo;                               //屏幕信息对象
    public Handler handler;                                      //辅助处理器
    /**
     * Passed to session_willCreate, then read and cleared on the main thread in onConfigured;
     * nothing in this class sets it back to true.
     */
    public boolean isNewSession = true;                          //是不是新启动的session，用于标志首次成功启动session,需要传递给外界
    /**
     * Set by the first completed repeating capture after each configure and cleared on configure,
     * configure failure and close; isSessionReady depends on it.
     */
    public boolean firstCaptureCompleted = false;                //是不是首次预览请求已经完成了捕捉，也就是正式开始了预览
    /**
     * takePicture raises it while it builds a request so that getPhotoSurface attaches the photo
     * reader; getPhotoSurface clears it once the surface has been handed out.
     */
    public boolean capturingSingle = false;                      //是不是正在拍照
    /**
     * Stored by closeSession and consumed, then cleared, by onClosed before it calls
     * releaseResources.
     */
    public boolean releaseOnClose = false;                       //session关闭后，是否需要释放核心资源
    public long lastTimestamp = -1L;
    /**
     * Counts completed repeating captures while recording, so that only even counts are processed
     * (1 skipped, 2 processed, and so on).
     */
    public long frameCounter = 0L;                               //录制时用于隔帧处理的计数
    //---------------------------------------------构造函数---------------------------------------------------------------------------------//

    public CameraSessionManager(Context context, JXScreenInfo screenInfo, Handler handler) {
        // Builds the helper objects and wires the request builder to a SurfaceProvider. Each of
        // its five methods returns a SurfaceEntry tagged with an output type and leaves the
        // surface null when that output should not be a target of the request.
        super(context);
        this.screenInfo = screenInfo;
        this.handler = handler;
        cameraThreadHelper = new FpsCounter();
        cameraThreadHelper.setEnabled(false);
        captureTimeoutHelper = new FrameThrottle();
        imageReaderGather = new ImageReaderManager();
        previewGather = new PreviewSurfaceManager();
        // Each builder requested from requestBuilderHolder asks these methods which surfaces to
        // target. Their rules follow those createSession uses to pick session outputs, so a
        // request only names surfaces the session was created with.
        requestBuilderHolder = new PreviewRequestBuilder(new PreviewRequestBuilder.SurfaceProvider() {
            @NonNull
            @Override
            public SurfaceEntry getTrackingSurface() {
                // The tracking reader surface (type 3) is attached only if the reader exists, the
                // listener does not veto it, the session is not high-fps, and the session is not
                // recording in experiment-60fps mode. For example, recording with experiment off
                // still includes it.
                boolean isHighSpeed = sessionResolutionInfo.isHighFps;
                boolean recording = sessionResolutionInfo.isRecording();
                boolean experiment = sessionResolutionInfo.isExperiment60Fps;
                Surface imagerReaderSurface = imageReaderGather.getTrackingSurface();
                boolean add = imagerReaderSurface != null;
                // A missing listener counts as agreement; only a live listener answering false
                // removes the tracking surface.
                if (requestListenerRef != null && requestListenerRef.get() != null
                        && !requestListenerRef.get().sessionRequest_getIsTrackingWhenWillAddFollowImageReaderSurfaceToBuilder()) {
                    add = false;
                }
                if (add && isHighSpeed) {
                    add = false;
                }
                if (add && recording && experiment) {
                    add = false;
                }
                SurfaceEntry result = new SurfaceEntry();
                result.type = 3;
                if (add) {
                    result.surface = imagerReaderSurface;
                }
                return result;
            }

            @NonNull
            @Override
            public SurfaceEntry getPreviewTextureSurface() {
                // The native preview surface (type 1) is set only in native-preview mode;
                // otherwise the entry carries a null surface.
                boolean isRawPreview = sessionResolutionInfo.isHaveToNeedVideoNativePreview;
                JXPreviewSurfaceObj obj = previewGather.getPreviewObj();
                SurfaceEntry result = new SurfaceEntry();
                result.type = 1;
                if (isRawPreview) {
                    result.surface = obj.getSurface();
                }
                return result;
            }

            @NonNull
            @Override
            public SurfaceEntry getPhotoSurface() {
                SurfaceEntry result = new SurfaceEntry();
                result.type = 4;
                boolean isHighSpeed = sessionResolutionInfo.isHighFps;
                // The photo surface (type 4) needs a pending takePicture, a session that is
                // neither high-fps nor experiment-60fps, native pictures enabled, and no recording
                // in progress.
                boolean add = capturingSingle;
                if (add && isHighSpeed) {
                    add = false;
                }
                if (add && sessionResolutionInfo.isExperiment60Fps) {
                    add = false;
                }
                if (add && (!sessionResolutionInfo.isNeedTakeNativePicture || sessionResolutionInfo.isRecording())) {
                    add = false;
                }
                if (add) {
                    // Consuming the flag here means only the one request being built gets the
                    // photo target; later builders leave it out.
                    capturingSingle = false;
                    result.surface = imageReaderGather.getPhotoSurface();
                }
                return result;
            }

            @NonNull
            @Override
            public SurfaceEntry getVideoSurface() {
                SurfaceEntry result = new SurfaceEntry();
                result.type = 2;
                // The encoder surface (type 2) is dropped whenever previewGather reports it
                // unavailable, which action 5 toggles.
                result.surface = previewGather.getOutputSurface();
                boolean available = previewGather.isSurfaceAvailable();
                if (!available) {
                    result.surface = null;
                }
                return result;
            }

            @NonNull
            @Override
            public SurfaceEntry getGlPreviewSurface() {
                // The GL texture surface (type 0) is left out in high-fps sessions, and the two
                // recording checks below together leave it out whenever recording, whatever the
                // experiment flag says.
                boolean isHighSpeed = sessionResolutionInfo.isHighFps;
                boolean recording = sessionResolutionInfo.isRecording();
                boolean experiment = sessionResolutionInfo.isExperiment60Fps;
                Surface surface = previewGather.getTextureSurface();
                boolean add = surface != null;
                if (add && isHighSpeed) {
                    add = false;
                }
                if (add && recording && !experiment) {
                    add = false;
                }
                if (add && recording && experiment) {
                    add = false;
                }
                SurfaceEntry result = new SurfaceEntry();
                result.type = 0;
                if (add) {
                    result.surface = surface;
                }
                return result;
            }
        });

    }
    //---------------------------------------------私有方法---------------------------------------------------------------------------------//

    private void saveNativePicture(ImageReader reader) {
        // acquireLatestImage skips older queued images, and the try-with-resources block closes
        // the image even if copying throws.
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            byte[] nv21 = null;
            int width = 0;
            int height = 0;
            // Copying under the photo lock keeps releaseResources from releasing the reader
            // mid-copy. A null reader means it was already released, so nothing is delivered.
            synchronized (imageReaderGather.getPhotoLock()) {
                ImageReader readerCurrent = imageReaderGather.getPhotoReader();
                if (readerCurrent != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer bufferY = planes[0].getBuffer();
                    // Only plane 0 is copied, into an array sized by its remaining bytes. If the
                    // reader was gone, width and height stay 0 and nv21 stays null.
                    nv21 = new byte[bufferY.remaining()];
                    width = image.getWidth();
                    height = image.getHeight();
                    bufferY.get(nv21);
                }
            }
            image.close();
            Logger.info(TAG, SESSION_TAG_PREFIX + "收到原生拍照数据 " + "宽度：" + width + " 高度：" + height);
            // The listener is called outside the lock, so a slow consumer does not hold up reader
            // release.
            if (nv21 != null && requestListenerRef.get() != null) {
                requestListenerRef.get().sessionRequest_onNativePictureImageByte_rgba(nv21, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------公有方法---------------------------------------------------------------------------------//
    public final void captureOnce(CaptureContext capture) {
        // Each guard ends the call quietly with no callback: no live session, no context, no
        // builder, or no capture thread handler.
        if (!hasSession()) {
            return;
        }
        if (capture == null) {
            return;
        }
        CaptureRequest.Builder builder = capture.requestBuilder;
        if (builder == null) {
            return;
        }
        Handler captureHandler = previewGather.getCaptureHandler();
        if (captureHandler == null) {
            return;
        }
        // Recorded before sending, so it holds this context even if the capture call below throws.
        lastRequestHolder = capture;
        CameraCaptureSession.CaptureCallback callback = capture.callback;
        CaptureRequest request = builder.build();
        // A completed result first goes to captureCallback, which extends the lastCaptureResult
        // chain, and then to the caller's callback. Failures and partial results go only to the
        // caller.
        CameraCaptureSession.CaptureCallback outside = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                captureCallback.onCaptureCompleted(session, request, result);
                if (callback != null) {
                    callback.onCaptureCompleted(session, request, result);
                }
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                if (callback != null) {
                    callback.onCaptureFailed(session, request, failure);
                }
            }

            @Override
            public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                super.onCaptureProgressed(session, request, partialResult);
                if (callback != null) {
                    callback.onCaptureProgressed(session, request, partialResult);
                }
            }
        };
        try {
            // The normal session is used first if it is set. A constrained high-speed session only
            // takes request lists made by createHighSpeedRequestList, so there the single request
            // is expanded and sent as a burst.
            if (captureSession != null) {
                Logger.debug(TAG, SESSION_TAG_PREFIX + "普通session - 收到发送单次捕捉请求 - " + capture.label);
                captureSession.capture(request, outside, captureHandler);
            } else if (highSpeedSession != null) {
                Logger.debug(TAG, SESSION_TAG_PREFIX + "高帧率session - 收到发送单次捕捉请求 - " + capture.label);
                List<CaptureRequest> list = highSpeedSession.createHighSpeedRequestList(request);
                highSpeedSession.captureBurst(list, outside, captureHandler);
            }
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void resetRequestBuilder() {
        requestBuilderHolder.resetRequest();
    }

    @Nullable
    public CaptureContext createRequestBuilder(String requestMark) {
        // Returns null when the holder yields no builder, and every caller treats that as "do
        // nothing". requestMark is passed on to the holder unchanged.
        CaptureRequest.Builder builder = requestBuilderHolder.createPreviewRequest(requestMark);
        if (builder == null) {
            return null;
        }
        return new CaptureContext(builder);
    }

    public final void sendRepeatingRequest(CaptureContext context) {
        // Same guard sequence as captureOnce. The difference is that the request replaces the
        // session's repeating request instead of firing once.
        if (!hasSession()) {
            return;
        }
        if (context == null) {
            return;
        }
        CaptureRequest.Builder builder = context.requestBuilder;
        if (builder == null) {
            return;
        }
        Handler captureHandler = previewGather.getCaptureHandler();
        if (captureHandler == null) {
            return;
        }
        lastRequestHolder = context;
        CameraCaptureSession.CaptureCallback callback = context.callback;
        try {
            Logger.debug(TAG, SESSION_TAG_PREFIX + "收到发送重复捕捉请求 - " + context.label);
            // Completions and failures first go through previewCaptureCallback, which handles the
            // first-capture signal, the frame chain and the timeout, and then to the caller's own
            // callback.
            startRepeatingRequest(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    previewCaptureCallback.onCaptureCompleted(session, request, result);
                    if (callback != null) {
                        callback.onCaptureCompleted(session, request, result);
                    }
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    previewCaptureCallback.onCaptureFailed(session, request, failure);
                    if (callback != null) {
                        callback.onCaptureFailed(session, request, failure);
                    }
                }
            }, captureHandler);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here; any other exception from
            // startRepeatingRequest reaches the caller.
            e.printStackTrace();
        }
    }

    public final void createSession() {
        // Needs a device (action 1) and a resolution info from createSessionWith; if either is
        // missing, this logs and returns.
        if (cameraDevice == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "创新创建session失败 - mCameraDevice是null");
            return;
        }
        if (sessionResolutionInfo == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "创新创建session失败 - mSessionRunningResolutionFpsInfo是null");
            return;
        }
        // Session state callbacks are delivered on this capture thread's handler, so the thread
        // must be running before the session is created.
        this.previewGather.startCaptureThread();
        Handler handler = this.previewGather.getCaptureHandler();
        if (handler == null) {
            return;
        }
        JXPreviewSurfaceObj obj = this.previewGather.getPreviewObj();
        boolean photo = sessionResolutionInfo.isNeedTakeNativePicture;
        int previewWidth = sessionResolutionInfo.presetWidth;
        int previewHeight = sessionResolutionInfo.presetHeight;
        int fps = sessionResolutionInfo.fps;
        int trackingWidth = sessionResolutionInfo.followPresetWidth;
        int trackingHeight = sessionResolutionInfo.followPresetHeight;
        boolean isHighSpeed = sessionResolutionInfo.isHighFps;
        boolean isRawPreview = sessionResolutionInfo.isHaveToNeedVideoNativePreview;
        boolean experiment60fps = sessionResolutionInfo.isExperiment60Fps;
        boolean recording = sessionResolutionInfo.isRecording();
        // Collects the session outputs with the same rules the SurfaceProvider applies per
        // request. Example: a normal-fps recording with native preview off adds the tracking
        // reader if it exists, but not the GL texture (recording) and not the photo reader
        // (recording).
        List<Surface> list = new ArrayList<>();
        String msg = "";
        // In native-preview mode the native surface is sized to the preview resolution, and the
        // encoder surface is added too when one exists. Outside this mode the encoder surface is
        // not added here.
        if (isRawPreview && obj != null) {
            this.previewGather.setNativeBufferSize(previewWidth, previewHeight);
            list.add(obj.getSurface());
            msg = msg + "\n 由原生预览组件的SurfaceTexture 创建的Surface";
            //编码器的surface不为null时，也加入到Session里面
            Surface videoEncodeSurface = this.previewGather.getOutputSurface();
            if (videoEncodeSurface != null) {
                list.add(videoEncodeSurface);
                msg = msg + "\n 由视频编码器的SurfaceTexture 创建的Surface";
            }
        }
        Surface surface = this.previewGather.getTextureSurface();
        boolean need = surface != null;
        if (need && isHighSpeed) {
            need = false;
        }
        if (need && recording && !experiment60fps) {
            need = false;
        }
        if (need && recording && experiment60fps) {
            need = false;
        }
        if (need) {
            list.add(surface);
            msg = msg + "\n 由相机的SurfaceTexture(opengl) 创建的Surface";
        }
        // The tracking reader is excluded only in high-fps sessions or when recording in
        // experiment-60fps mode.
        Surface trackingSurface = this.imageReaderGather.getTrackingSurface();
        need = trackingSurface != null;
        if (need && isHighSpeed) {
            need = false;
        }
        if (need && recording && experiment60fps) {
            need = false;
        }
        if (need) {
            list.add(trackingSurface);
            msg = msg + "\n 由用于跟踪的ImagerReader 创建的Surface";
        }
        // The photo reader is added only when native pictures are requested, and never in high-fps
        // or recording sessions.
        if (photo) {
            Surface photoSurface = this.imageReaderGather.getPhotoSurface();
            need = photoSurface != null;
            if (need && isHighSpeed) {
                need = false;
            }
            if (need && recording) {
                need = false;
            }
            if (need) {
                list.add(photoSurface);
                msg = msg + "\n 由用于拍照的ImagerReader 创建的Surface";
            }
        }
        // With no outputs there is nothing to configure, so this returns without creating a
        // session or notifying listeners.
        if (list.isEmpty()) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "重新创建session失败 - 没有Surface");
            return;
        }
        Logger.error(TAG, new StringBuilder(SESSION_TAG_PREFIX + "核心 - 创建系统的session" + "\n 当前线程：").append(Thread.currentThread().getName()).append("\n 分辨率：").append(previewWidth).append("x").append(previewHeight).append("\n 跟踪分辨率：").append(trackingWidth).append("x").append(trackingHeight).append("\n 帧率：").append(fps).append("\n 是不是高帧率：").append(isHighSpeed).append("\n 是不是使用原生预览：").append(isRawPreview).append("\n 是不是使用60帧实验功能：").append(experiment60fps).append("\n 包含的Surface列表 ------------------").append(msg).append("\n ----------------------------").toString());
        // Posted rather than called directly, so the listener may run after the
        // createCaptureSession call below.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                    sessionListenerRef.get().session_willCreate(isNewSession);
                }
            }
        });
        try {
            // Starts the timeout window that previewCaptureCallback.onCaptureFailed checks
            // against.
            this.captureTimeoutHelper.markNow();
            // The high-fps flag picks the session kind. Either way, sessionStateCallback later
            // sorts the result into captureSession or highSpeedSession by its runtime type.
            if (!isHighSpeed) {
                this.cameraDevice.createCaptureSession(list, this.sessionStateCallback, handler);
            } else {
                this.cameraDevice.createConstrainedHighSpeedCaptureSession(list, this.sessionStateCallback, handler);
            }
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            // A synchronous failure clears running and reports through the same listener method as
            // an asynchronous onConfigureFailed. The flag passed says whether an encoder surface
            // existed.
            Logger.error(TAG, SESSION_TAG_PREFIX + "session创建失败!!!");
            running = false;
            boolean hasOutputSurface = this.previewGather.getOutputSurface() != null;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                        sessionListenerRef.get().session_onConfigureFailed(hasOutputSurface);
                    }
                }
            });
        }
    }

    public final SurfaceTexture createPreviewTexture() {
        // Creates the SurfaceTexture and the thread its frame callbacks run on; both must exist
        // before the listener is attached below.
        this.previewGather.createSurfaceTexture();
        this.previewGather.startTextureThread();
        SurfaceTexture surfaceTexture = this.previewGather.getSurfaceTexture();
        Handler textureHandler = this.previewGather.getTextureHandler();
        // Runs on the texture handler and forwards each frame-available signal to the request
        // listener, if it is still alive.
        SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (requestListenerRef != null && requestListenerRef.get() != null) {
                    requestListenerRef.get().sessionRequest_onFrameAvailable(surfaceTexture);
                }
            }
        };
        // A null texture ends with a null return, which makes createSessionWith abort.
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener, textureHandler);
            return surfaceTexture;
        } else {
            Logger.error(TAG, SESSION_TAG_PREFIX + "相机输出的SurfaceTexture失败 - 严重异常！");
            return null;
        }
    }

    public ImageReader.OnImageAvailableListener createFrameImageListener() {
        return new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader last) {
                // Takes only the newest image and drops older ones, so a slow consumer sees fewer
                // frames rather than a growing backlog.
                try (Image image = last.acquireLatestImage()) {
                    if (image == null) {
                        return;
                    }
                    YuvFrame yuvData = new YuvFrame();
                    boolean success = false;
                    // The YUV conversion runs under the tracking lock and only while the reader is
                    // still registered, so releaseResources cannot free it mid-conversion.
                    synchronized (imageReaderGather.getTrackingLock()) {
                        ImageReader readerCurrent = imageReaderGather.getTrackingReader();
                        if (readerCurrent != null) {
                            success = CameraCaptureUtils.fillYuvFrame(image, yuvData);
                        }
                    }
                    image.close();
                    // Delivery happens after the image is closed and outside the lock. If the
                    // conversion reports failure, the frame is dropped silently.
                    if (success) {
                        if (requestListenerRef.get() != null) {
                            requestListenerRef.get().sessionRequest_onFrameImageByte_n21(yuvData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public ImageReader.OnImageAvailableListener createNativeImageListener() {
        // The photo reader's callback goes straight to saveNativePicture, which copies plane 0 and
        // delivers it.
        return reader -> saveNativePicture(reader);
    }

    public final void setFrameRate(Integer rate) {
        // Does nothing without a live session. Otherwise it builds a fresh request, pins the
        // auto-exposure target range to one value (30 gives Range [30,30]), and resends it as the
        // repeating request.
        if (!hasSession()) {
            return;
        }
        Range<Integer> range = new Range<>(rate, rate);
        CaptureContext capture = createRequestBuilder(TAG + "修改帧率");
        if (capture == null) {
            return;
        }
        CaptureRequest.Builder builder = capture.requestBuilder;
        if (builder == null) {
            Logger.info(TAG, SESSION_TAG_PREFIX + "修改帧率 - 捕捉请求builder是空的！");
            return;
        }
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
        // Stored so that a later sendPreviewRequest, run after a reconfigure, uses the same rate.
        sessionResolutionInfo.fps = rate;
        Logger.info(TAG, "修改session帧率 - 帧率值：" + rate);
        capture.label = "修改帧率";
        sendRepeatingRequest(capture);
    }

    /** 根据动作码分发外界发来的行为 */
    @Override
    public void onAction(int action, @Nullable CaptureContext data, Object value) {
        // Action codes: 1 and 2 set and clear the device; 3 to 5 configure preview outputs; 10
        // prepares and 11 creates the session; 12 closes it; 13 closes and releases; 14 discards;
        // 15 stops repeating; 16 and 17 set listeners; 18 sets the frame rate; 19 and 20 send the
        // data request as repeating or single; 21 resets the builder; 22 takes a photo. Other
        // codes are ignored, and a value of the wrong type throws ClassCastException.
        switch (action) {
            case 1:
                onCameraDeviceReady((CameraDevice) value);
                break;
            case 2:
                onCameraDeviceReady(null);
                break;
            case 3:
                previewGather.setPreviewObj((JXPreviewSurfaceObj) value);
                break;
            case 4:
                Surface videoEncodeSurface = (Surface) value;
                previewGather.setOutputSurface(videoEncodeSurface);
                break;
            case 5:
                previewGather.setSurfaceAvailable((Boolean) value);
                break;
            case 10:
                createSessionWith((SessionResolutionInfo) value);
                break;
            case 11:
                createSession();
                break;
            case 12:
                closeSession(false);
                break;
            case 13:
                releaseSessionAndResources();
                break;
            case 14:
                discardSession();
                break;
            case 15:
                stopRepeatingRequest();
                break;
            case 16:
                requestListenerRef = new WeakReference<>((SessionRequestListener) value);
                break;
            case 17:
                sessionListenerRef = new WeakReference<>((SessionListener) value);
                break;
            case 18:
                setFrameRate((Integer) value);
                break;
            case 19:
                sendRepeatingRequest(data);
                break;
            case 20:
                captureOnce(data);
                break;
            case 21:
                resetRequestBuilder();
                break;
            case 22:
                takePicture();
                break;
            default:
                break;
        }
    }

    public final void takePicture() {
        // A photo already in progress makes a second call a no-op.
        if (capturingSingle) {
            return;
        }
        // Must be set before createRequestBuilder, because the builder asks getPhotoSurface for
        // outputs while it is created and that method checks this flag.
        capturingSingle = true;
        CaptureContext capture = createRequestBuilder(TAG);
        if (capture == null) {
            capturingSingle = false;
            return;
        }
        capture.label = "拍摄原生拍照(1)";
        captureOnce(capture);
        // Cleared again here in case getPhotoSurface left it set because the session mode excluded
        // the photo output.
        capturingSingle = false;
    }

    /**
     * Runs on the capture thread given to createSession. onConfigured stores the session in the
     * field matching its kind, resets per-session state, and immediately starts the preview
     * request.
     */
    public CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() { //session状态回调
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) { //事件：session创建完毕
            CameraDevice device = session.getDevice();
            // A constrained high-speed session is a subclass of CameraCaptureSession, so an
            // instanceof check tells the two kinds apart.
            boolean isHighSpeed = session instanceof CameraConstrainedHighSpeedCaptureSession;
            Logger.error(getTag(), SESSION_TAG_PREFIX + "核心 - 系统的session创建成功" + " - 是不是高帧率session：" + isHighSpeed + " - 摄像头id：" + device.getId() + " - 当前线程：" + Thread.currentThread());
            if (isHighSpeed) {
                highSpeedSession = (CameraConstrainedHighSpeedCaptureSession) session;
            } else {
                captureSession = session;
            }
            // Session creation is finished here, so isBusy stops reporting true and closeSession
            // can proceed.
            running = false;
            lastCaptureResult = null;
            cameraThreadHelper.reset();
            firstCaptureCompleted = false;
            sendPreviewRequest();
            // Read after sendPreviewRequest has built the first request, so the value reflects
            // that request's targets.
            boolean hasSpecialSurface = requestBuilderHolder.hasSpecialSurface();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Read and cleared together on the main thread, so the first successful
                    // configure reports true and later ones report false.
                    boolean isFirst = isNewSession;
                    isNewSession = false;
                    if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                        sessionListenerRef.get().session_onConfigured(isFirst, hasSpecialSurface, sessionResolutionInfo);
                    }
                }
            });
        }

        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            // Logging only; no state changes when the session becomes idle.
            super.onReady(session);
            CameraDevice camera = session.getDevice();
            Logger.error(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "核心 - 系统的session已经准备完成(onReady) - 摄像头id：").append(camera.getId()).append(" - 当前线程：").append(Thread.currentThread()).toString());
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession s) {
            super.onActive(s);
            // Determined here on the callback thread and captured for the main-thread listener
            // along with the current resolution info.
            boolean isHighSession = s instanceof CameraConstrainedHighSpeedCaptureSession;
            CameraDevice camera = s.getDevice();
            Logger.error(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "核心 - 系统的session已经活跃(onActive) - 摄像头id：").append(camera.getId()).append(" - 当前线程：").append(Thread.currentThread()).toString());
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                        sessionListenerRef.get().session_onActive(isHighSession, sessionResolutionInfo);
                    }
                }
            });
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession s) {  //事件：session创建失败
            // Closes the failed session and clears all session state, including
            // sessionResolutionInfo. Another attempt therefore needs createSessionWith before
            // createSession.
            CameraDevice camera = s.getDevice();
            Logger.error(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "核心 - 系统的session创建失败" + " - 摄像头id：").append(camera.getId()).append(" - 当前线程：").append(Thread.currentThread()).toString());
            s.close();
            boolean hasOutputSurface = previewGather.getOutputSurface() != null;
            running = false;
            firstCaptureCompleted = false;
            captureSession = null;
            highSpeedSession = null;
            lastCaptureResult = null;
            captureTimeoutHelper.reset();
            sessionResolutionInfo = null;
            boolean isHasOutputSurface = hasOutputSurface;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                        sessionListenerRef.get().session_onConfigureFailed(isHasOutputSurface);
                    }
                }
            });
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession s) {  //事件：session销毁
            // Fires after closeSession, or any other close, has finished. This is where session
            // references are actually cleared, not in closeSession.
            super.onClosed(s);
            s.getDevice();
            Logger.error(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "核心 - 系统的session已经被销毁 - 当前线程：").append(Thread.currentThread()).toString());
            firstCaptureCompleted = false;
            captureTimeoutHelper.reset();
            // releaseOnClose is consumed before releaseResources runs, so the next close starts
            // from false unless closeSession sets it again.
            boolean release = releaseOnClose;
            releaseOnClose = false;
            releaseResources(release);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                        sessionListenerRef.get().session_onClosed();
                    }
                }
            });
        }
    };
    /**
     * Used by captureOnce. It only extends the lastCaptureResult chain and does nothing until
     * cameraParams is known.
     */
    public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() { //单次捕捉请求的结果回调
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Without camera capabilities no CaptureResultState can be built, so the result is
            // ignored.
            if (cameraParams == null) {
                return;
            }
            CaptureResultState info = CameraCaptureUtils.buildCaptureInfo(request, result, lastCaptureResult, cameraParams);
            lastCaptureResult = info;
        }
    };
    /**
     * Used by sendPreviewRequest directly and by the sendRepeatingRequest wrapper. It handles the
     * timeout, the first-capture signal and per-frame result state.
     */
    public CameraCaptureSession.CaptureCallback previewCaptureCallback = new CameraCaptureSession.CaptureCallback() { //重复捕捉请求的回调
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Every completion restarts the timeout window, so only an unbroken run of failures
            // can trigger the timeout report below.
            captureTimeoutHelper.reset();
            if (cameraParams == null) {
                return;
            }
            if (sessionResolutionInfo == null) {
                return;
            }
            // The first completion after configure is what marks the session as ready for
            // isSessionReady and tells the listener that preview has started.
            if (!firstCaptureCompleted) { //如果是第一次捕捉完成
                firstCaptureCompleted = true;
                Logger.info(TAG, SESSION_TAG_PREFIX + "session启动后第一次采集完成 ");
                boolean hasOutputSurface = previewGather.getOutputSurface() != null;
                if (requestListenerRef != null && requestListenerRef.get() != null) {
                    requestListenerRef.get().sessionRequest_repeatingRequest_firstCaptureCompleteSessionOnConfigured(session, sessionResolutionInfo, hasOutputSurface);
                }
            }
            boolean isHighSpeed = sessionResolutionInfo.isHighFps;
            // High-fps sessions skip per-frame result building and listener delivery completely.
            if (!isHighSpeed) {
                boolean can = true;
                if (sessionResolutionInfo.isRecording()) {
                    //录制时隔一帧处理一次
                    frameCounter += 1;
                    // While recording only even counts pass. Once the count goes past 100000 it
                    // wraps to 0: count 100001 is skipped, then reset, and the next count, 1, is
                    // skipped too.
                    can = frameCounter % 2 == 0;
                    if(frameCounter > 100000){
                        frameCounter = 0;
                    }
                }

                if (can) {
                    CaptureResultState info = CameraCaptureUtils.buildCaptureInfo(request, result, lastCaptureResult, cameraParams);
                    lastCaptureResult = info;
                    if (requestListenerRef != null && requestListenerRef.get() != null) {
                        requestListenerRef.get().sessionRequest_repeatingRequest_onCaptureCompleted(session, info);
                    }
                }
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) { //重复捕捉请求的回调---捕捉失败
            super.onCaptureFailed(session, request, failure);
            // Every failure is logged and forwarded to the request listener before the timeout
            // check.
            Logger.info(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "捕捉失败： wasImageCaptured:").append(failure.wasImageCaptured()).append(" reason: ").append(failure.getReason()).toString());

            if (requestListenerRef.get() != null) {
                requestListenerRef.get().sessionRequest_repeatingRequest_onCaptureFailed(session, request, failure);
            }

            // The timeout is reported only once captureTimeoutHelper says its interval has elapsed
            // without a completion resetting it. It is reset right away, so the next report needs
            // another full interval.
            if (captureTimeoutHelper.isIntervalElapsed()) {
                captureTimeoutHelper.reset();
                boolean hasOutputSurface = previewGather.getOutputSurface() != null;
                Logger.error(TAG, SESSION_TAG_PREFIX + "session启动后持续采集失败超时!!!");
                if (requestListenerRef.get() != null) {
                    requestListenerRef.get().sessionRequest_repeatingRequest_sessionStartCaptureFailTimeOut(session, request, failure, sessionResolutionInfo, hasOutputSurface);
                }
            }
        }
    };

    //---------------------------------------------公有成员方法---------------------------------------------------------------------------------//

    @Nullable
    public CaptureResultState getLastCaptureRequest() {
        return lastCaptureResult;
    }

    @Nullable
    public CameraCapabilities getCameraParams() {
        return cameraParams;
    }

    @Nullable
    public SessionResolutionInfo getSessionResolution() {  //获取session当前使用的分辨率
        return sessionResolutionInfo;
    }

    public boolean isBusy() {
        // True from createSessionWith until configure, configure failure or release, and from
        // closeSession until onClosed calls releaseResources.
        return running; //是不是正在创建或者关闭session
    }

    public boolean hasPreviewTexture() {
        return previewGather.getSurfaceTexture() != null;
    }

    /**
     * Either session kind counts; the session callbacks keep at most one of these fields set.
     */
    public boolean hasSession() {
        return (captureSession != null || highSpeedSession != null); //当前session存活
    }

    /**
     * 核心 -- session状态标志
     * session已启动 并 首次预览拿到回调数据
     */
    public boolean isSessionReady() {
        // Both conditions are needed: a configured session whose first repeating capture has
        // actually completed.
        return hasSession() && firstCaptureCompleted;
    }

    public final void sendPreviewRequest() {//session创建成功后发送预览重复请求
        // Called from onConfigured on the capture thread. It builds the first preview request from
        // listener-supplied flags, pins the frame rate, lets the listener adjust the builder, and
        // starts it with previewCaptureCallback.
        Logger.info(TAG, SESSION_TAG_PREFIX + "session已创建成功，将发送预览重复请求");
        Handler handler = previewGather.getCaptureHandler();
        if (handler == null) {
            return;
        }
        boolean isHighSpeed = sessionResolutionInfo.isHighFps;
        //下面判断需不需要清除builder的内容
        if (isHighSpeed != requestBuilderHolder.isEnabled()) {   //如果普通session 和 高帧率session 发生了切换
            Logger.info(TAG, SESSION_TAG_PREFIX + "普通session 和 高帧率session 发生了切换，需要清除原来的Builder");
            requestBuilderHolder.setEnabled(isHighSpeed);
        }

        int templateType = requestBuilderHolder.getTemplateType();
        // Default flags are used when no listener exists or the listener returns null.
        CameraStateFlags creationParams = new CameraStateFlags();
        if (requestListenerRef != null && requestListenerRef.get() != null) {
            CameraStateFlags value = requestListenerRef.get().sessionRequest_getCreateBuilderConfigureWhenSessionOnConfigured(templateType, sessionResolutionInfo);
            if (value != null) {
                creationParams = value;
            }
        }
        LogHelper.appendAndLog(new StringBuilder(SESSION_TAG_PREFIX + "builder创建时的配置对象信息 - template类型："), creationParams.mode, TAG);
        CaptureRequest.Builder builder = requestBuilderHolder.buildPreviewRequest(creationParams, TAG);
        // Read again after buildPreviewRequest, so the listener receives the template type the
        // holder reports after building.
        int secondCreationTemplate = requestBuilderHolder.getTemplateType();
        int fps = sessionResolutionInfo.fps;
        //下面给预览请求设置帧率
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fps, fps));
        Logger.info(TAG, SESSION_TAG_PREFIX + "调用代理，让外界可以配置第一次发送预览请求时的Builder配置");
        if (requestListenerRef != null && requestListenerRef.get() != null) {
            requestListenerRef.get().sessionRequest_willSendPreviewRequestWhenSessionOnConfigured(builder, secondCreationTemplate, sessionResolutionInfo);
        }
        // Built only after the listener hook, so any changes the listener makes to the builder are
        // included in the first request.
        CaptureRequest request = builder.build();

        Logger.error(TAG, SESSION_TAG_PREFIX + "开始发送第一次预览请求" + ", 帧率：" + fps);
        // Sent with previewCaptureCallback directly, not through sendRepeatingRequest, so
        // lastRequestHolder and any caller callback are not involved.
        startRepeatingRequest(request, previewCaptureCallback, handler);
    }

    public final void closeSession(boolean needReleaseResources) {
        // Each guard returns without changing state: no session, no device, or a create or close
        // already in progress.
        if (!hasSession()) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "session对象是空的，不做处理");
            return;
        }
        Logger.error(TAG, new StringBuilder(SESSION_TAG_PREFIX + "将要关闭系统的session - 摄像头对象：").append(cameraDevice).toString());
        if (cameraDevice == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "session对象不是空的，但摄像头对象是空的 - 严重异常！");
            return;
        }
        // The running flag stops overlapping close calls; the first call owns the close until
        // onClosed clears it.
        if (running) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "关闭系统的session失败，因为正在创建或者关闭session中");
            return;
        }
        running = true;
        // Stored for onClosed, which decides from it whether releaseResources also frees threads,
        // readers and textures.
        releaseOnClose = needReleaseResources;
        Logger.error(TAG, SESSION_TAG_PREFIX + "开始准备关闭系统的session - 关闭后是否需要释放核心资源：" + needReleaseResources);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                    sessionListenerRef.get().session_willClose();
                }
            }
        });
        // In-flight and repeating captures are stopped before close. A failure there is only
        // logged, and close still runs.
        if (captureSession != null) {
            try {
                captureSession.abortCaptures();
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                Logger.error(TAG, SESSION_TAG_PREFIX + "session调用stopRepeating方法停止重复预览崩溃！！！");
            }
            // Closing is asynchronous; onClosed clears the references and the running flag later.
            captureSession.close();
        }
        // The high-speed session is closed directly, without aborting its captures first.
        if (highSpeedSession != null) {
            highSpeedSession.close();
        }
    }

    public final void discardSession() {
        // Needs the capture thread's handler, because the release runs on that thread.
        if (previewGather == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "丢弃session失败 - 找不到mPreviewGather对象");
            return;
        }
        Handler handler = previewGather.getCaptureHandler();
        if (handler == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "丢弃session失败 - 找不到previewHandler对象");
            return;
        }
        Logger.error(TAG, SESSION_TAG_PREFIX + "将要异步丢弃session");
        // On the capture thread this calls releaseResources(true), which clears the session
        // references and frees all resources without calling close on the sessions, and then tells
        // the listener on the main thread.
        ThreadUtils.runOnHandlerThread(handler, new Runnable() {
            @Override
            public void run() {
                releaseResources(true);
                Logger.error(TAG, SESSION_TAG_PREFIX + "异步丢弃session完毕");
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sessionListenerRef != null && sessionListenerRef.get() != null) {
                            sessionListenerRef.get().session_onDiscard();
                        }
                    }
                });
            }
        });
    }

    public final void releaseSessionAndResources() {
        // Same as action 12, except onClosed will free threads, readers and textures as well.
        Logger.info(TAG, SESSION_TAG_PREFIX + "将要关闭系统的session 以及 释放相关的资源");
        closeSession(true);
    }

    public final void releaseResources(boolean needReleaseResources) {
        // These fields are cleared in every case, so hasSession becomes false and a new
        // createSessionWith is required before the next session.
        running = false;
        captureSession = null;
        lastCaptureResult = null;
        highSpeedSession = null;
        releaseOnClose = false;
        sessionResolutionInfo = null;
        // With false, the device, threads, textures and readers are kept, so the next session can
        // reuse them.
        if (!needReleaseResources) {
            return;
        }
        Logger.info(getTag(), SESSION_TAG_PREFIX + "session开始释放核心资源");
        // Helpers lose their device before their threads and surfaces are released. The texture
        // surface is released before its SurfaceTexture, and the texture thread stops last.
        this.characteristics = null;
        requestBuilderHolder.clearDevice();
        previewGather.clearDevice();
        imageReaderGather.clearDevice();
        if (cameraDevice != null) {
            cameraDevice = null;
        }
        // The capture thread is stopped, so any later call that needs getCaptureHandler returns
        // early until createSession starts it again.
        previewGather.stopCaptureThread();
        resetRequestBuilder();
        previewGather.releaseTextureSurface();
        previewGather.releaseSurfaceTexture();
        previewGather.stopTextureThread();
        //----------------------------------跟踪资源的回收释放--------------------//
        JXPreviewSurfaceObj obj = this.previewGather.getPreviewObj();
        // The native preview object is kept but its surface is released.
        if (obj != null) {
            obj.releaseSurface();
        }
        // Takes the same lock the tracking listener holds while converting, so release waits for a
        // conversion in progress and later images find the reader null.
        synchronized (imageReaderGather.getTrackingLock()) {    //追踪
            Logger.info(TAG, SESSION_TAG_PREFIX + "准备跟踪的ImageReader的相关资源");
            imageReaderGather.releaseTrackingReader();
            imageReaderGather.stopTrackingThread();
        }
        // Same pattern for the photo reader and saveNativePicture.
        synchronized (imageReaderGather.getPhotoLock()) {  //原生拍照
            Logger.info(TAG, SESSION_TAG_PREFIX + "准备释放拍照的ImageReader的相关资源");
            imageReaderGather.releasePhotoReader();
            imageReaderGather.stopPhotoThread();
        }
        //-------------------------------------------------------------------//
    }

    /** 相机设备修改后会 通知相机session更新持有的对象 */
    @Override
    public void onCameraDeviceReady(@Nullable CameraDevice camera) {
        // A non-null device is shared with all three helpers and used to read capabilities; null
        // clears only the device and cameraParams here.
        if (camera != null) {
            Logger.info(getTag(), new StringBuilder(SESSION_TAG_PREFIX + "给session设置摄像头设备 - 摄像头id：").append(camera.getId()).toString());
            cameraDevice = camera;
            // Loaded first because the helpers' setDevice calls and readCameraCapabilities all
            // take characteristics.
            loadCharacteristics();  //先加载能力
            requestBuilderHolder.setDevice(camera, characteristics);
            previewGather.setDevice(camera, characteristics);
            imageReaderGather.setDevice(camera, characteristics);
            cameraParams = CameraCaptureUtils.readCameraCapabilities(characteristics);
        } else {
            Logger.info(getTag(), SESSION_TAG_PREFIX + "给session清除摄像头设备 ");
            cameraDevice = null;
            cameraParams = null;
        }
    }

    public final void createSessionWith(SessionResolutionInfo info) {
        // Refuses to run without a device or while an old session still exists; the old session
        // must be closed or discarded first.
        if (cameraDevice == null) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "创建session失败 - 摄像头设备是空的");
            return;
        }
        if (hasSession()) {
            Logger.error(TAG, SESSION_TAG_PREFIX + "创建session失败 - 旧session对象还没有释放");
            return;
        }
        int previewWidth = info.presetWidth;
        int previewHeight = info.presetHeight;

        int trackingWidth = info.followPresetWidth;
        int trackingHeight = info.followPresetHeight;

        int imageReaderWidth = info.nativePictureWidth;
        int imageReaderHeight = info.nativePictureHeight;
        boolean isRawPreview = info.isHaveToNeedVideoNativePreview;
        StringBuilder msg = new StringBuilder(SESSION_TAG_PREFIX + "开始创建 session 的相关资源\n预览分辨率").append(previewWidth).append("x").append(previewHeight).append("\n跟踪识别分辨率");
        msg.append(trackingWidth).append("x").append(trackingHeight).append("\n原生拍照分辨率");

        Logger.info(TAG, msg.append(imageReaderWidth).append("x").append(imageReaderHeight).toString());
        // The SurfaceTexture is created only once and kept across sessions until a full release;
        // the listener is told only when a new one is made.
        boolean check = hasPreviewTexture();
        if (!check) {
            Logger.info(TAG, SESSION_TAG_PREFIX + "纹理预览PreviewOutputTexture是空的，现在创建");
            SurfaceTexture surfaceTexture = createPreviewTexture();
            if (surfaceTexture == null) {
                Logger.info(TAG, SESSION_TAG_PREFIX + "纹理预览PreviewOutputTexture创建失败");
                return;
            } else {
                Logger.info(TAG, SESSION_TAG_PREFIX + "纹理预览PreviewOutputTexture创建完成");
                if (requestListenerRef != null && requestListenerRef.get() != null) {
                    requestListenerRef.get().sessionRequest_createdNewPreviewOutputTexture(surfaceTexture);
                }
            }
        } else {
            Logger.info(TAG, SESSION_TAG_PREFIX + "纹理预览PreviewOutputTexture已经创建，不需要再创建");
        }
        // Marks a session as being created; the flag stays set until onConfigured, a configure
        // failure or a release clears it.
        running = true;
        // The texture buffer follows the preview size normally, and the tracking size in
        // native-preview mode, where the native surface carries the full-size preview.
        if (!isRawPreview) {
            previewGather.setTextureBufferSize(previewWidth, previewHeight);
            previewGather.createOutputSurface();
        } else { //使用原生预览时按跟踪识别分辨率设置
            previewGather.setTextureBufferSize(trackingWidth, trackingHeight);
            previewGather.createOutputSurface();
        }

        // The tracking reader is always rebuilt at the requested tracking size with a new frame
        // listener, after its thread is started.
        imageReaderGather.startTrackingThread();
        imageReaderGather.releaseTrackingReader();
        imageReaderGather.createTrackingReader(trackingWidth, trackingHeight, createFrameImageListener());
        imageReaderGather.startPhotoThread();
        // The photo reader is kept only if its size matches the request. Example: an existing
        // 4000x3000 reader with a 4000x3000 request is reused, while a 1920x1080 request releases
        // it and creates a new one.
        ImageReader photoReader = imageReaderGather.getPhotoReader();
        boolean ok = true;
        if (photoReader != null) {
            int width = photoReader.getWidth();
            int height = photoReader.getHeight();
            if (imageReaderWidth == width && imageReaderHeight == height) {
                ok = false;
            } else {
                imageReaderGather.releasePhotoReader();
            }
        }
        if (ok) {
            imageReaderGather.createPhotoReader(imageReaderWidth, imageReaderHeight, createNativeImageListener());
        }
        // Stored only after all outputs are ready, so createSession and the SurfaceProvider see
        // the info only once surfaces exist.
        sessionResolutionInfo = info;
        if (requestListenerRef != null && requestListenerRef.get() != null) {
            LogUtils.log(SESSION_TAG_PREFIX + "调用代理告诉外界session将要开始预览，使用的分辨率宽度：", previewWidth, " 高度：", previewHeight, TAG);
            requestListenerRef.get().sessionRequest_sessionWillStartWithPreviewSize(info);
        }
    }

}
