/*
 * Coordinates a camera2 preview pipeline: it builds the session, device, renderer, recorder,
 * manual-parameter and tracking managers, registers itself as their listener, and forwards their
 * events to a single weakly held CameraEventListener. Requests to open, close or reset the camera
 * or the session go through switchCameraWithInfo, which queues them in mCameraSwitchProgress. The
 * head of that queue is the flow in progress; device and session callbacks advance it, remove it
 * when it completes and dispatch the next queued entry. Pictures are taken either through the
 * OpenGL renderer or through the session, optionally after a timed flash sequence. Frames arriving
 * as YUV or RGBA are handed to the tracking thread held by JXTrackGather.
 */
package com.pelrono.dratanix.managers.cameraAbout;

import app.gl.Logger;
import app.util.LogUtil;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.opengl.EGLContext;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.render.JXCameraRenderer;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderResetPreviewSizeParam;
import com.pelrono.dratanix.managers.cameraAbout.render.other.JXRenderWillResetParam;
import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.base.JXMediaPipeManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace.JXNcnnKcfFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackGather;
import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData.JXIRCaptureData;
import com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXTextureFrameRender;
import com.pelrono.dratanix.managers.cameraAbout.tracking.trackThread.JXTrackingThread;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchProgress;
import com.pelrono.dratanix.model.cameraAbout.picture.JXCameraPictureConfigure;
import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.recordtimer.RecordTimer;
import app.recordtimer.VideoRecorder;
import app.camera.callback.CameraEventListener;
import app.camera.callback.CameraRenderListener;
import app.camera.callback.SessionRequestListener;
import app.camera.callback.SessionListener;
import app.camera.beauty.BeautyFilterController;
import app.camera.exposure.ExposureCompensationManager;
import app.camera.fps.CameraFpsManager;
import app.config4.AppConfigManager;
import app.device.QueryPoller;
import app.gl.GlUtils;
import app.util.FileSaver;
import album.camera.AlbumManager2;
import antishake.AntiShakeManager;
import camera.capture.CameraStateFlags;
import camera.capture.CaptureResultState;
import camera.capture.SessionResolutionInfo;
import camera.capture.YuvFrame;
import camera.exposure.ExposureManager;
import camera2.CameraSessionManager;
import camera3.CameraHelper;
import focus.FocusManager;
import iso.IsoManager;
import torch.TorchController;
import whitebalance.WhiteBalanceManager;
import camera.filter.CameraFilter;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements five listener interfaces, so the session, the device helper, the renderer and the
 * texture frame renderer all call back into this one object. Its switch callbacks share the queue
 * in mCameraSwitchProgress.
 */
public class JXCameraManager implements SessionRequestListener, CameraHelper.CameraStateListener, CameraRenderListener, SessionListener, JXTextureFrameRender.JXTextureFrameRenderListener {
    /**
     * Prefix added to every log message from this class, after the class-name tag.
     */
    private final static String LogTag = "(CameraMan) - ";
    private static final String TAG = JXCameraManager.class.getSimpleName();
    private final Context appContext;
    /**
     * Starts at -1 and is replaced in the constructor by the value GlUtils reports for the device.
     */
    public int mOpenglEsVersion = -1;
    /**
     * Updated only through orientation_refreshOrientation; no code shown here reads it.
     */
    public int mCurrentOrientation = 4;

    /**
     * Queue of pending camera flows. The first entry is the one being carried out. Entries are
     * removed only in cameraDevice_onClosed, session_onClosed, session_onConfigureFailed and
     * session_onConfigured, so the queue stays non-empty for as long as a flow is running.
     */
    private final JXCameraSwitchProgress mCameraSwitchProgress;
    /**
     * Owns the CameraDevice: it opens and closes it, reports which way it faces, and supplies its
     * characteristics to the parameter managers.
     */
    private final camera3.CameraSessionManager mSingleDeviceManager;
    private final VideoRecorder mRecordPresenter;
    private final RecordTimer mRecordTimerManager;
    /**
     * Capture-session manager. The zoom, focus, exposure, ISO, white-balance, exposure-time, torch
     * and stabilisation managers all wrap this same instance, so their settings act on the live
     * session.
     */
    private final CameraSessionManager mCameraSession;
    private final JXCameraRenderer mCameraRenderer;
    private final CameraFpsManager mResolutionAndFrameManager;
    private final JXZoom mZoom;
    private final FocusManager mFocusManager;
    private final ExposureCompensationManager mExposureManager;
    private final IsoManager mIsoManager;
    private final WhiteBalanceManager mWhiteBalanceManager;
    private final ExposureManager mExposureTimeManager;
    private final TorchController mFlashManager;
    private final AntiShakeManager mStabilizationManager;
    private final BeautyFilterController mBeautyAndFilterManager;
    private final JXHandleTrackerManager mHandleTrackerManager;
    private final JXObjectTrackingManager mObjectTrackingManager;
    /**
     * Shared by the face manager and the pose manager, which both receive this instance in the
     * constructor.
     */
    private JXNcnnFramework mNcnnFramework;
    private final JXBaseFaceTrackManager mFaceManager;
    private final JXNcnnSamplePose mNcnnPoseManager;
    /**
     * Groups the face, pose and object trackers. Frame callbacks ask it whether tracking is active
     * and for the tracking thread that receives frames.
     */
    private final JXTrackGather mTrackGather;
    private final AppConfigManager mAppConfigureManager; // app config manager
    private final CameraFilter mValidCameraManager;
    private final QueryPoller mCameraPollingManager;

    // media pipe manager
    private JXMediaPipeManager mMediaPipeManager;

    /**
     * Held weakly, so this manager does not keep the listener alive. Once the listener has been
     * collected, every forwarding callback does nothing and the request hooks return null.
     */
    private WeakReference<CameraEventListener> mWeakReferenceCallBack;
    /**
     * Null until a SurfaceTexture is bound, and reset to null when the surface is destroyed.
     */
    private JXPreviewSurfaceObj mPreviewSurfaceObj;

    /**
     * Construction order matters. The session is built before the eight parameter managers that
     * take it. The ncnn framework is built before the face and pose managers that share it. Those
     * managers and the object manager are built before the tracker group that holds them. initData
     * runs last, once every final field is set.
     */
    public JXCameraManager(Context appContext, JXScreenInfo mJxScreenInfo, Handler sessionThreadHandler) {
        this.appContext = appContext;
        mOpenglEsVersion = GlUtils.getGlEsVersion(appContext);
        mCameraSwitchProgress = new JXCameraSwitchProgress();
        mSingleDeviceManager = new camera3.CameraSessionManager(appContext);
        mRecordPresenter = new VideoRecorder(appContext, this);
        mRecordTimerManager = new RecordTimer();
        mCameraSession = new CameraSessionManager(appContext, mJxScreenInfo, sessionThreadHandler);
        mCameraRenderer = new JXCameraRenderer(this, this);
        mResolutionAndFrameManager = new CameraFpsManager(appContext);
        // Each of these managers receives the same session object, which lets it apply its
        // parameter to the live capture session.
        mZoom = new JXZoom(mCameraSession);
        mFocusManager = new FocusManager(mCameraSession);
        mExposureManager = new ExposureCompensationManager(mCameraSession);
        mIsoManager = new IsoManager(mCameraSession);
        mWhiteBalanceManager = new WhiteBalanceManager(mCameraSession);
        mExposureTimeManager = new ExposureManager(mCameraSession);
        mFlashManager = new TorchController(mCameraSession);
        mStabilizationManager = new AntiShakeManager(mCameraSession);
        mBeautyAndFilterManager = new BeautyFilterController();
        mHandleTrackerManager = new JXHandleTrackerManager(mJxScreenInfo.screen_RealWidth, mJxScreenInfo.screen_RealHeight, mJxScreenInfo.screen_Density);
        mObjectTrackingManager = new JXObjectTrackingManager(appContext, mJxScreenInfo);
        mNcnnFramework = new JXNcnnFramework(appContext);
        mFaceManager = new JXNcnnKcfFaceManager(appContext, mNcnnFramework, mJxScreenInfo);
        // Sets the similarity threshold used for face recognition and turns recognition on, both
        // before any frame can arrive.
        mFaceManager.setRecognizerFaceSimilarityValue(0.6f);
        mFaceManager.setIsAllowRecognizerFace(true);
        mNcnnPoseManager = new JXNcnnSamplePose(appContext, mNcnnFramework, mJxScreenInfo);
        // Combines the face, pose and object trackers; the hand tracker is not part of this group.
        mTrackGather = new JXTrackGather(mFaceManager, mNcnnPoseManager, mObjectTrackingManager);
        mAppConfigureManager = AppConfigManager.getInstance();
        mValidCameraManager = new CameraFilter(appContext);
        mCameraPollingManager = new QueryPoller();

        // Must stay the last step, because it registers this object with the session and
        // initialises the renderer, which the fields above must already be ready for.
        initData();
    }

    // region Public


    public Context getContext() {
        return appContext;
    }

    public AppConfigManager getAppConfigureManager() {
        return mAppConfigureManager;
    }
    public BeautyFilterController getBeautyAndFilterManager() {
        return mBeautyAndFilterManager;
    }
    public QueryPoller getCameraPollingManager() {
        return mCameraPollingManager;
    }
    /**
     * Returns null until previewSurfaceTexture_bindSurfaceTextureToSession has run, and again
     * after onSurfaceDestroyed.
     */
    @Nullable
    public JXPreviewSurfaceObj getPreviewSurfaceObj() {
        return mPreviewSurfaceObj;
    }
    /**
     * 获取视频录制的Presenter对象
     */
    public VideoRecorder getRecordPresenter() {
        return mRecordPresenter;
    }
    public RecordTimer getRecordTimerManager() {
        return mRecordTimerManager;
    }
    public int getOpenglEsVersion() {
        return mOpenglEsVersion;
    }
    /**
     * 获取当前相机摄像头管理单元
     */
    public camera3.CameraSessionManager getSingleDeviceManager() {
        return mSingleDeviceManager;
    }
    public JXBaseFaceTrackManager getFaceTrackManager() {
        return mFaceManager;
    }
    /**
     * Returns null until onBindSharedContext has supplied an EGL context.
     */
    public JXMediaPipeManager getMediaPipeManager() {
        return mMediaPipeManager;
    }

    public CameraFilter getValidCameraManager() {
        return mValidCameraManager;
    }
    /**
     * 获取当前相机会话对象
     */
    public CameraSessionManager getCameraSession() {
        return mCameraSession;
    }
    public CameraFpsManager getResolutionAndFrameManager() {
        return mResolutionAndFrameManager;
    }
    /**
     * Returns the camera zoom manager.
     */
    public JXZoom getZoomManager() {
        return mZoom;
    }
    public AntiShakeManager getStabilizationManager() {
        return mStabilizationManager;
    }
    public FocusManager getFocusManager() {
        return mFocusManager;
    }
    public TorchController getFlashManager() {
        return mFlashManager;
    }
    public ExposureCompensationManager getExposureManager() {
        return mExposureManager;
    }
    public ExposureManager getExposureTimeManager() {
        return mExposureTimeManager;
    }
    public JXHandleTrackerManager getHandleTrackerManager() {
        return mHandleTrackerManager;
    }
    public IsoManager getIsoManager() {
        return mIsoManager;
    }
    public JXObjectTrackingManager getObjectTrackingManager() {
        return mObjectTrackingManager;
    }
    public JXNcnnFramework getNcnnFramework() {
        return mNcnnFramework;
    }
    public JXTrackGather getTrackGather() {
        return mTrackGather;
    }
    public JXNcnnSamplePose getNcnnSamplePoseManager() {
        return mNcnnPoseManager;
    }
    public WhiteBalanceManager getWhiteBalanceManager() {
        return mWhiteBalanceManager;
    }
    /**
     * True while any flow is queued. This covers the whole time between a flow's first step and
     * the callback that removes it.
     */
    public boolean isCameraSwitching() {
        return mCameraSwitchProgress.getFirstCameraSwitchInfo() != null;
    }
    @Nullable
    public JXCameraSwitchInfo getCurrentCameraSwitchInfo() {
        return mCameraSwitchProgress.getFirstCameraSwitchInfo();
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept, so the caller must hold the
     * listener strongly for events to keep arriving.
     */
    public void setCameraManagerCallBack(CameraEventListener callBack) {
        mWeakReferenceCallBack = new WeakReference<>(callBack);
    }

    /**
     * Does nothing until the MediaPipe manager exists; the same holds for activeOnPause.
     */
    public void activeOnResume() {
        if(mMediaPipeManager != null) {
            mMediaPipeManager.activeOnResume();
        }
    }

    public void activeOnPause() {
        if(mMediaPipeManager != null) {
            mMediaPipeManager.activeOnPause();
        }
    }
    public boolean cameraFacing_isBackFacing() {
        return mSingleDeviceManager.isBackCamera();
    }
    public boolean cameraFacing_isFrontFacing() {
        return mSingleDeviceManager.isFrontCamera();
    }
    public int cameraFacing_getCurrentCameraFacing() {
        return mSingleDeviceManager.getFacingState();
    }
    // region 状态 and 自定义 【value】

    /**
     * 用于初始化，定义对象的初始状态
     */
    private void initData() {
        // Called once, from the constructor. It registers this object with the session under two
        // action codes, makes it the device helper's state listener, gives the session to the fps
        // manager and the renderer to the beauty manager, and only after that initialises the
        // renderer.
        if(mCameraSession == null) {
            return;
        }
        // 向CameraSession对象注册回调
        mCameraSession.onAction(16, null, this);
        mCameraSession.onAction(17, null, this);
        // set callBack
        mSingleDeviceManager.setListener(this);
        // 将CameraSession对象赋值给mResolutionAndFrame对象
        mResolutionAndFrameManager.setView(mCameraSession);

        // 设置JXCameraRenderer自定义渲染器对象 到 美颜和滤镜管理类中
        mBeautyAndFilterManager.setRenderer(mCameraRenderer);

        // 初始化渲染类
        mCameraRenderer.initRenderer();
    }
    /**
     * Stores the value as given, with no range check.
     */
    public void orientation_refreshOrientation(int orientation) {
        mCurrentOrientation = orientation;
    }
    // endregion - 状态 and 自定义 【value】


    // region Preview Surface
 //region Preview Surface - Action
    public void onSurfaceDestroyed() {
        // Clearing the surface object makes the next bind call wrap the new SurfaceTexture rather
        // than reuse the old wrapper.
        mPreviewSurfaceObj = null;
        mCameraRenderer.onSurfaceDestroyed();
    }
    /**
     * 绑定EGLContext 对象到 视频录制器，并在需要时创建 MediaPipeManager 对象
     */
    public void onBindSharedContext(EGLContext eglContext) {
        Logger.info(TAG, LogTag + "视频录制器绑定EGLContext对象");
        mRecordPresenter.setEglContext(eglContext);
        // The MediaPipe manager is created only once, with the first EGL context it receives.
        // Later calls update only the recorder's context.
        if(mMediaPipeManager == null) {
            Logger.info(TAG, LogTag + "MediaPipeManager现在创建对象，并绑定EGLContext对象");
            mMediaPipeManager = new JXMediaPipeManager(appContext, eglContext, mHandleTrackerManager);
        }
    }
    //endregion - Preview Surface - Action

    //region Preview Surface - Callback

    @Override
    public void cameraRender_willResetPreviewSize(JXRenderWillResetParam object) {
        // Forwarding pattern used by most callbacks: return if no listener was ever set or if the
        // listener has been collected, otherwise pass the event through unchanged.
        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onWillResetPreviewSize(object);
        }
    }
    @Override
    public void cameraRender_resetPreviewSizeComplete(@NonNull JXRenderResetPreviewSizeParam resetParam) {
        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onPreviewSizeReset(resetParam);
        }
    }

    @Override
    public void cameraRender_onCapture(ByteBuffer buffer, int width, int height) {
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onImageBuffer(buffer, width, height);
        }
    }

    @Override
    public void cameraRender_onRecordFrameAvailable(int textureId, int width, int height, long timeStamp) {
        if(mWeakReferenceCallBack == null) return;

        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onRecordFrameAvailable(textureId, width, height, timeStamp);
        }
    }

    @Override
    public void cameraRender_onTextureFrameAvailable(int textureId, int width, int height, long timeStamp) {
        if(mWeakReferenceCallBack == null) return;

        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onTextureFrameAvailable(textureId, width, height, timeStamp);
        }
    }

    //endregion - Preview Surface - Callback
    // endregion - Preview
 

    // region Picture
    /**
     * 获取照片对象的路径
     */
    @Nullable
    public String album_getAlbumBtnPath() {

        // Prefers the saved thumbnail path. A null or empty value falls through to the album
        // lookup below.
        String albumPath = FileSaver.getSavedThumbnail(appContext);

        // 存在，直接使用
        if(albumPath != null && !albumPath.isEmpty()) {
            return albumPath;
        }

        // 不存在，重新查找，使用第一张照片
        List<AlbumItemThumbnailModel> albumItemThumbnailModel = AlbumManager2.getInstance().getSelectedThumbnailsByTab(0);
        // Uses the first thumbnail from tab 0 of the album manager. If the list is null or empty,
        // the method returns null.
        if(albumItemThumbnailModel != null && albumItemThumbnailModel.size() > 0) {
            return albumItemThumbnailModel.get(0).getPath();
        }

        return null;
    }



    /**
     * Returns without doing anything when there is no session. Otherwise it captures immediately,
     * or first runs the flash sequence when the flash is available and the configuration asks for
     * it.
     */
    public void picture_takePicture(JXCameraPictureConfigure pictureConfigure) {

        // 目标：根据闪光灯是否可用、配置中是否打开闪光灯 来拍摄照片

        if(mCameraSession.hasSession() == false) {
            // 无相机，拍什么照片
            return;
        }


        // 下面是拍照的两种操作流程

        TorchController flashManager = getFlashManager();
        FocusManager focusManager = getFocusManager();
        // 想要拍摄带闪光灯照片，【且】闪光灯可用

        boolean needBeginFlash = flashManager.isFlashAvailable() && pictureConfigure.isOpenPhotoFlash;

        // For example, a configuration with the flash option on, on a device without a flash,
        // captures immediately with no delay.
        if(needBeginFlash == false) {

            // 不需要开启闪光灯，直接拍照
            picture_takePicture_core(pictureConfigure);
        } else {

            // 开启闪光灯流程

            flashManager.turnOn();

            // The most recent capture result decides whether focus is restarted before the delayed
            // capture.
            CaptureResultState captureResultState = mCameraSession.getLastCaptureRequest();

            // Refocus when there is no result yet, or when the result's AE state is any value
            // other than 0 or 1.
            boolean isRefocus = captureResultState == null
                    || (captureResultState.aeState.intValue() != 1 && captureResultState.aeState.intValue() != 0);

            if (isRefocus) {
                focusManager.startContinuousAutoFocus();
            }

            // 延迟拍照
            delay_takePicture_hasFlash(pictureConfigure);
        }
    }

//region Picture - Helper

    public void previewSurfaceTexture_bindSurfaceTextureToSession(@NonNull SurfaceTexture surfaceTexture) {
        // The wrapper is created only on the first bind. Binding surface A and then surface B
        // without onSurfaceDestroyed passes the wrapper of A again, because B is not wrapped.
        if(mPreviewSurfaceObj == null) {
            mPreviewSurfaceObj = new JXPreviewSurfaceObj(surfaceTexture);
        }

        // Hands the wrapped preview surface to the session as the action's payload.
        mCameraSession.onAction(3, null, mPreviewSurfaceObj);
    }
    public void previewSurfaceTexture_previewSizeChange(@NonNull JXRenderResetPreviewSizeParam resetParam) {
        // Only delegates: the renderer performs the reset on its own handler, and its progress
        // comes back through the two cameraRender_ preview-size callbacks.
        Logger.info(TAG, LogTag + "收到分辨率改变消息");

        // [重要]相机渲染类对对象重置方法
        mCameraRenderer.resetPreviewSizeInHandler(resetParam);
    }


    // endregion - Picture - Helper

    private void delay_takePicture_hasFlash(JXCameraPictureConfigure pictureConfigure) {

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. After 1500 ms the flash is turned off and capture starts. 100 ms
        // after that, the timer task runs on the Timer's own thread and calls turnOff on the flash
        // manager.
        Timer task_takePicture = new Timer();

        TimerTask task_turnOffFlash = new TimerTask() {
            @Override
            public void run() {
                mFlashManager.turnOff();
            }
        };

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mFlashManager.turnOff();
                if(task_takePicture != null && task_turnOffFlash != null) {
                    // 100ms后执行
                    task_takePicture.schedule(task_turnOffFlash, 100);
                }

                picture_takePicture_core(pictureConfigure);
            }
        }, 1500);
    }

    private void picture_takePicture_core(JXCameraPictureConfigure pictureConfigure) {

        // Uses the OpenGL renderer when the configuration asks for an OpenGL picture, or when it
        // asks for automatic mode and at least one beauty filter or colour filter is on. For
        // example, automatic mode with no filter goes to the session path.
        if((pictureConfigure.judge_isOpenglPicture() || (pictureConfigure.judge_isAutoPicture() && mBeautyAndFilterManager.isAnyFilterEnabled())) == true) {
            Logger.info(TAG, LogTag + "将要使用opengl拍照");
            mCameraRenderer.getCaptureFrame();
        } else {
            // Non-OpenGL path: the session is asked to take the picture through a dispatched
            // action.
            mCameraSession.dispatchActionWithCallback(22, null);
        }
    }


    // endregion - Picture

    // region CameraPreview - CameraHelper

    public void switchCamera(JXCameraSwitchInfo cameraSwitchInfo) {
        // Public entry point. Every request goes through the queueing logic in
        // switchCameraWithInfo.
        Logger.info(TAG, LogTag + "外部将要对相机进行 \"开启\" 或 \"关闭\" 操作");
        switchCameraWithInfo(cameraSwitchInfo);
    }

    /**
     *  根据相机操作流程信息对象，对相机进行开启、关闭或重置session等操作
     */
    private void switchCameraWithInfo(JXCameraSwitchInfo cameraSwitchInfo) {
        // Snapshot of the state before any action. All the branches below decide from these
        // values, not from the state after this call starts work.
        boolean isHadSession = mCameraSession.hasSession();
        boolean isHadDevice = mSingleDeviceManager.isOpened();
        // True only when both a session and an open device exist. The close-camera branch acts
        // only in that case.
        boolean isCreateSessionOrOpenDevice = isHadSession && isHadDevice;
        JXCameraSwitchInfo curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        Logger.info(TAG, LogTag + "内部将要对相机进行 \"开启\" 或 \"关闭\" 操作 - 当前是否有正在进行的相机操作：" + (curCameraSwitchInfo != null));

        // 代表当前有一个流程正在执行中
        if(curCameraSwitchInfo != null) {
            // Flow already running: the new request never starts here. It is either dropped or
            // queued behind the current head.
            int curCameraSwitchType = curCameraSwitchInfo.cameraSwitchType;
            int willCameraSwitchType = cameraSwitchInfo.cameraSwitchType;
            JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface ignoreInterface = cameraSwitchInfo.ignoreListener;

            // The request's own ignore callback decides, from the running flow, whether the
            // request can be dropped. Without a callback it is always queued.
            boolean isIgnore = false;
            if(ignoreInterface != null) {
                isIgnore = ignoreInterface.isCanIgnore(curCameraSwitchInfo);
            }

            if(isIgnore == true) {

                // 当前流程是被要求忽略的的
                Logger.info(TAG, LogTag + "当前相机流程是：" + JXCameraSwitchInfo.GetCameraSwitchTypeString(curCameraSwitchType) + " 新的相机流程是：" + JXCameraSwitchInfo.GetCameraSwitchTypeString(willCameraSwitchType) + " ,忽略，不进行后续操作");
            } else {
                // 当前流程是不被忽略的
                Logger.info(TAG, LogTag + "新的相机操作流程信息对象添加到队列中，等待后续执行");

                // 将新的相机操作流程信息对象添加到队列中，等待后续执行
                mCameraSwitchProgress.addCameraSwitchInfo(cameraSwitchInfo);
            }

        } else {
            // isWantToOpenCameraProgress = true， 表示要 【主动】打开摄像头
            if(cameraSwitchInfo.isWantToOpenCameraProgress() == true) {

                // 相机、session同时关闭时，发起打开摄像头流程
                if(isHadSession == false && isHadDevice == false) {

                    // 当前没有运行任何相机操作流程，且相机操作流程的状态是 打开摄像头， 就直接将其添加到队列中
                    mCameraSwitchProgress.addCameraSwitchInfo(cameraSwitchInfo);
                    Logger.info(TAG, LogTag + "相机开始开启摄像头流程");

                    // Marks the flow as started before the device manager begins opening. Its
                    // later stages are recorded by the cameraDevice_ callbacks.
                    cameraSwitchInfo.progress_hadStart();

                    // Opening continues asynchronously. cameraDevice_onDeviceOpened then builds
                    // the session from this same queued entry.
                    mSingleDeviceManager.switchCamera(cameraSwitchInfo);
                } else {

                    // 相机正在运行中，判断是否能被忽略
                    if(cameraSwitchInfo.isCanIgnoreWhenSessionOrDeviceRunning == true) {
                        // When the request allows it, a running camera is left as it is and the
                        // open request is discarded rather than queued.
                        Logger.info(TAG, LogTag + "相机正在运行中，相机操作流程信息对象配置的值是可忽略，所以不进行后续操作");
                    } else {
                        // session或摄像头已开启，先关闭
                        closeCamera(cameraSwitchInfo, false);
                    }
                }

            } else if(cameraSwitchInfo.isWantToCloseCameraProgress() == true) {

                // session和摄像头都开启时才进行关闭
                if(isCreateSessionOrOpenDevice == false) {
                    Logger.info(TAG, LogTag + "相机没有运行中，相机操作流程信息对象也是关闭流程，所以不进行后续操作");
                } else {
                    // Closing with isNeedCloseDevice true asks the session to close in the way
                    // that also closes the device, when a session exists.
                    closeCamera(cameraSwitchInfo, true);
                }

            } else if(cameraSwitchInfo.isWantToResetSessionProgress() == true) {

                // 直接将其添加到队列中
                mCameraSwitchProgress.addCameraSwitchInfo(cameraSwitchInfo);

                // The request is queued first, so the session callbacks find it as the head entry.
                if(isHadSession == true) {
                    // session已经开启，先关闭
                    cameraSwitchInfo.progress_hadStart();

                    // After the session closes, session_onClosed sees a reset flow at the head and
                    // builds the new session from its fields.
                    mCameraSession.dispatchAction(12);

                } else {
                    // session没有运行中，摄像头处于打开状态，直接开启session
                    if(isHadDevice == true) {

                        Logger.info(TAG, LogTag + "相机session没有运行中，但摄像头正在运行中，开始打开session");
                        // The same field-by-field copy also appears in cameraDevice_onDeviceOpened
                        // and session_onClosed. A switch-info setting reaches the session only if
                        // it is copied in all three places.
                        SessionResolutionInfo updateSessionResolutionInfo = new SessionResolutionInfo();
                        updateSessionResolutionInfo.isNeedTakeNativePicture = cameraSwitchInfo.isNeedTakeNativePicture;
                        updateSessionResolutionInfo.newCameraId = cameraSwitchInfo.newCameraId;
                        updateSessionResolutionInfo.newCameraFacing = cameraSwitchInfo.newCameraFacing;
                        updateSessionResolutionInfo.presetWidth = cameraSwitchInfo.presetWidth;
                        updateSessionResolutionInfo.presetHeight = cameraSwitchInfo.presetHeight;
                        updateSessionResolutionInfo.fps = cameraSwitchInfo.fps;
                        updateSessionResolutionInfo.resolutionType = cameraSwitchInfo.resolutionType;
                        updateSessionResolutionInfo.fpsType = cameraSwitchInfo.fpsType;

                        updateSessionResolutionInfo.followPresetWidth = cameraSwitchInfo.followPresetWidth;
                        updateSessionResolutionInfo.followPresetHeight = cameraSwitchInfo.followPresetHeight;
                        updateSessionResolutionInfo.followResolutionType = cameraSwitchInfo.followResolutionType;

                        updateSessionResolutionInfo.nativePictureWidth = cameraSwitchInfo.nativePictureWidth;
                        updateSessionResolutionInfo.nativePictureHeight = cameraSwitchInfo.nativePictureHeight;

                        updateSessionResolutionInfo.isHighFps = cameraSwitchInfo.isHighFps;
                        updateSessionResolutionInfo.isExperiment60Fps = cameraSwitchInfo.isExperiment60Fps;
                        updateSessionResolutionInfo.isHaveToNeedVideoNativePreview = cameraSwitchInfo.isHaveToNeedVideoNativePreview;

                        // Builds a session on the already open device without closing anything
                        // first. session_onConfigured later completes and removes the queued
                        // entry.
                        mCameraSession.onAction(10, null, updateSessionResolutionInfo);
                    } else {

                        // 相机session和摄像头都没有运行，不应该走到这里
                        Logger.warn(TAG, LogTag + "相机session和摄像头都没有运行中，但相机操作流程信息对象是想要重启session, 这里异常");
                    }
                }
            } else if(cameraSwitchInfo.isWantToCloseSessionProgress() == true) {

                // session没有开启，则不进行操作
                if(isHadSession == false) {
                    // A close-session request with no session is neither queued nor started.
                    Logger.warn(TAG, LogTag + "相机session没有运行中，但相机操作流程信息对象是想要关闭session, 不进行任何操作");
                    return;
                }

                // 当前正在运行的相机操作流程的是 要关闭session，就直接将其添加到队列中
                mCameraSwitchProgress.addCameraSwitchInfo(cameraSwitchInfo);
                cameraSwitchInfo.progress_hadStart();

                // session_onClosed finishes this entry and then starts the next queued flow, if
                // there is one.
                mCameraSession.dispatchAction(12);
            }
        }
    }

    /**
     * Queues the flow and closes whatever is open. With a session, the session action starts the
     * close, and the device is closed later from session_onClosed. With no session but an existing
     * device, the device is closed directly.
     */
    private void closeCamera(JXCameraSwitchInfo cameraSwitchInfo, boolean isNeedCloseDevice) {
        Logger.info(TAG, LogTag + "相机开始关闭摄像头流程");
        mCameraSwitchProgress.addCameraSwitchInfo(cameraSwitchInfo);

        // If neither a session nor a device exists, the entry is queued but never marked as
        // started.
        if(mCameraSession.hasSession() == true) {
            cameraSwitchInfo.progress_hadStart();

            if(isNeedCloseDevice == true) {
                // Chooses between the two session-close actions. For an open-camera flow
                // isNeedCloseDevice is false, yet session_onClosed still closes the device for
                // both open and close flows.
                mCameraSession.dispatchAction(13);
            } else {
                mCameraSession.dispatchAction(12);
            }

        } else {
            // Device-only case: cameraDevice_onClosed completes the flow, or reopens the camera
            // for an open flow.
            if(mSingleDeviceManager.hasCameraDevice() == true) {
                cameraSwitchInfo.progress_hadStart();

                // 关闭摄像头对象
                mSingleDeviceManager.closeCamera();
            }
        }
    }

    // endregion CameraPreview - CameraHelper

    // region - CallBack

    //region - CallBack - CameraHelper.CameraStateListener
    @Override
    public void cameraDevice_onError(CameraDevice cameraDevice, int error) {

        // Error path: dispatches two session actions and informs the listener. It does not touch
        // the switch queue.
        Logger.warn(TAG, LogTag + "摄像头设备打开失败");
        if(mCameraSession != null) {
            mCameraSession.dispatchAction(2);
        }

        if(mCameraSession != null) {
            mCameraSession.dispatchAction(14);
        }

        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraError(cameraDevice, error);
        }
    }


    @Override
    public void cameraDevice_willOpenDevice(String newCameraId) {

        // Device callbacks with no queued flow return early, so only a device change that was
        // requested through the queue updates status or reaches the listener.
        JXCameraSwitchInfo curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curCameraSwitchInfo == null) {
            return;
        }
        // Status values are set in callback order on the head entry: 1 here, then 2 when opened, 3
        // before closing and 4 once closed.
        curCameraSwitchInfo.cameraStatusType = 1;

        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraIdSelected(newCameraId, curCameraSwitchInfo);
        }
    }

    @Override
    public void cameraDevice_onDeviceOpened(CameraDevice cameraDevice) {
        LogUtil.log(TAG, " 摄像头设备已经开启", TAG);

        JXCameraSwitchInfo curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curCameraSwitchInfo == null) {
            return;
        }
        curCameraSwitchInfo.cameraStatusType = 2;

        // Characteristics and facing are read from the device manager once and used below for the
        // managers, the listener and the trackers.
        CameraCharacteristics characteristics = mSingleDeviceManager.getCameraCharacteristics();
        boolean isFrontFacing = mSingleDeviceManager.isFrontCamera();
        // The device is given to the session first, so the session can be built from it at the end
        // of this method.
        if(mCameraSession != null) {
            mCameraSession.onAction(1, null, cameraDevice);
        }

        // 将摄像头参数同步到各参数管理类
        mFocusManager.updateCharacteristics(characteristics);
        // Each parameter manager receives the new device's characteristics before the listener
        // hears that the camera opened, so queries made from onCameraOpened already see the new
        // device's values.
        mExposureManager.updateCharacteristics(characteristics);
        mIsoManager.updateCharacteristics(characteristics);
        mExposureTimeManager.updateCharacteristics(characteristics);
        mWhiteBalanceManager.updateCharacteristics(characteristics);
        mFlashManager.updateCharacteristics(characteristics);
        mStabilizationManager.updateCharacteristics(characteristics);
        mZoom.updateCharacteristics(characteristics);

        // Each tracker learns whether the camera faces front, using the facing value read above.
        mHandleTrackerManager.updateCameraOrientation(isFrontFacing);
        mObjectTrackingManager.updateCameraOrientation(isFrontFacing);
        mFaceManager.updateCameraOrientation(isFrontFacing);
        mNcnnPoseManager.updateCameraOrientation(isFrontFacing);

        if(mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraOpened(cameraDevice, characteristics, isFrontFacing, curCameraSwitchInfo);
        }

        if(mCameraSession != null) {
            // Builds the session request from the queued open flow's preset size, fps and picture
            // settings. The same copy appears in switchCameraWithInfo and session_onClosed.
            SessionResolutionInfo sessionResolutionInfo = new SessionResolutionInfo();
            sessionResolutionInfo.isNeedTakeNativePicture = curCameraSwitchInfo.isNeedTakeNativePicture;
            sessionResolutionInfo.newCameraId = curCameraSwitchInfo.newCameraId;
            sessionResolutionInfo.newCameraFacing = curCameraSwitchInfo.newCameraFacing;
            sessionResolutionInfo.presetWidth = curCameraSwitchInfo.presetWidth;
            sessionResolutionInfo.presetHeight = curCameraSwitchInfo.presetHeight;
            sessionResolutionInfo.fps = curCameraSwitchInfo.fps;
            sessionResolutionInfo.resolutionType = curCameraSwitchInfo.resolutionType;
            sessionResolutionInfo.fpsType = curCameraSwitchInfo.fpsType;

            sessionResolutionInfo.followPresetWidth = curCameraSwitchInfo.followPresetWidth;
            sessionResolutionInfo.followPresetHeight = curCameraSwitchInfo.followPresetHeight;
            sessionResolutionInfo.followResolutionType = curCameraSwitchInfo.followResolutionType;

            sessionResolutionInfo.nativePictureWidth = curCameraSwitchInfo.nativePictureWidth;
            sessionResolutionInfo.nativePictureHeight = curCameraSwitchInfo.nativePictureHeight;

            sessionResolutionInfo.isHighFps = curCameraSwitchInfo.isHighFps;
            sessionResolutionInfo.isExperiment60Fps = curCameraSwitchInfo.isExperiment60Fps;
            sessionResolutionInfo.isHaveToNeedVideoNativePreview = curCameraSwitchInfo.isHaveToNeedVideoNativePreview;

            // Session creation then reports through session_willCreate and either
            // session_onConfigured or session_onConfigureFailed, which remove the entry.
            mCameraSession.onAction(10, null, sessionResolutionInfo);
        }
    }

    @Override
    public void cameraDevice_willClosedDevice(String cameraId) {

        JXCameraSwitchInfo curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curCameraSwitchInfo == null) {
            return;
        }
        curCameraSwitchInfo.cameraStatusType = 3;
    }

    @Override
    public void cameraDevice_onDisconnected(CameraDevice cameraDevice) {
        // Handled like an error, with the same two session actions, but the listener is not
        // informed and the queue is left unchanged.
        Logger.warn(TAG, LogTag + "摄像头设备已经断开");

        if(mCameraSession != null) {
            mCameraSession.dispatchAction(2);
        }

        if(mCameraSession != null) {
            mCameraSession.dispatchAction(14);
        }
    }


	/**
	 * 摄像头设备已经关闭
	 */
    @Override
    public void cameraDevice_onClosed(CameraDevice cameraDevice) {

        // The session actions are dispatched even when no flow is queued; only the steps that need
        // the queue return early.
        Logger.info(TAG, LogTag + "摄像头设备已经关闭");

        if(mCameraSession != null) {
            mCameraSession.dispatchAction(2);
            mCameraSession.onAction(21, null, null);
        }


        JXCameraSwitchInfo curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curCameraSwitchInfo == null) {
            Logger.warn(TAG, LogTag + "cameraDevice_onClosed - 获取相机操作流程信息对象失败！！");
            return;
        }
        curCameraSwitchInfo.cameraStatusType = 4;

        if(mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraDisconnected(cameraDevice, curCameraSwitchInfo);
        }


        // Second half of switching cameras: the old device is now closed, so the device manager
        // opens the camera described by the head entry.
        if(curCameraSwitchInfo.isWantToOpenCameraProgress() == true) {

            Logger.info(TAG, LogTag + "摄像头设备已经关闭，但相机信息流程对象是想要打开新的摄像头");

            // The entry stays first in the queue and the new camera is opened for it, so requests
            // queued during the switch run after it.
            mSingleDeviceManager.switchCamera(curCameraSwitchInfo);

        } else if(curCameraSwitchInfo.isWantToCloseCameraProgress() == true) {

            // Read before the head is removed. Its value is true when at least one more flow waits
            // behind the finished close.
            boolean isMoreThanOneInInfoArrayThanZero = mCameraSwitchProgress.isMoreThanOneInInfoArray();
            Logger.info(TAG, LogTag + "摄像头设备已经关闭，相机信息流程对象也是想要关闭摄像头，所以删除这个相机信息流程对象。 - 是否还有其他的相机信息流程对象：" + isMoreThanOneInInfoArrayThanZero);

            curCameraSwitchInfo.progress_hadFinish();
            // The close flow is complete. Removing it and releasing the renderer's window surface
            // come before any next flow starts.
            mCameraSwitchProgress.removeFirstCameraSwitchInfo();
            mCameraRenderer.releaseWindowSurfaceInHandler();

            if(isMoreThanOneInInfoArrayThanZero == true) {

                 // For example, with queue [close, open] the close is removed, the open is read
                 // and also removed, and switchCameraWithInfo then sees an empty queue and starts
                 // the open directly.
                 curCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
                 if(curCameraSwitchInfo == null) {
                     return;
                 }

                mCameraSwitchProgress.removeFirstCameraSwitchInfo();
                // Only a queued open flow is started here. A second queued close is logged, and
                // any other queued type is dropped without action.
                if(curCameraSwitchInfo.isWantToOpenCameraProgress() == true) {
                    switchCameraWithInfo(curCameraSwitchInfo);
                } else  if(curCameraSwitchInfo.isWantToCloseCameraProgress() == true) {
                    Logger.info(TAG, LogTag + "摄像头已关闭，但下一个相机操作流程信息对象也是想关闭，这里有问题，不做后续操作");
                }
            }
        }

    }

    // endregion - CallBack - CameraHelper.CameraStateListener
    // region - CallBack - SessionListener

    @Override
    public void session_onClosed() {
        // Read before any removal, so it counts the flow that is finishing as well.
        boolean mIsMoreThanOne = mCameraSwitchProgress.isMoreThanOneInInfoArray();

        JXCameraSwitchInfo firstCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(firstCameraSwitchInfo == null) {
            return;
        }

        // Status 8 marks that the session closed. The listener is told so before the flow
        // continues.
        firstCameraSwitchInfo.cameraStatusType = 8;

        if(mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onSwitchInfoChanged(firstCameraSwitchInfo);
        }

        // For open and close flows, closing the device comes next, and the flow finishes in
        // cameraDevice_onClosed.
        if(firstCameraSwitchInfo.isWantToOpenCameraProgress() == true || firstCameraSwitchInfo.isWantToCloseCameraProgress() == true) {

            // 想要打开摄像头 或 关闭摄像头
            if(mSingleDeviceManager.hasCameraDevice() == true) {

                // 关闭摄像头对象
                mSingleDeviceManager.closeCamera();
            }

        } else if(firstCameraSwitchInfo.isWantToResetSessionProgress() == true) {

            // 准备重启session

            SessionResolutionInfo sessionResolutionInfo = new SessionResolutionInfo();
            // Reset flow: a new session is built on the still open device from the head entry. The
            // entry itself stays queued until session_onConfigured or session_onConfigureFailed
            // removes it.
            sessionResolutionInfo.isNeedTakeNativePicture = firstCameraSwitchInfo.isNeedTakeNativePicture;
            sessionResolutionInfo.newCameraId = firstCameraSwitchInfo.newCameraId;
            sessionResolutionInfo.newCameraFacing = firstCameraSwitchInfo.newCameraFacing;
            sessionResolutionInfo.presetWidth = firstCameraSwitchInfo.presetWidth;
            sessionResolutionInfo.presetHeight = firstCameraSwitchInfo.presetHeight;
            sessionResolutionInfo.fps = firstCameraSwitchInfo.fps;
            sessionResolutionInfo.resolutionType = firstCameraSwitchInfo.resolutionType;
            sessionResolutionInfo.fpsType = firstCameraSwitchInfo.fpsType;

            sessionResolutionInfo.followPresetWidth = firstCameraSwitchInfo.followPresetWidth;
            sessionResolutionInfo.followPresetHeight = firstCameraSwitchInfo.followPresetHeight;
            sessionResolutionInfo.followResolutionType = firstCameraSwitchInfo.followResolutionType;

            sessionResolutionInfo.nativePictureWidth = firstCameraSwitchInfo.nativePictureWidth;
            sessionResolutionInfo.nativePictureHeight = firstCameraSwitchInfo.nativePictureHeight;

            sessionResolutionInfo.isHighFps = firstCameraSwitchInfo.isHighFps;
            sessionResolutionInfo.isExperiment60Fps = firstCameraSwitchInfo.isExperiment60Fps;

            sessionResolutionInfo.isHaveToNeedVideoNativePreview = firstCameraSwitchInfo.isHaveToNeedVideoNativePreview;
            mCameraSession.onAction(10, null, sessionResolutionInfo);

        } else if(firstCameraSwitchInfo.isWantToCloseSessionProgress() == true) {

            // 准备关闭session
            firstCameraSwitchInfo.progress_hadFinish();
            // A close-session flow ends as soon as the session has closed, with no device step.
            mCameraSwitchProgress.removeFirstCameraSwitchInfo();

            // As in cameraDevice_onClosed, the next flow is removed from the queue and passed to
            // switchCameraWithInfo, which starts it if the queue is then empty.
            if(mIsMoreThanOne == true) {

                JXCameraSwitchInfo secondCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
                if(secondCameraSwitchInfo == null) {
                    Logger.warn(TAG, LogTag + "session关闭成功，但isMoreThanOneInInfoArray是true,但获取第二个相机操作流程信息对象是空的 - 异常!!!");
                    return;
                }
                mCameraSwitchProgress.removeFirstCameraSwitchInfo();

                switchCameraWithInfo(secondCameraSwitchInfo);
            }
        }
    }

    /**
     * No handling is needed for a discarded session.
     */
    @Override
    public void session_onDiscard() {

    }

    /**
     * session正在创建
     */
    @Override
    public void session_willCreate(boolean isReopenSessionProgress) {
        // Status 5: a session is about to be created for the head flow.
        JXCameraSwitchInfo curDoingCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curDoingCameraSwitchInfo == null) {
            return;
        }
        curDoingCameraSwitchInfo.cameraStatusType = 5;
    }

    @Override
    public void session_onActive(boolean isOn, SessionResolutionInfo sessionResolutionInfo) {

        // Forwards the preview on or off state together with the session's resolution info.
        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onPreviewStateChanged(isOn, sessionResolutionInfo);
        }
    }

    @Override
    public void session_onConfigureFailed(boolean isRecreateSessionProgress) {

        // Configuration failed. The head flow is finished and removed, but queued flows behind it
        // are not started from here.
        Logger.warn(TAG, LogTag + "配置失败session_onConfigureFailed!!!");
        JXCameraSwitchInfo curDoingCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curDoingCameraSwitchInfo == null) {
            return;
        }
        curDoingCameraSwitchInfo.progress_hadFinish();
        mCameraSwitchProgress.removeFirstCameraSwitchInfo();

        // For flows with fpsType 4, one more session action runs, and a recording start that was
        // still pending is reset rather than left waiting for a session.
        if(curDoingCameraSwitchInfo.fpsType == 4) {
            mCameraSession.onAction(4, null, null);

            if(mRecordPresenter.isStartPending()) {
                mRecordPresenter.resetRecorder();
            }
        }

        // The listener receives the failed flow and whether the session was being recreated.
        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onCameraSwitchStarted(curDoingCameraSwitchInfo, isRecreateSessionProgress);
        }
    }
    /**
     * 摄像头session打开成功
     */
    @Override
    public void session_onConfigured(boolean isReopenSessionProgress, boolean isRecreateSessionProgress, SessionResolutionInfo sessionResolutionInfo) {

        // Read before the head is removed, so it is true when another flow waits behind the one
        // that just finished.
        boolean mIsMoreThanOne = mCameraSwitchProgress.isMoreThanOneInInfoArray();

        JXCameraSwitchInfo curDoingCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curDoingCameraSwitchInfo == null) {
            return;
        }
        curDoingCameraSwitchInfo.cameraStatusType = 6;

        // The flow is complete once its session is configured. Removing it now lets
        // isCameraSwitching turn false unless another flow is queued.
        curDoingCameraSwitchInfo.progress_hadFinish();
        mCameraSwitchProgress.removeFirstCameraSwitchInfo();

        // A recording start that waited for the session begins now, before the listener or the
        // next flow runs.
        if(mRecordPresenter.isStartPending()) {
            mRecordPresenter.beginPendingStart();
        }

        // The listener hears that this flow completed before the next one starts, so its events
        // follow the order of the queue.
        if(mIsMoreThanOne == true) {
            JXCameraSwitchInfo secondCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
            if(secondCameraSwitchInfo == null) {
                Logger.warn(TAG, LogTag + "session创建成功，但isMoreThanOneInInfoArray是true,但获取第二个相机操作流程信息对象是空的 - 异常");
                return;
            }
            mCameraSwitchProgress.removeFirstCameraSwitchInfo();

            if(mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                mWeakReferenceCallBack.get().onSwitchCompleted(isRecreateSessionProgress, sessionResolutionInfo, curDoingCameraSwitchInfo);
            }

            // Takes the next entry off the queue and re-enters the switching logic with it. If the
            // queue is then empty, it starts at once.
            switchCameraWithInfo(secondCameraSwitchInfo);
        } else {

            if(mWeakReferenceCallBack != null && mWeakReferenceCallBack.get() != null) {
                mWeakReferenceCallBack.get().onSwitchCompleted(isRecreateSessionProgress, sessionResolutionInfo, curDoingCameraSwitchInfo);
            }
        }
    }
    /**
     * 摄像头session将要关闭时会触发
     */
    @Override
    public void session_willClose() {

        // Status 7: the session is about to close. The listener receives the head flow at this
        // point.
        JXCameraSwitchInfo curDoingCameraSwitchInfo = mCameraSwitchProgress.getFirstCameraSwitchInfo();
        if(curDoingCameraSwitchInfo == null) {
            return;
        }
        curDoingCameraSwitchInfo.cameraStatusType = 7;

        if(mWeakReferenceCallBack == null) return;
        if(mWeakReferenceCallBack.get() != null) {
            mWeakReferenceCallBack.get().onSwitchFinished(curDoingCameraSwitchInfo);
        }
    }
    // endregion - CallBack - SessionListener

    // region - CallBack - SessionRequestListener
    @Override
    public void sessionRequest_createdNewPreviewOutputTexture(@NonNull SurfaceTexture surfaceTexture) {
        // Each new preview output texture from the session becomes the renderer's input texture.
        Logger.info(TAG, LogTag + "让渲染管理类绑定PreviewOutputTexture");
        mCameraRenderer.bind_bindInputSurfaceTexture(surfaceTexture);
    }

    @Nullable
    @Override
    public CameraStateFlags sessionRequest_getCreateBuilderConfigureWhenSessionOnConfigured(int templateCamera, SessionResolutionInfo sessionResolutionInfo) {
        // Returns null when the listener has been collected. Otherwise the listener supplies the
        // state flags used to build the capture request.
        if(mWeakReferenceCallBack.get() == null) {
            return null;
        }

        return mWeakReferenceCallBack.get().createCaptureConfig(templateCamera, sessionResolutionInfo);
    }

    @Override
    public boolean sessionRequest_getIsTrackingWhenWillAddFollowImageReaderSurfaceToBuilder() {
        // The answer comes from the tracker group and reflects whether any of its trackers is
        // tracking.
        return mTrackGather.track_isHadTracking();
    }

    @Override
    public void sessionRequest_sessionWillStartWithPreviewSize(SessionResolutionInfo sessionResolutionInfo) {
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onStateUpdated(sessionResolutionInfo);
    }

    @Override
    public void sessionRequest_willSendPreviewRequestWhenSessionOnConfigured(CaptureRequest.Builder builder, int templateCamera, SessionResolutionInfo sessionResolutionInfo) {
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onConfigurePreviewRequest(builder, templateCamera, sessionResolutionInfo);
    }

    @Override
    public void sessionRequest_repeatingRequest_firstCaptureCompleteSessionOnConfigured(@NonNull CameraCaptureSession session, SessionResolutionInfo sessionResolutionInfo, boolean isFrontFacing) {
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onSessionReady(sessionResolutionInfo, isFrontFacing);
    }

    @Override
    public void sessionRequest_repeatingRequest_onCaptureCompleted(@NonNull CameraCaptureSession session, CaptureResultState captureResultObj) {
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onCaptureResult(captureResultObj);
    }

    @Override
    public void sessionRequest_repeatingRequest_onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
    }

    @Override
    public void sessionRequest_repeatingRequest_sessionStartCaptureFailTimeOut(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure, SessionResolutionInfo resolutionInfo, boolean isFrontFacing) {
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onSessionConfigured(session, resolutionInfo, isFrontFacing);
    }

    /**
     * 每帧的NV21数据，交给跟踪线程处理
     */
    @Override
    public void sessionRequest_onFrameImageByte_n21(YuvFrame frame) {

        // Converts to ARGB only while face or pose tracking runs. The result is stored in vPlane,
        // which the tracking thread then receives.
        if (mTrackGather.track_isFaceOrPoseHadTracking()) {
            // 人脸或姿态跟踪中时，转换帧数据
            frame.vPlane = frame.toArgb();
        }

        // With no tracking thread, the frame is dropped. The frame is passed on whether or not it
        // was converted above.
        JXTrackingThread trackingThread = mTrackGather.getTrackingThread();
        if (trackingThread != null) {
            trackingThread.sm_imageReader_n21(frame);
        }
    }
    /**
     * 从相机会话发送的RGBA格式图片
     */
    @Override
    public void sessionRequest_onNativePictureImageByte_rgba(byte[] nativePictureRgbaBuffer, int width, int height) {
        // Passes the session's RGBA picture buffer and its size straight to the listener.
        if(mWeakReferenceCallBack.get() == null) return;
        mWeakReferenceCallBack.get().onPictureBytesReceived(nativePictureRgbaBuffer, width, height);
    }

    @Override
    public void sessionRequest_onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Each new camera frame requests one render pass from the renderer.
        mCameraRenderer.requestRender();
    }
    // endregion - CallBack - SessionRequestListener

    //region JXTextureFrameRenderListener 接口回调
    @Override
    public void textureFrameRender_onFrameBytesAvailable(JXIRCaptureData input) {
        // RGBA frames from the texture frame renderer go to the same tracking thread as YUV
        // frames, and are dropped when there is none.
        JXTrackingThread trackingThread = mTrackGather.getTrackingThread();
        if (trackingThread != null) {
            trackingThread.sm_imageReader_rgba(input);
        }
    }
    //endregion JXTextureFrameRenderListener 接口回调

    // endregion - CallBack
}
