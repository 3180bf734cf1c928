/*
 * Base class for video camera modules: it drives the recorder, updates the recording UI, and
 * reattaches the session's encoder surface. beginRecording captures the current size, frame rate
 * and config on the calling thread, builds RecorderParams on the work runner, and starts the
 * recorder from onSuccess. stopRecording, clearAllState and the error callbacks share
 * recordPresenter as the single source of recording state. The recorder and timer callbacks move
 * UI work to the main thread. Finished files are thumbnailed and media-scanned in the background
 * before the subclass hooks onRecordSaved and handleRecordResult run. onModuleStart must run
 * before prepareModule, or no listener is attached to the recorder.
 */
package com.pelrono.dratanix.module.base.module;

import app.gl.Logger;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.device.BluetoothScoManager;
import app.device.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.videoRecord.JXVideoRecordView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import camera.capture.CaptureContext;
import camera.capture.SessionResolutionInfo;

import download.model.CameraRfModel;
import app.camera.fps.CameraFpsManager;
import app.camera.state.TrackingState;
import app.camera.ui.CameraLayoutController;
import app.config4.AppConfigManager;
import app.dialog.MessageDialog;
import app.recordtimer.RecordTimer;
import app.recordtimer.VideoRecorder;
import app.util.DisplayUtils;
import app.util.FileSaver;
import app.util.StoragePaths;
import app.util.TaskRunner;
import app.util.ThreadUtils;
import app.util.ThumbnailLoader;
import camera2.CameraSessionManager;
import toast.ToastUtils;
import video.config.VideoSizeUtils;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * 视频模块基类
 */
public abstract class VideoModuleBase extends BaseCameraModule {

    //#region 常量

    public static final String LOG_TAG = VideoModuleBase.class.getSimpleName();
    public static final String VIDEO_BASE_LOG_PREFIX = "视频模块基类 - ";
    
    // 录制相关常量
    public static final int NO_VALUE = -1;
    public static final int FIRST_INDEX = 0;
    public static final int SWITCH_DELAY_MS = 200;
    //endregion

    //#region 录制状态变量

    // 录制控制
    public VideoRecorder recordPresenter;
    public Uri shutterSoundUri = Uri.parse((new StringBuilder())
            .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .append("://")
            .append(JXApplication.getInstance().getPackageName())
            .append("/")
            .append(R.raw.video_shutter).toString());
    /**
     * Reset to 0 by clearAllState.
     */
    public int recordState = 0;
    //endregion

    //#region 公共方法

    @Override
    public void onStart(Date calendar) {
        // 获取视频UI相关类
        CameraLayoutController CameraLayoutController = host.getLayoutController();
        // Runs on the caller's thread, unlike the other timer callbacks here, which post to the
        // main thread.
        JXVideoRecordView JXVideoRecordView = CameraLayoutController.getVideoRecordView();
        if (JXVideoRecordView != null) {
            JXVideoRecordView.startRecording();
        }
    }

    /**
     * Posts to the main thread so the record view's resetAll always runs on the UI thread,
     * whatever thread the timer reports from.
     */
    @Override
    public void onStop(Date calendar, long duration) {
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                JXVideoRecordView JXVideoRecordView = host.getLayoutController().getVideoRecordView();
                if (JXVideoRecordView != null) {
                    JXVideoRecordView.resetAll();
                }
            }
        });
    }

    /**
     * A null context means the module is detached, so nothing is stopped or shown; otherwise the
     * recorder is stopped before the error dialog appears.
     */
    @Override
    public void onRecordError(int what) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                stopRecording();
                BaseActivity activity = host.getActivity();
                int orientation = OrientationManager.getInstance().getState();
                activity.showMessageDialog(context.getString(R.string.record_error_for_try_caption), orientation, MessageDialog.defaultType, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Handled like a record error: it stops recording and shows the same caption with "(0)"
     * appended, so the two dialogs can be told apart.
     */
    @Override
    public void onRecordFileFinished(String outputFilePath, RecorderParams params) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                stopRecording();
                BaseActivity activity = host.getActivity();
                int orientation = OrientationManager.getInstance().getState();
                activity.showMessageDialog(context.getString(R.string.record_error_for_try_caption) + "(0)", orientation, MessageDialog.defaultType, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * elapsed is final so the posted Runnable can pass it to the record view unchanged.
     */
    @Override
    public void onTick(final long elapsed) {
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                JXVideoRecordView JXVideoRecordView = host.getLayoutController().getVideoRecordView();
                if (JXVideoRecordView != null) {
                    JXVideoRecordView.setElapsedTime(elapsed);
                }
            }
        });
    }

    /**
     * Must run before prepareModule, which attaches this module as listener only when
     * recordPresenter is already set.
     */
    @Override
    public void onModuleStart() {
        recordPresenter = cameraManager.getRecordPresenter();
    }

    /**
     * True only when the recorder is neither recording nor paused; with no presenter, both checks
     * return false, so this returns true.
     */
    @Override
    public boolean isPreviewing() {
        boolean isRecording = isVideoRecording();
        boolean isRecordingPaused = isRecordingPaused();
        boolean noRecording = !isRecording && !isRecordingPaused;
        return noRecording;
    }

    /**
     * A null path ends here, so no thumbnail, scan, loading dismissal or saved hook happens for
     * that call.
     */
    @Override
    public void onRecordProgress(final String mediaPath, double progressMs, final RecorderParams params, final TrackingState result) {
        if (mediaPath == null) {
            return;
        }
        host.getTaskManager().getWorkRunner().execute(new TaskRunner.TaskCallback<Bitmap>() {
            public Bitmap doInBackground() {
                Logger.info(LOG_TAG, "视频录制完成 - 视频路径：" + mediaPath);
                Bitmap bitmap = ThumbnailLoader.getVideoFrameThumbnail(mediaPath);
                FileSaver.scanAndRefreshMedia(context, mediaPath, "video/mp4");
                return bitmap;
            }

            // Order matters: the loading shown by onRecordFileCreated is dismissed first, then
            // onRecordSaved runs, and only then may handleRecordResult start a new recording.
            public void onSuccess(Bitmap thumbnail) {
                if (thumbnail != null) {
                    host.getLayoutController().setBottomPreview(thumbnail);
                }
                BaseActivity activity = host.getActivity();
                if (activity != null) {
                    activity.dismissLoading();
                }
                onRecordSaved();
                handleRecordResult(params, result);
            }

        });
    }
    
    /**
     * The parameterless stop clears the recording and resets recordState through clearAllState.
     */
    @Override
    public void onStop() {
        clearAllState();
    }

    /**
     * Registers the module with both the recorder and the record timer. Without this, none of the
     * recorder or timer callbacks here reach the module.
     */
    @Override
    public void prepareModule() {
        VideoRecorder recordPresenter = this.recordPresenter;
        if (recordPresenter != null) {
            recordPresenter.setListener(this);
        }
        cameraManager.getRecordTimerManager().setListener(this);
    }
    
    //#endregion

    //#region 辅助方法

    public void handleRecordResult(RecorderParams params, TrackingState result) {
        // Restarts recording only when the tracking result is paused and autoStart is set.
        // beginRecording sets autoStart to false, so only a subclass that changes it in
        // onRecordParamsReady triggers the restart.
        if (result.paused && params.autoStart) {
            startRecord();
        }
    }

    /**
     * 子类在开始录制视频时添加录制信息
     */
    public void onRecordParamsReady(RecorderParams params) {
        // morenkong
    }

    /**
     * 清除所有状态 回到初始状态
     */
    public void clearAllState() {
        // Works whether or not a recording is active, because stopRecording only acts while the
        // recorder reports recording.
        Logger.debug(LOG_TAG, "清除所有状态" + " - 当前线程：" + Thread.currentThread());
        stopRecording();
        recordState = 0;
    }

    //#endregion 
    
    //#region 无需实现或者要子类重写

    public boolean shouldResetBottomView() {
        // Default false, so onRecordResumed leaves the bottom recording button alone unless a
        // subclass overrides this.
        return false;
    }

    /**
     * Default true; it controls both showing the record view in onRecordResumed and starting the
     * timer in onRecordPaused.
     */
    public boolean shouldShowVideoRecordView() {
        return true;
    }

    /**
     * 子类在"录制保存"最终完成后做一些事情
     */
    public void onRecordSaved() {
        // morenkong
    }

    @Override
    public void onSwitchCompleted(boolean switched, SessionResolutionInfo resolution, JXCameraSwitchInfo info) {
        // morenkong
    }

    //#endregion
    
    //#region 实现接口

    @Override
    public void onRecordResumed(String mediaPath, RecorderParams params) {
        // Updates the layout for the mode first, then applies the optional bottom-bar and
        // record-view changes, placing the record view for the current orientation state.
        Logger.info(LOG_TAG, "将要开始录制视频" + " 是否使用原生录制：" + params.mirror);
        host.getCameraManager().getCameraSession();
        CameraLayoutController CameraLayoutController = host.getLayoutController();
        JXCameraBottomView JXCameraBottomView = CameraLayoutController.getCameraBottomView();
        // 隐藏或者显示UI
        updateLayoutForMode();
        // 是否应该重置底部UI
        if (shouldResetBottomView()) {
            JXCameraBottomView.showRecordingBtn();
            JXCameraBottomView.startRecordingUi();
        }
        // 是否应该显示视频录制UI
        if (shouldShowVideoRecordView()) {
            JXVideoRecordView JXVideoRecordView = CameraLayoutController.getVideoRecordView();
            if (JXVideoRecordView != null) {
                JXVideoRecordView.showView();
                JXVideoRecordView.applyPosition(host.getOrientationManager().getState());
            }
        }
    }

    @Override
    public void onRecordStopped(String mediaPath, RecorderParams params) {
        // Runs only for params with mirror set: it sends session action 5 with TRUE, then
        // dispatches action 19 with a new request builder.
        if (params.mirror) {
            CameraSessionManager CameraSessionManager = cameraManager.getCameraSession();
            CameraSessionManager.onAction(5, null, Boolean.TRUE);
            CaptureContext CaptureContext = CameraSessionManager.createRequestBuilder(LOG_TAG);
            // If no builder can be created, action 5 has already been applied but action 19 is
            // skipped.
            if (CaptureContext == null) {
                return;
            }
            CaptureContext.label = "视频暂停或恢复录制";
            CameraSessionManager.dispatchActionWithCallback(19, CaptureContext);
        }
    }

    @Override
    public void onRecordFileSaved(String path, RecorderParams params) {
        // Mirror of onRecordStopped with FALSE for action 5; the same null-builder early return
        // applies.
        if (params.mirror) {
            CameraSessionManager CameraSessionManager = cameraManager.getCameraSession();
            CameraSessionManager.onAction(5, null, Boolean.FALSE);
            CaptureContext CaptureContext = CameraSessionManager.createRequestBuilder(LOG_TAG);
            if (CaptureContext == null) {
                return;
            }
            CaptureContext.label = "视频暂停或恢复录制";
            CameraSessionManager.dispatchActionWithCallback(19, CaptureContext);
        }
    }

    @Override
    public void onSurfaceChanged(@NonNull Surface surface, RecorderParams params) {
        CameraSessionManager cameraSession = cameraManager.getCameraSession();
        // Without a live session there is nothing to attach the surface to, so the call logs and
        // returns.
        if (!cameraSession.hasSession()) {
            Logger.info(LOG_TAG, "session停止运行中，无法添加视频编码器的surface给session");
            return;
        }
        Logger.debug(LOG_TAG, VIDEO_BASE_LOG_PREFIX + "需要把视频编码器的surface传给session");
        SessionResolutionInfo resolution = cameraSession.getSessionResolution();
        if (resolution == null) {
            return;
        }
        // The surface is handed over through action 4 before the switch, so the reconfigured
        // session includes it.
        cameraSession.onAction(4, null, surface);
        JXCameraSwitchInfo info = new JXCameraSwitchInfo(5, resolution);
        info.isNeedTakeNativePicture = false;
        info.isShowVisualEffect = false;
        // A switch of type 5 at the current resolution reconfigures the session without a native
        // picture or visual effect. The ignore listener lets it be skipped when the switch info
        // wants to close camera progress.
        info.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                return switchInfo.isWantToCloseCameraProgress();
            }
        };
        cameraManager.switchCamera(info);
    }

    @Override
    public void onSurfaceReady(@NonNull Surface surface, RecorderParams params) {
        CameraSessionManager cameraSession = cameraManager.getCameraSession();
        // Same guard as onSurfaceChanged: with no session, or no session resolution, nothing is
        // changed.
        if (!cameraSession.hasSession()) {
            Logger.info(LOG_TAG, "session停止运行中，无法把视频编码器的surface从session中移除");
            return;
        }
        SessionResolutionInfo resolution = cameraSession.getSessionResolution();
        if (resolution == null) {
            return;
        }
        Logger.debug(LOG_TAG, VIDEO_BASE_LOG_PREFIX + "需要把视频编码器的surface从session中移除");
        // Passing null for action 4 clears the surface, then the same type 5 switch rebuilds the
        // session without it.
        cameraSession.onAction(4, null, null);
        JXCameraSwitchInfo info = new JXCameraSwitchInfo(5, resolution);
        info.isNeedTakeNativePicture = false;
        info.isShowVisualEffect = false;
        info.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                return switchInfo.isWantToCloseCameraProgress();
            }
        };
        cameraManager.switchCamera(info);
    }

    /**
     * Public alias that delegates directly to stopRecording.
     */
    public void stopRecord() {
        stopRecording();
    }

    public void startRecord() {
        // When handleImageUri returns true for the shutter URI, recording starts after 300 ms on
        // the main handler; otherwise it starts at once. The rotation is read when beginRecording
        // runs, not when startRecord is called.
        if (handleImageUri(shutterSoundUri)) {
            host.getTaskManager().getMainHandler().postDelayed(new Runnable() {
                public void run() {
                    beginRecording(currentRotation());
                }
            }, 300L);
        } else {
            beginRecording(currentRotation());
        }
    }

    public void beginRecording(final int rotation) {
        // Ignores calls with no presenter or while already recording, so a double start does not
        // create a second recorder session.
        if (recordPresenter == null) {
            return;
        }
        boolean isRecording = recordPresenter.isRecording();
        if (isRecording) {
            return;
        }
        CameraFpsManager resolutionAndFrameManager = cameraManager.getResolutionAndFrameManager();
        final int cameraSource = host.getOrientationManager().getState();
        final JXAppConfigureParam config = AppConfigManager.getInstance().toParam();
        BluetoothScoManager bluetoothScoManager = host.getBluetoothScoManager();
        boolean hasAudio = cameraManager.getSingleDeviceManager().isOpened();
        // 是否需要打开蓝牙耳机
        if (config.flagF) {
            bluetoothScoManager.tryStartSco();
        }
        // 镜像
        CameraRfModel currSize = resolutionAndFrameManager.getCurrentModel().currentModel;
        // The mirror flag comes from the current model's highSpeed field. Width, height and fps
        // are read here on the calling thread, so a model change during the background step does
        // not affect these params.
        final boolean isMirrorYUV = currSize.highSpeed;
        final String outputPath = recordPresenter.getOutputPath();
        final int width = currSize.width;
        final int height = currSize.height;
        final int frameRate = currSize.fps;
        // Params are built in doInBackground and the recorder is started in onSuccess;
        // onRecordParamsReady therefore runs inside doInBackground.
        host.getTaskManager().getWorkRunner().execute(new TaskRunner.TaskCallback<RecorderParams>() {
            public RecorderParams doInBackground() {
                RecorderParams params = new RecorderParams();
                params.isShowPerDebugInfo = config.flagI && StoragePaths.hasSdCard(context);
                params.outputPath = outputPath;
                params.rotationDegrees = rotation;
                params.colorFormat = rotation;
                params.width = width;
                params.height = height;
                params.frameRate = frameRate;
                // With the single device opened, flagT decides audio; otherwise audio is always
                // on.
                params.hasAudio = hasAudio ? config.flagT : true;
                params.paused = true;
                params.startTimeMs = null;
                params.autoStart = false;
                params.mirror = isMirrorYUV;
                // A MediaStore file descriptor is created only when isShowPerDebugInfo is true and
                // the mode is not 4096; otherwise only outputPath is set.
                if (params.isShowPerDebugInfo && getMode() != 4096) {
                    params.outputFd = StoragePaths.insertVideoToMediaStore(context, outputPath);
                }
                // Bitrate is computed before the subclass hook, so a hook that changes width,
                // height or frameRate does not change the computed bitrate.
                params.computeVideoBitrate();
                onRecordParamsReady(params);
                return params;
            }

            // Starting here, after the background step, means a stopRecording call in between does
            // not cancel this start.
            public void onSuccess(RecorderParams params) {
                recordPresenter.startRecording(params);
            }

        });
    }

    /**
     * Acts only while recording. SCO is released when flagF is set, which matches tryStartSco in
     * beginRecording, before the recorder is stopped.
     */
    public void stopRecording() {
        if (recordPresenter == null) {
            return;
        }
        boolean isRecording = recordPresenter.isRecording();
        if (isRecording) {
            Logger.info(LOG_TAG, "正在录制中，现在结束录制");
            JXAppConfigureParam config = AppConfigManager.getInstance().toParam();
            BluetoothScoManager bluetoothScoManager = host.getBluetoothScoManager();
            // 是否需要关闭蓝牙耳机
            if (config.flagF) {
                bluetoothScoManager.releaseSco();
            }
            recordPresenter.stopRecording();
        }
    }

    /**
     * Shows the not-enough-space toast for the current orientation. It does not stop the recorder
     * itself.
     */
    @Override
    public void onRecordFinish() {
        if (context == null) {
            return;
        }
        int orientation = host.getOrientationManager().getState();
        ToastUtils.show(context, context.getResources().getString(R.string.no_enough_space_size), orientation);
    }

    /**
     * Stops the recorder on the main thread and shows the no-support-record caption as a dialog.
     */
    @Override
    public void onRecordStarted(String mediaPath, RecorderParams params) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                stopRecording();
                BaseActivity activity = host.getActivity();
                int orientation = OrientationManager.getInstance().getState();
                activity.showMessageDialog(context.getString(R.string.no_support_record_caption), orientation, MessageDialog.defaultType, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The timer starts only if prepareModule registered a listener and the module shows the record
     * view.
     */
    @Override
    public void onRecordPaused(String mediaPath, RecorderParams params) {
        boolean shouldShowVideoRecordView = shouldShowVideoRecordView();
        RecordTimer recordTimerManager = cameraManager.getRecordTimerManager();
        boolean hasRecordListener = recordTimerManager.hasListener();
        if (hasRecordListener && shouldShowVideoRecordView) {
            recordTimerManager.start();
        }
    }

    /**
     * Stops and resets the timer, restores the bottom bar, and hides the recording UI before
     * showing a blocking loading indicator.
     */
    @Override
    public void onRecordFileCreated(String tempPath, RecorderParams params, TrackingState result) {
        Logger.info(LOG_TAG, "将要结束录制视频" + params.mirror);
        CameraLayoutController CameraLayoutController = host.getLayoutController();
        JXCameraBottomView JXCameraBottomView = CameraLayoutController.getCameraBottomView();
        cameraManager.getRecordTimerManager().stop();
        cameraManager.getRecordTimerManager().reset();
        refreshBottomBar();
        // 隐藏视频录制UI
        JXCameraBottomView.hideRecordingBtn();
        JXVideoRecordView JXVideoRecordView = CameraLayoutController.getVideoRecordView();
        if (JXVideoRecordView != null) {
            JXVideoRecordView.hideView();
        }
        // 展示loading
        String tip = context.getResources().getString(R.string.wait_stop_record_file);
        // A paused tracking result switches the tip to the exceeded-max-single-file text.
        if (result.paused) {
            tip = context.getResources().getString(R.string.wait_stop_record_exceed_max_single_file);
        }
        int orientation = host.getOrientationManager().getState();
        BaseActivity activity = host.getActivity();
        if (activity != null) {
            // Integer.MAX_VALUE keeps the loading up until onRecordProgress dismisses it after the
            // thumbnail and media scan.
            activity.showDefaultLoading(tip, orientation, Integer.MAX_VALUE,null);
        }
        /// 播放结束快门
        handleImageUri(shutterSoundUri);
    }

    /**
     * Restarts the record view's display on the main thread when the timer resumes.
     */
    @Override
    public void onResume(long now) {
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                JXVideoRecordView JXVideoRecordView = host.getLayoutController().getVideoRecordView();
                if (JXVideoRecordView != null) {
                    JXVideoRecordView.startRecording();
                }
            }
        });
    }

    /**
     * Calls resetRecording on the record view on the main thread.
     */
    @Override
    public void onPause(long now) {
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                JXVideoRecordView JXVideoRecordView = host.getLayoutController().getVideoRecordView();
                if (JXVideoRecordView != null) {
                    JXVideoRecordView.resetRecording();
                }
            }
        });
    }

    /**
     * Orientation is read on the calling thread and passed to the bitmap builder. Saving happens
     * in the background, on the public volume only when flagI is set and an SD card is present.
     */
    @Override
    public void onImageBuffer(final ByteBuffer imageBuffer, final int width, final int height) {
        Logger.info(LOG_TAG, "拍照  ");
        final int cameraSource = host.getOrientationManager().getState();
        host.getTaskManager().getWorkRunner().execute(new TaskRunner.TaskCallback<Bitmap>() {
            public Bitmap doInBackground() {
                Bitmap bitmap = DisplayUtils.createBitmapFromBuffer(width, height, cameraSource, imageBuffer);
                Bitmap createThumbnail = null;
                if (bitmap != null) {
                    createThumbnail = ThumbnailLoader.createThumbnail(bitmap);
                    JXAppConfigureParam JXAppConfigureParam = AppConfigManager.getInstance().toParam();
                    boolean isPublic;
                    isPublic = JXAppConfigureParam.flagI && StoragePaths.hasSdCard(context);
                    FileSaver.SaveOptions options = new FileSaver.SaveOptions();
                    options.publicVolume = isPublic;
                    FileSaver.saveBitmap(context, bitmap, options);
                }
                return createThumbnail;
            }

            public void onSuccess(Bitmap thumbnail) {
                // The gesture is unpended on every success, including when no bitmap or thumbnail
                // was produced.
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                if (thumbnail == null) {
                    return;
                }
                host.getLayoutController().setBottomPreview(thumbnail);
            }

        });
    }

    /**
     * Beauty and filter are reset only when the session preset exactly matches the 4K size from
     * get4kSize(false); any other resolution leaves them unchanged.
     */
    @Override
    public void onStateUpdated(SessionResolutionInfo resolution) {
        Size size4K = VideoSizeUtils.get4kSize(false);
        if (size4K.getWidth() == resolution.presetWidth && size4K.getHeight() == resolution.presetHeight) {
            resetBeautyAndFilter();
        }

    }
    //#endregion

    //#region 其他方法
    public int currentRotation() {
        // Converts the orientation manager's state into degrees through toRotationDegrees.
        int cameraSource = host.getOrientationManager().getState();
        return toRotationDegrees(cameraSource);
    }

    /**
     * False with no presenter, so callers can query before onModuleStart.
     */
    public boolean isVideoRecording() {
        if (recordPresenter == null) {
            return false;
        }
        return recordPresenter.isRecording();
    }

    /**
     * False with no presenter, matching isVideoRecording.
     */
    public boolean isRecordingPaused() {
        if (recordPresenter == null) {
            return false;
        }
        return recordPresenter.isPaused();
    }

    /**
     * Maps states 0, 1, 2 and 3 to 90, 270, 0 and 180 degrees; for example, state 3 gives 180, and
     * an unknown state such as 7 gives 90.
     */
    public int toRotationDegrees(int videoSource) {
        int rotationDegrees = NO_VALUE;
        if (videoSource == 0) {
            rotationDegrees = 90;
        } else if (videoSource == 1) {
            rotationDegrees = 270;
        } else if (videoSource == 3) {
            rotationDegrees = 180;
        } else if (videoSource == 2) {
            rotationDegrees = 0;
        } else {
            // NO_VALUE is never returned, because every other value falls through to 90.
            rotationDegrees = 90; // default
        }
        return rotationDegrees;
    }
    //#endregion
}
