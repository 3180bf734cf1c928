/*
 * Connects one camera device, its capture session, a GL renderer, the camera control managers, a
 * recorder and several trackers, and passes their events on to one outside callback that is held
 * weakly. Open, close and restart requests are CameraSwitchInfo objects queued in
 * mCameraSwitchProgress, and the head of the queue is the operation in progress. Each device or
 * session callback peeks at that head, sets its numeric state, and then either moves the flow on
 * or removes it. A switch while running goes through session status 5, then session_onClosed,
 * cameraDevice_onClosed, openDevice, cameraDevice_onDeviceOpened and finally session_onConfigured,
 * which removes the head and starts the next queued request. Preview frames come in through the
 * session request callbacks: they trigger renders, and NV21 byte frames go to the tracking thread.
 */
package com.pelrono.dratanix.managers;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.opengl.EGLContext;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;

import albumdata.AlbumPrefs;

import beauty.BeautyAndFilterManager;

import camera.CameraSessionRequest;
import camera.CameraValidator;
import camera.SingleCameraDeviceManager;

import cameraswitch.CameraSwitchInfo;
import cameraswitch.CameraSwitchProgress;

import com.pelrono.dratanix.managers.render.JXCameraRenderer;
import com.pelrono.dratanix.managers.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.tracking.mediaPipe.base.JXMediaPipeManager;
import com.pelrono.dratanix.managers.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace.JXNcnnKcfFaceManager;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.tracking.other.JXTrackGather;
import com.pelrono.dratanix.managers.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;
import com.pelrono.dratanix.managers.tracking.textureFrameRender.JXTextureFrameRender;
import com.pelrono.dratanix.managers.tracking.trackThread.JXTrackingThread;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import config.AppConfigureManager;

import debug.DebugLog;

import exposure.ExposureManager;

import exposuretime.ExposureTimeManager;

import flash.FlashManager;

import focus.FocusManager;

import frame.CaptureResultData;
import frame.ImageFrameData;

import gles.GlEsUtil;

import iso.IsoManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listener.CameraDeviceListener;
import listener.CameraManagerCallBack;
import listener.CameraRenderListener;
import listener.CameraSessionListener;

import app.gl.Logger;

import polling.CameraPollingManager;

import record.RecordPresenter;
import record.RecordTimerManager;

import resolution.FrameRateListener;

import session.CameraSession;

import settings.BeautyConfig;
import settings.BeautyConfigStore;

import stabilization.StabilizationManager;

import util.AlbumPathUtil;

import whitebalance.WhiteBalanceManager;

import zoom.ZoomManager;

/**
 * One instance serves as the listener for several parts at once. It is passed to the device
 * manager through setListener, to the session through sendMessage codes 9 and 10, to the renderer
 * and recorder through their constructors, and it also takes texture-frame byte data for tracking.
 */
public class JXCameraManager implements CameraDeviceListener,
                                       CameraSessionRequest.SessionRequestListener,
                                       CameraRenderListener,
                                       CameraSessionListener,
                                       JXTextureFrameRender.JXTextureFrameRenderListener
{
    /**
     * Used as the log tag for every Logger and DebugLog call in this class.
     */
    private final static String TAG = "JXCameraManager";

    /**
     * Prefix put in front of each Logger message text so this manager's lines can be told apart in
     * the log.
     */
    private static final String LogTag = "(CameraMan) - ";

    /**
     * The Context given to the constructor; it is used again for the album cover path and when the
     * MediaPipe manager is created.
     */
    private final Context appContext;

    // ------ 相机管理类 ------
    private final SingleCameraDeviceManager mSingleDeviceManager;
    /**
     * The same session instance is given to every camera control manager and to the frame-rate
     * manager, so they all act on one capture session.
     */
    private final CameraSession mCameraSession;
    private final CameraValidator mValidCameraManager; // 有效相机信息管理类
    private final CameraPollingManager mCameraPollingManager;
    /**
     * Queue of pending switch requests. New requests are appended with add, the one in progress is
     * read with peek, and finished or failed ones are dropped with removeFirst.
     */
    private final CameraSwitchProgress mCameraSwitchProgress; // 相机打开流程进度管理类
    private final AppConfigureManager mAppConfigureManager;

    // ------ 渲染管线 ------
    private final JXCameraRenderer mCameraRenderer; // 相机渲染工具类

    // ------ 功能管理类 ------
    private final FrameRateListener mResolutionAndFrameManager; // 分辨率、帧率的配置和设置
    private final BeautyAndFilterManager mBeautyAndFilterManager; // 美颜和滤镜功能管理类

    private final ZoomManager mZoom;
    private final FocusManager mFocusManager;
    private final ExposureManager mExposureManager;
    private final IsoManager mIsoManager;
    private final WhiteBalanceManager mWhiteBalanceManager;
    private final ExposureTimeManager mExposureTimeManager;
    private final FlashManager mFlashManager;
    private final StabilizationManager mStabilizationManager;

    private final RecordPresenter mRecordPresenter; // 视频录制器管理类
    private final RecordTimerManager mRecordTimerManager; // 视频录制计时管理类

    // ------ 图像识别类 ------
    private JXNcnnFramework mNcnnFramework;
    private final JXHandleTrackerManager mHandleTrackerManager; // Mp手势识别管理类
    /**
     * Stays null until onBindSharedContext runs, because it needs the renderer's EGLContext;
     * activeOnPause and activeOnResume do nothing until then.
     */
    private JXMediaPipeManager mMediaPipeManager; // MediaPipe管理类
    private final JXObjectTrackingManager mObjectTrackingManager; // 物体识别跟踪管理类
    private final JXBaseFaceTrackManager mFaceManager; // Ncnn人脸识别跟踪管理类
    private final JXNcnnSamplePose mNcnnPoseManager; // Ncnn人体姿态识别跟踪管理类
    private final JXTrackGather mTrackGather; // 识别追踪工具管理类

    // ------ 部分数据和类的引用 ------
    public int mOpenglEsVersion = -1;
    /**
     * Holds the outside callback weakly, so the caller must keep its own strong reference or the
     * events stop once it is collected. It is null until setCameraManagerCallBack is called.
     */
    private WeakReference<CameraManagerCallBack> mWeakReferenceCallBack;

    /**
     * The session is built before the control managers because each of them takes it as an
     * argument. The face and pose managers share one ncnn framework, and the track gatherer is
     * built after the three trackers it groups. initData runs last because it uses the session,
     * the device manager and the renderer.
     */
    public JXCameraManager(final Context context, final JXScreenInfo screenInfo, final Handler bgHandler) {
        appContext = context;
        // Stays at -1 only if this line is never reached; the value is read later through
        // getOpenglEsVersion.
        mOpenglEsVersion = GlEsUtil.getGlEsVersion(context);

        mCameraSwitchProgress = new CameraSwitchProgress();

        mSingleDeviceManager = new SingleCameraDeviceManager(context);
        mRecordPresenter = new RecordPresenter(context, bgHandler, this);
        mRecordTimerManager = new RecordTimerManager();
        mCameraSession = new CameraSession(context, screenInfo, bgHandler);
        // The renderer gets this manager twice, once for each of its listener roles.
        mCameraRenderer = new JXCameraRenderer(this, this);

        mResolutionAndFrameManager = new FrameRateListener(context);
        mZoom = new ZoomManager(mCameraSession);
        mFocusManager = new FocusManager(mCameraSession);
        mExposureManager = new ExposureManager(mCameraSession);
        mIsoManager = new IsoManager(mCameraSession);
        mWhiteBalanceManager = new WhiteBalanceManager(mCameraSession);
        mExposureTimeManager = new ExposureTimeManager(mCameraSession);
        mFlashManager = new FlashManager(mCameraSession);
        mStabilizationManager = new StabilizationManager(mCameraSession);
        mBeautyAndFilterManager = new BeautyAndFilterManager();

        // The hand tracker is sized from the screen's real pixel width, height and density, not
        // from the preview size.
        mHandleTrackerManager = new JXHandleTrackerManager(screenInfo.screen_RealWidth,
                                                           screenInfo.screen_RealHeight,
                                                           screenInfo.screen_Density);

        mObjectTrackingManager = new JXObjectTrackingManager(context, screenInfo);

        // One ncnn framework object is shared by the face and pose managers below.
        mNcnnFramework = new JXNcnnFramework(context);

        mFaceManager = new JXNcnnKcfFaceManager(context, mNcnnFramework, screenInfo);
        mFaceManager.setRecognizerFaceSimilarityValue(0.6f);
        mFaceManager.setIsAllowRecognizerFace(true);

        mNcnnPoseManager = new JXNcnnSamplePose(context, mNcnnFramework, screenInfo);
        // Groups the face, pose and object trackers; frame callbacks later ask it whether tracking
        // is active and which thread should receive frames.
        mTrackGather = new JXTrackGather(mFaceManager, mNcnnPoseManager, mObjectTrackingManager);

        mAppConfigureManager = AppConfigureManager.getInstance();
        mValidCameraManager = new CameraValidator(context);
        mCameraPollingManager = new CameraPollingManager();

        // Must come after every final field is assigned, because it registers listeners and sets
        // up the renderer.
        initData();
    }

    /**
     * Starts a close or a restart of the running pipeline for userSwitchInfo. The info is queued
     * first, so the callbacks that follow find it with peek. A running session is told to close
     * (status 6) or restart (status 5). If the session is not running but the device is open, the
     * device is closed directly, which skips the session step. If neither is true, the info stays
     * queued without being marked as processing.
     */
    private void closeCamera(final CameraSwitchInfo userSwitchInfo, boolean closeFlow) {
        Logger.info(TAG, LogTag + "相机开始关闭摄像头流程");
        // This is only reached when the queue is empty, so the info becomes the head that later
        // callbacks act on.
        mCameraSwitchProgress.add(userSwitchInfo);
        // When the session is running, it is torn down first; the device is closed later from
        // session_onClosed.
        if (mCameraSession.isRunning()) {
            userSwitchInfo.markProcessing();
            if (closeFlow) {
                mCameraSession.setStatus(6); // 关闭session
            }else {
                mCameraSession.setStatus(5); // 重启session
            }
        } else {
            // With no session running, cameraDevice_onClosed is the next callback that handles
            // this info.
            if (mSingleDeviceManager.isDeviceOpened()) {
                userSwitchInfo.markProcessing();
                mSingleDeviceManager.closeDevice();
            }
        }
    }

    /**
     * Flash sequence for a picture. After 1500 ms the flash is closed and a capture frame is
     * requested if the callback is still alive. A one-shot timer task then reopens the flash 100
     * ms later.
     */
    private void delay_takePicture_hasFlash() {
        // The Timer runs the reopen task on its own thread, separate from the Handler below.
        Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mFlashManager.openFlash();
            }
        };
        // The no-argument Handler is bound to the calling thread's Looper, so this must be called
        // on a thread that has one.
        Handler flashHandler = new Handler();
        flashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlashManager.closeFlash();
                if (timer != null && timerTask != null) {
                    // Schedules openFlash 100 ms after the flash was closed.
                    timer.schedule(timerTask, 100);
                }
                // The frame is requested only while a callback is alive, like the other capture
                // paths in takePicture_gl.
                if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                    mCameraRenderer.getCaptureFrame();
                }
            }
        }, 1500);
    }

    /**
     * Wires the parts together once, from the constructor.
     */
    private void initData() {
        if (mCameraSession == null) {return;}
        // Message codes 9 and 10 pass this manager to the session as the message object.
        mCameraSession.sendMessage(9,null, this);
        mCameraSession.sendMessage(10,null, this);
        // Device open, close and error events come back through the cameraDevice_ callbacks of
        // this class.
        mSingleDeviceManager.setListener(this);
        mResolutionAndFrameManager.setSession(mCameraSession);
        mBeautyAndFilterManager.setRenderer(mCameraRenderer);
        mCameraRenderer.initRenderer();
    }

    /**
     * Decides what to do with a new request. When a request is already in flight, the new one is
     * either dropped (its ignoreWhenClosing or ignoreWhenOpening flag matches the current flow) or
     * appended. With an empty queue, an open request is dropped if running with ignoreWhenRunning,
     * switches through closeCamera(false) if running, or opens the device directly. A close
     * request is dropped unless running. A restart request needs a running session.
     */
    private void switchCameraWithInfo(CameraSwitchInfo newUserSwitchInfo) {
        Logger.info(TAG, LogTag + "内部将要对相机进行 \"开启\" 或 \"关闭\" 操作");

        final boolean isCameraRunning;

        // Both states are read once at entry, so every branch below decides on the same snapshot.
        final boolean isSessionIsRunning = mCameraSession.isRunning();
        final boolean isDeviceOpened = mSingleDeviceManager.isDeviceOpened();

        // Running means both the session and the device are up. An open device with no running
        // session counts as not running, and an open request then goes straight to openDevice
        // without closing first.
        if (isSessionIsRunning && isDeviceOpened) {isCameraRunning = true;}
        else {isCameraRunning = false;}

        // A non-null head means another operation has not finished yet.
        CameraSwitchInfo currentCameraSwitchInfo = mCameraSwitchProgress.peek();

        if (currentCameraSwitchInfo != null) {

            // A restart in flight is never matched by these two checks, so any request made during
            // a restart is queued.
            if (currentCameraSwitchInfo.isCloseFlow() && newUserSwitchInfo.ignoreWhenClosing) {
                Logger.info(TAG, LogTag + "当前相机流程是关闭流程，新的相机操作流程信息对象配置的值是可忽略，所以不进行后续操作");
                return;
            }

            if (currentCameraSwitchInfo.isOpenFlow() && newUserSwitchInfo.ignoreWhenOpening) {
                Logger.info(TAG, LogTag + "当前相机流程是开启新摄像头流程，新的相机操作流程信息对象配置的值是可忽略，所以不进行后续操作");
                return;
            }

            Logger.info(TAG, LogTag + "相机原本正在启动或者关闭中，相机操作流程信息对象添加到队列中，等待后续执行");
            // Queued requests are started later from cameraDevice_onClosed or
            // session_onConfigured. Those remove the next info and pass it back into this method.
            mCameraSwitchProgress.add(newUserSwitchInfo);
        } else {
            // Open, close and restart are checked in that order; an info matching none of them
            // does nothing.
            if (newUserSwitchInfo.isOpenFlow()) { // 开启相机流程
                if (isCameraRunning) {
                    // For example, a repeated open request for a preview that is already running,
                    // with this flag set, is dropped without being queued.
                    if (newUserSwitchInfo.ignoreWhenRunning) {
                        Logger.info(TAG, LogTag + "相机正在运行中，相机操作流程信息对象配置的值是可忽略，所以不进行后续操作");
                        return;
                    }

                    // Switching cameras while running goes through status 5. session_onClosed
                    // closes the device, then cameraDevice_onClosed opens the new device for
                    // this info, which stays at the head of the queue.
                    closeCamera(newUserSwitchInfo,false);
                }else {
                    // The info is queued before openDevice, so cameraDevice_willOpenDevice and
                    // cameraDevice_onDeviceOpened find it at the head.
                    mCameraSwitchProgress.add(newUserSwitchInfo);
                    Logger.info(TAG, LogTag + "相机开始开启摄像头流程");
                    // Marked as processing before the device manager is asked to open.
                    newUserSwitchInfo.markProcessing();
                    mSingleDeviceManager.openDevice(newUserSwitchInfo);
                }
            } else if (newUserSwitchInfo.isCloseFlow()) { // 关闭相机流程
                // Closing an already stopped camera is dropped and nothing is queued.
                if (isCameraRunning == false) {
                    Logger.info(TAG, LogTag + "相机没有运行中，相机操作流程信息对象也是关闭流程，所以不进行后续操作");
                    return;
                }

                closeCamera(newUserSwitchInfo, true);
            }else if (newUserSwitchInfo.isRestartFlow()) { // 重新启动相机流程
                // Only the session state is checked; the device is kept open while status 5
                // rebuilds the session.
                if (isSessionIsRunning) {
                    mCameraSwitchProgress.add(newUserSwitchInfo);
                    newUserSwitchInfo.markProcessing();
                    mCameraSession.setStatus(5); // 重启session
                }else {
                    // The restart request is dropped here and not queued.
                    Logger.warn(TAG, LogTag + "相机session没有运行中，但相机操作流程信息对象是想要重启session, 这里异常");
                }
            }
        }

    }

    // -----------------------------------------------------------------------------------------
    //                                   公共接口
    // -----------------------------------------------------------------------------------------
    public void activeOnPause() {
        // Pause and resume are forwarded only after the MediaPipe manager exists.
        if (mMediaPipeManager != null) {
            mMediaPipeManager.activeOnPause();
        }
    }

    /**
     * Mirrors activeOnPause and is also skipped while the MediaPipe manager is null.
     */
    public void activeOnResume() {
        if (mMediaPipeManager != null) {
            mMediaPipeManager.activeOnResume();
        }
    }

    /**
     * Picks the path for the album button in order: the stored cover path if it is non-empty, then
     * the first item of album 0, then an empty string. For example, no cover and three album items
     * give the first item's path.
     */
    public String album_getAlbumBtnPath() {
        String albumCoverPath = AlbumPathUtil.getAlbumCoverPath(appContext);
        // A null or empty cover path falls through to the album list.
        if (albumCoverPath != null && !albumCoverPath.isEmpty()) {
            return albumCoverPath;
        }
        // The current value of the album 0 list can be null, and that is handled the same way as
        // an empty list.
        List<AlbumItemThumbnailModel> value = AlbumPrefs.getInstance().getAlbumItems(0).getValue();
        if (value != null && value.size() > 0) {
            return value.get(0).getPath();
        }
        // An empty string, not null, means no image is available.
        return "";
    }

    public int cameraFacing_getCurrentCameraFacing() {
        return mSingleDeviceManager.getCurrentFacing();
    }

    public boolean cameraFacing_isBackFacing() {
        return mSingleDeviceManager.isBackFacing();
    }

    public boolean cameraFacing_isFrontFacing() {
        return mSingleDeviceManager.isFrontFacing();
    }

    public AppConfigureManager getAppConfigureManager() {
        return mAppConfigureManager;
    }

    public BeautyAndFilterManager getBeautyAndFilterManager() {
        return mBeautyAndFilterManager;
    }

    public CameraPollingManager getCameraPollingManager() {
        return mCameraPollingManager;
    }

    public CameraSession getCameraSession() {
        return mCameraSession;
    }

    public Context getContext() {
        return appContext;
    }

    public ExposureManager getExposureManager() {
        return mExposureManager;
    }

    public ExposureTimeManager getExposureTimeManager() {
        return mExposureTimeManager;
    }

    public JXBaseFaceTrackManager getFaceTrackManager() {
        return mFaceManager;
    }

    public FlashManager getFlashManager() {
        return mFlashManager;
    }

    public FocusManager getFocusManager() {
        return mFocusManager;
    }

    public JXHandleTrackerManager getHandleTrackerManager() {
        return mHandleTrackerManager;
    }

    public IsoManager getIsoManager() {
        return mIsoManager;
    }

    /**
     * Returns null until onBindSharedContext has run once.
     */
    public JXMediaPipeManager getMediaPipeManager() {
        return mMediaPipeManager;
    }

    public JXNcnnSamplePose getNcnnSamplePoseManager() {
        return mNcnnPoseManager;
    }

    public JXObjectTrackingManager getObjectTrackingManager() {
        return mObjectTrackingManager;
    }

    /**
     * Returns whatever GlEsUtil reported when this manager was constructed.
     */
    public int getOpenglEsVersion() {
        return mOpenglEsVersion;
    }

    public RecordPresenter getRecordPresenter() {
        return mRecordPresenter;
    }

    public RecordTimerManager getRecordTimerManager() {
        return mRecordTimerManager;
    }

    public FrameRateListener getResolutionAndFrameManager() {
        return mResolutionAndFrameManager;
    }

    public SingleCameraDeviceManager getSingleDeviceManager() {
        return mSingleDeviceManager;
    }

    public StabilizationManager getStabilizationManager() {
        return mStabilizationManager;
    }

    public JXTrackGather getTrackGather() {
        return mTrackGather;
    }

    public CameraValidator getValidCameraManager() {
        return mValidCameraManager;
    }

    public WhiteBalanceManager getWhiteBalanceManager() {
        return mWhiteBalanceManager;
    }

    public ZoomManager getZoomManager() {
        return mZoom;
    }

    /**
     * Can be called more than once. The recorder is rebound to each context, but the MediaPipe
     * manager is created only on the first call and keeps that first context.
     */
    public void onBindSharedContext(EGLContext context) {
        Logger.info(TAG, LogTag + "视频录制器绑定EGLContext对象");
        // The recorder shares the renderer's EGLContext so it can read the rendered textures.
        mRecordPresenter.bindSharedContext(context);
        // This null check makes MediaPipe creation a one-time step.
        if (mMediaPipeManager == null) {
            Logger.info(TAG, LogTag + "MediaPipeManager现在创建对象，并绑定EGLContext对象");
            mMediaPipeManager = new JXMediaPipeManager(appContext, context, mHandleTrackerManager);
        }
    }

    /**
     * Only the renderer holds surface resources here; camera and session state are left unchanged.
     */
    public void onSurfaceDestroyed() {
        mCameraRenderer.onSurfaceDestroyed();
    }

    /**
     * Passes a new preview geometry to the renderer; the result arrives later through the
     * cameraRender_ size callbacks.
     */
    public void previewSizeChange(@NonNull SurfaceTexture previewTexture,
                                  int viewWidth,
                                  int viewHeight,
                                  int previewWidth,
                                  int previewHeight,
                                  boolean isFrontCamera)
    {
        Logger.info(TAG, LogTag + "收到分辨率改变消息");
        // The reset is queued on the renderer's handler rather than done on the caller's thread.
        mCameraRenderer.resetPreviewSizeInHandler(previewTexture,
                                                  viewWidth,
                                                  viewHeight,
                                                  previewWidth,
                                                  previewHeight,
                                                  isFrontCamera);
    }

    /**
     * Public entry point; all the queueing rules are in switchCameraWithInfo.
     */
    public void switchCamera(CameraSwitchInfo newCameraSwitchInfo) {
        Logger.info(TAG, LogTag + "外部将要对相机进行 \"开启\" 或 \"关闭\" 操作");
        switchCameraWithInfo(newCameraSwitchInfo);
    }

    /**
     * Takes a picture from the rendered GL frame. With the flash enabled and beauty type 2, the
     * flash is opened, focus may be triggered, and the capture is delayed through
     * delay_takePicture_hasFlash. Every other case requests the frame at once. A capture is only
     * requested while a callback is alive.
     */
    public void takePicture_gl() {
        final BeautyConfig beautyConfig = BeautyConfigStore.getInstance().getConfig();
        final FlashManager flashManager = mFlashManager;
        final FocusManager focusManager = mFocusManager;

        // With the flash disabled, the code skips to the immediate capture at the end.
        if (flashManager.isFlashEnabled()) {

            // Only beauty config type 2 uses the timed flash sequence; other types with the flash
            // enabled capture immediately.
            if (beautyConfig.type == 2) {
                flashManager.openFlash();

                if (mCameraSession != null) {
                    CaptureResultData lastCaptureResult = mCameraSession.getLastCaptureResult();
                    // Focus is triggered when there is no previous result or when its focusState
                    // is anything other than 0 or 1. For example, focusState 2 triggers focus,
                    // while 0 or 1 skips it.
                    boolean isNeedTriggerFocus = lastCaptureResult == null ||
                            (!(lastCaptureResult.focusState == 1) &&
                                    !(lastCaptureResult.focusState == 0));

                    if (isNeedTriggerFocus) {focusManager.triggerFocus();}
                }
                // Runs after openFlash, so the flash is on during the 1500 ms wait.
                delay_takePicture_hasFlash();
            } else {
                // With no live callback there is nothing to deliver the frame to, so the method
                // returns without capturing.
                if (mWeakReferenceCallBack == null || mWeakReferenceCallBack.get() == null) {
                    return;
                }

                mCameraRenderer.getCaptureFrame();
            }
            return;
        }

        // Same guard as above for the capture path without flash.
        if (mWeakReferenceCallBack == null || mWeakReferenceCallBack.get() == null) {
            return;
        }
        mCameraRenderer.getCaptureFrame();
    }

    /**
     * Replaces any earlier callback; only the newest one receives events.
     */
    public void setCameraManagerCallBack(CameraManagerCallBack callBack) {
        mWeakReferenceCallBack = new WeakReference<>(callBack);
    }

    // -----------------------------------------------------------------------------------------
    //                                   CameraDevice -- 监听器
    // -----------------------------------------------------------------------------------------
    @Override
    public void cameraDevice_onDeviceOpened(CameraDevice cameraDevice) {
        // Applies a newly opened device. The head info moves to state 2, the frame-rate manager
        // and session get the device, every control manager reads the new characteristics, the
        // trackers get the facing, and the callback is notified. Status 3 is set last, after all
        // of these have seen the new device. If the queue is empty, none of this happens and the
        // session never receives the device.
        DebugLog.log(TAG, " 摄像头设备已经开启", TAG);
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {return;}

        // Head states set by these callbacks: 1 before opening, 2 opened, 3 before device close, 4
        // device closed, 5 before session create, 6 configured, 7 before session close, 8 session
        // closed.
        currentSwitchInfo.state = 2;

        final CameraCharacteristics current_Characteristics = mSingleDeviceManager.getCharacteristics();
        final boolean isFrontCamera = mSingleDeviceManager.isFrontFacing();

        // The frame-rate manager is given the device and characteristics before the session, since
        // the session asks it for the resolution through sessionRequest_getResolutionSize.
        mResolutionAndFrameManager.onDeviceOpened(cameraDevice);
        mResolutionAndFrameManager.initCharacteristics(current_Characteristics);
        // Message code 1 hands the opened device to the session.
        if (mCameraSession != null) {
            mCameraSession.sendMessage(1,null, cameraDevice); // 传入已打开的CameraDevice
        }
        mFocusManager.updateCharacteristics(current_Characteristics);
        mExposureManager.updateCharacteristics(current_Characteristics);
        mIsoManager.updateCharacteristics(current_Characteristics);
        mExposureTimeManager.updateCharacteristics(current_Characteristics);
        mWhiteBalanceManager.updateCharacteristics(current_Characteristics);
        mFlashManager.updateCharacteristics(current_Characteristics);
        mStabilizationManager.updateCharacteristics(current_Characteristics);
        mZoom.updateCharacteristics(current_Characteristics);
        mHandleTrackerManager.updateCameraOrientation(isFrontCamera);
        mObjectTrackingManager.updateCameraOrientation(isFrontCamera);
        mFaceManager.updateCameraOrientation(isFrontCamera);
        mNcnnPoseManager.updateCameraOrientation(isFrontCamera);

        // The callback gets the same head info, still in the queue.
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onDeviceOpened(cameraDevice, current_Characteristics, isFrontCamera, currentSwitchInfo);
        }

        // Comes after all manager updates and the callback.
        if (mCameraSession != null) {
            mCameraSession.setStatus(3); // 设备已打开
        }
    }

    @Override
    public void cameraDevice_onClosed(CameraDevice cameraDevice) {
        // Second half of a switch or close. The session status is set to 2 whatever the queue
        // holds. An open-flow head reopens the device with the same info, which then stays queued
        // until session_onConfigured. A close-flow head is removed and the next queued open
        // request is started. A restart-flow head matches neither branch and is left as is.
        Logger.info(TAG, LogTag + "摄像头设备已经关闭");
        // Set before the queue check, so the session learns of the close even when no request is
        // pending.
        if (mCameraSession != null) {
            mCameraSession.setStatus(2); // 设备已关闭
        }

        // An empty queue here means the close was not started through this class's flow.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {
            Logger.warn(TAG, LogTag + "cameraDevice_onClosed - 获取相机操作流程信息对象失败！！");
            return;
        }

        currentSwitchInfo.state = 4;

        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraClosed(cameraDevice, currentSwitchInfo);
        }

        // This is the second half of a camera switch. The info stays at the head and the device
        // is opened for it.
        if (currentSwitchInfo.isOpenFlow()) {
            // The info still sits at the head, so the device callbacks that follow keep updating
            // it.
            Logger.info(TAG, LogTag + "摄像头设备已经关闭，但相机信息流程对象是想要打开新的摄像头");
            currentSwitchInfo.markProcessing();
            mSingleDeviceManager.openDevice(currentSwitchInfo);

        } else if (currentSwitchInfo.isCloseFlow()) {
            // Read before removeFirst. For example, with queue [close A, open B] this is true; A
            // and then B are removed, and B goes back through switchCameraWithInfo with an empty
            // queue and a stopped camera, so it is added again and the device opens.
            final boolean isMoreThanOneInInfo = mCameraSwitchProgress.hasMoreThanOne();

            Logger.info(TAG, LogTag + "摄像头设备已经关闭，相机信息流程对象也是想要关闭摄像头，"
                    + "所以删除这个相机信息流程对象。 - 是否还有其他的相机信息流程对象："
                    + isMoreThanOneInInfo);

            // The info is reset before leaving the queue.
            currentSwitchInfo.reset();
            mCameraSwitchProgress.removeFirst();

            // With only the close request queued, the flow ends here with the camera stopped.
            if (isMoreThanOneInInfo) {
                CameraSwitchInfo nextSwitchInfo = mCameraSwitchProgress.peek();
                if (nextSwitchInfo == null) {
                    return;
                }

                // The next info is taken off the queue before being passed on;
                // switchCameraWithInfo adds it again if it proceeds.
                mCameraSwitchProgress.removeFirst();

                // Only an open request is started after a close; a second close is dropped after
                // the log line.
                if (nextSwitchInfo.isOpenFlow()) {
                    switchCameraWithInfo(nextSwitchInfo);
                }else if (nextSwitchInfo.isCloseFlow()) {
                    // Dropped: two closes in a row have nothing left to close.
                    Logger.info(TAG, LogTag + "摄像头已关闭，但下一个相机操作流程信息对象也是想关闭，这里有问题，不做后续操作");
                }
            }
        }
    }

    @Override
    public void cameraDevice_onDisconnected(CameraDevice cameraDevice) {
        // Sets status 2 and then status 7 in that order. The switch queue is not touched here.
        Logger.warn(TAG, LogTag + "摄像头设备已经断开");
        // Each setStatus call has its own null guard, and both always run in this order.
        if (mCameraSession != null) {
            mCameraSession.setStatus(2); // 设备已关闭
        }
        // The disconnect status comes after the closed status.
        if (mCameraSession != null) {
            mCameraSession.setStatus(7); // 设备断开或出错
        }
    }

    @Override
    public void cameraDevice_onError(String error) {
        // Handles an open failure the same way as a disconnect; the error text is not passed on.
        Logger.warn(TAG, LogTag + "摄像头设备打开失败");
        if (mCameraSession != null) {
            mCameraSession.setStatus(2); // 设备已关闭
        }
        if (mCameraSession != null) {
            mCameraSession.setStatus(7); // 设备断开或出错
        }
    }

    @Override
    public void cameraDevice_willClosedDevice(String cameraId) {
        // Only records state 3 on the head; there is no callback and no queue change.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {return;}

        // State 3: the device is about to close.
        currentSwitchInfo.state = 3;
    }

    @Override
    public void cameraDevice_willOpenDevice(String cameraId) {
        // Records state 1 and tells the callback which camera id is about to open.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {
            return;
        }
        // State 1: the device is about to open.
        currentSwitchInfo.state = 1;

        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onDeviceWillOpen(cameraId, currentSwitchInfo);
        }
    }

    // -----------------------------------------------------------------------------------------
    //                                   CameraSession -- 监听器
    // -----------------------------------------------------------------------------------------
    @Override
    public void session_onClosed() {
        // Called once the session is torn down. For an open or close request, the device is closed
        // next, which leads to cameraDevice_onClosed. For a restart, status 3 is set again so a
        // new session is built on the device that is still open. The head info stays queued until
        // the session is configured again.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) { return; }

        // State 8: the session is closed.
        currentSwitchInfo.state = 8;

        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onSessionClosed(currentSwitchInfo);
        }

        // The device is closed only if it is still open.
        if (currentSwitchInfo.isOpenFlow() || currentSwitchInfo.isCloseFlow()) {
            if (mSingleDeviceManager.isDeviceOpened()) {
                mSingleDeviceManager.closeDevice();
            }
        }else if (currentSwitchInfo.isRestartFlow()) {
            // A restart keeps the device and only sets up the session again.
            mCameraSession.setStatus(3); // 设备已打开
        }
    }

    @Override
    public void session_onConfigureFailed() {
        // Drops the failed request and tells the callback which one failed. Other queued requests
        // are not started here.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {return;}

        // The callback receives the info after it has been reset and removed.
        currentSwitchInfo.reset();
        mCameraSwitchProgress.removeFirst();

        // The callback runs after the info has left the queue.
        if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onConfigureFailed(currentSwitchInfo);
        }
    }

    @Override
    public void session_onConfigured(boolean isHighSpeedCaptureMode) {
        // Read before removing the head, so it counts the finished request plus any waiting one.
        final boolean isMoreThanOneInInfo = mCameraSwitchProgress.hasMoreThanOne();

        // An empty queue means this configuration was not started through the switch queue, so
        // nothing is reported.
        final CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) {
            return;
        }

        // State 6 is set just before reset(); the callback sees the info after reset.
        currentSwitchInfo.state = 6;
        currentSwitchInfo.reset();
        // The finished request leaves the queue here.
        mCameraSwitchProgress.removeFirst();

        // For example, with queue [open A, close B], A is reported as configured and B is removed,
        // then passed to switchCameraWithInfo. The queue is empty and the camera is running, so B
        // closes through closeCamera.
        if (isMoreThanOneInInfo) {
            CameraSwitchInfo nextSwitchInfo = mCameraSwitchProgress.peek();
            if (nextSwitchInfo == null) {
                Logger.warn(TAG, LogTag + "session创建成功，但isMoreThanOneInInfoArray是true,但获取第二个相机操作流程信息对象是空的 - 异常");
                return;
            }

            // The next request is taken off before it is started, so the re-entrant call sees an
            // empty head.
            mCameraSwitchProgress.removeFirst();

            // The callback hears about the finished request before the next one starts.
            if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                mWeakReferenceCallBack.get().onSessionConfigured(isHighSpeedCaptureMode, currentSwitchInfo);
            }

            // Re-enters the decision logic, which may queue the next request again or start it at
            // once.
            switchCameraWithInfo(nextSwitchInfo);

        } else {
            // With no waiting request, only the callback is notified.
            if (mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                mWeakReferenceCallBack.get().onSessionConfigured(isHighSpeedCaptureMode, currentSwitchInfo);
            }
        }
    }

    /**
     * Discard events are ignored.
     */
    @Override
    public void session_onDiscard() { }

    @Override
    public void session_willClose() {
        // Records state 7 on the head before the session closes.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) { return; }

        currentSwitchInfo.state = 7;
    }

    @Override
    public void session_willCreate(boolean isHighSpeedCaptureMode) {
        // Records state 5 on the head; the high-speed flag is not used here.
        CameraSwitchInfo currentSwitchInfo = mCameraSwitchProgress.peek();
        if (currentSwitchInfo == null) { return; }

        currentSwitchInfo.state = 5;
    }

    // -----------------------------------------------------------------------------------------
    //                                   CameraSessionRequest -- 监听器
    // -----------------------------------------------------------------------------------------
    @Override
    public void sessionRequest_createdNewPreviewOutputTexture(@NonNull SurfaceTexture previewOutputTexture) {
        // The renderer draws camera frames from this texture, so it must be bound before frames
        // arrive.
        Logger.info(TAG, LogTag + "让渲染管理类绑定PreviewOutputTexture");
        mCameraRenderer.bindInputSurfaceTexture(previewOutputTexture);
    }

    @Override
    public void sessionRequest_onFrameAvailable(SurfaceTexture texture) {
        // Each new preview frame asks the renderer to draw once.
        mCameraRenderer.requestRender();
    }

    @Override
    public void sessionRequest_onFrameImageByte_n21(ImageFrameData imageFrameData) {
        // frameData is replaced with the result of copyFrameData only while face or pose tracking
        // is active. Otherwise the tracking thread gets the array as it was delivered.
        if (mTrackGather.track_isFaceOrPoseHadTracking()) {
            /*人脸或人体姿态正在跟踪时复制帧数据*/
            imageFrameData.frameData = imageFrameData.copyFrameData();
        }

        // With no tracking thread, the frame is dropped.
        JXTrackingThread thread = mTrackGather.getTrackingThread();
        if (thread != null) {
            thread.sm_imageReader_n21(imageFrameData);
        }
    }

    /**
     * I420 byte frames are ignored; only NV21 and texture-frame RGBA data reach tracking.
     */
    @Override
    public void sessionRequest_onFrameImageByte_i420(byte[] frameData, int width, int height) {
    }

    /**
     * Byte frames in this RGBA form are ignored too.
     */
    @Override
    public void sessionRequest_onFrameImageByte_rgba(byte[] frameData, int width, int height) {
    }

    /**
     * Forwards every repeating-request result; takePicture_gl reads its focus state from the
     * session's own last result, not from here.
     */
    @Override
    public void sessionRequest_repeatingRequest_onCaptureCompleted(@NonNull CameraCaptureSession session,
                                                                   CaptureResultData captureResultData)
    {
        // Unlike the size callbacks, this only checks get(), so it expects
        // setCameraManagerCallBack to have been called first.
        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onRepeatingCaptureCompleted(captureResultData);
        }
    }

    /**
     * Failed repeating captures are not reported.
     */
    @Override
    public void sessionRequest_repeatingRequest_onCaptureFailed(@NonNull CameraCaptureSession session,
                                                                @NonNull CaptureRequest request,
                                                                @NonNull CaptureFailure failure)
    { }

    /**
     * The size comes from the frame-rate manager, whose characteristics are set in
     * cameraDevice_onDeviceOpened.
     */
    @Override
    public Size sessionRequest_getResolutionSize() {
        return mResolutionAndFrameManager.getResolutionSize();
    }

    /**
     * Raw capture bytes are passed to the callback unchanged, with their width and height.
     */
    @Override
    public void sessionRequest_onCaptureDataBack(byte[] data, int width, int height) {
        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCaptureDataBack(data, width, height);
        }
    }

    /**
     * The callback gets the preview request builder before the request is sent.
     */
    @Override
    public void sessionRequest_willSendPreviewRequestWhenSessionOnConfigured(CaptureRequest.Builder builder) {
        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onPreviewRequestBuilder(builder);
        }
    }

    /**
     * The Size is split into width and height for the callback.
     */
    @Override
    public void sessionRequest_sessionWillStartWithPreviewSize(Size size) {
        final int w = size.getWidth();
        final int h = size.getHeight();

        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onSessionStartWithPreviewSize(w, h);
        }
    }

    // -----------------------------------------------------------------------------------------
    //                                   CameraRender --  监听器
    // -----------------------------------------------------------------------------------------
    @Override
    public void cameraRender_resetPreviewSizeComplete(int recordHeight,
                                                      int recordWidth,
                                                      int previewWidth,
                                                      int previewHeight,
                                                      boolean isFrontCameraWhileSingleCameraType)
    {
        // Argument order is kept as given: recordHeight comes before recordWidth.
        if (mWeakReferenceCallBack == null || mWeakReferenceCallBack.get() == null) {
            return;
        }

        mWeakReferenceCallBack.get().onResetPreviewSizeComplete(recordHeight, recordWidth, previewWidth, previewHeight, isFrontCameraWhileSingleCameraType);
    }

    @Override
    public void cameraRender_willResetPreviewSize(JXRenderWillResetParam willResetParam) {
        // Forwarded only when a live callback exists; otherwise the notice is lost.
        if (mWeakReferenceCallBack == null || mWeakReferenceCallBack.get() == null) {
            return;
        }

        mWeakReferenceCallBack.get().onWillResetPreviewSize(willResetParam);
    }

    @Override
    public void cameraRender_onTextureFrameAvailable(int textureId, int textureWidth, int textureHeight, long timestampNS) {
        // Called for every rendered frame; the callback gets the texture id, size and timestamp in
        // nanoseconds.
        if (mWeakReferenceCallBack == null) return;

        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onTextureFrameAvailable(textureId, textureWidth, textureHeight, timestampNS);
        }
    }

    /**
     * Forwards the texture the recorder should draw, with its size and timestamp.
     */
    @Override
    public void cameraRender_onRecordFrameAvailable(int drawTextureId, int textureWidth, int textureHeight, long timestampNS) {
        if (mWeakReferenceCallBack == null) return;

        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onRecordFrameAvailable(drawTextureId, textureWidth, textureHeight, timestampNS);
        }
    }

    /**
     * Rendered frame buffers are not used here.
     */
    @Override
    public void cameraRender_onFrameAvailable(ByteBuffer buffer, int textureWidth, int textureHeight) {

    }

    /**
     * Delivers the frame requested by getCaptureFrame to the callback.
     */
    @Override
    public void cameraRender_onCapture(ByteBuffer buffer, int textureWidth, int textureHeight) {
        if (mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCapture(buffer, textureWidth, textureHeight);
        }
    }

    // ------------------------------------ 识别追踪，数据返回 ------------------------------------
    @Override
    public void textureFrameRender_onFrameBytesAvailable(JXIRCaptureData frameData) {
        // RGBA data from the texture frame render goes to the same tracking thread as NV21 frames,
        // and is dropped when there is no thread.
        JXTrackingThread thread = mTrackGather.getTrackingThread();
        if (thread != null) {
            thread.sm_imageReader_rgba(frameData);
        }
    }

}
