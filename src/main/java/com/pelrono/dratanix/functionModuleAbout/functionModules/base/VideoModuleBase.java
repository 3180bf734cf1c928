/*
 * Drives video recording for a camera module: it starts and stops the shared VideoRecorder,
 * answers its callbacks, and keeps the camera session and recording UI in step. A start goes
 * through startRecordWithRetry to startRecordInternal, which builds RecordParams on the device
 * executor and hands them to startRecord on the result callback. Recorder callbacks then attach or
 * detach the encoder surface through a camera switch, and push timer and progress updates to the
 * UI thread. When a recording completes, the thumbnail and media scan run in the background.
 * recordPresenter is the shared state: until bindRecordPresenter sets it, the recording queries
 * return false and the start and stop methods do nothing.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.buffer.LogUtils;
import camera.callback.ComponentProvider;
import camera2.CameraSession;
import app.common.AsyncExecutor;
import app.common.BitmapFrameUtils;
import app.common.CapabilityChecker;
import app.common.ImageSaver;
import app.common.ThumbnailLoader;
import config.AppConfigureManager;
import app.dialog3.TextStyle;
import app.framerate.FrameRateManager;
import app.pause.BluetoothScoHelper;
import app.pause.OrientationManager;
import video.profile.VideoProfiles;
import camera.ui.CameraOverlayManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.controlRecordingBtn.JXControlRecordingBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoRecordAbout.JXVideoRecordView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress.JXCameraSwitchInfo;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import app.util.ThreadUtils;

import recording.RecordStopInfo;

import frame.CameraFrameParams;

import java.nio.ByteBuffer;
import java.util.Date;

import session.PlaybackState;
import session.SessionMessage;

import recorder2.RecordTimerManager;
import recorder2.VideoRecorder;

import toast.ToastUtils;

/**
 * 相机模块实现 - 视频录制
 */
public abstract class VideoModuleBase extends BaseCameraModule {
    public static final String LOG_PREFIX = "视频模块基类 - ";
    public static final String LOG_TAG = "c";
    /**
     * 未设置的值
     */
    public static final int UNSET_VALUE = -1;
    /**
     * 默认值
     */
    public static final int DEFAULT_VALUE = 0;
    public static final int SHORT_DELAY_MS = 200;
    /**
     * Rotation value kept by the module; clearAllState puts it back to DEFAULT_VALUE.
     */
    public int orientation = DEFAULT_VALUE;
    /**
     * Set only by bindRecordPresenter; every method that reads it checks for null first, except
     * startRecordInternal's result callback, onRecordSaved and onRecordStopped's caller.
     */
    public VideoRecorder recordPresenter;
    /**
     * Built when the instance is created from the application package name and the raw shutter
     * sound resource, so the application context must already exist at that point.
     */
    public Uri shutterSoundUri = Uri.parse("android.resource://" + JXApplication.getAppContext().getPackageName() + "/" + R.raw.video_shutter);

    @Override
    public void onRecordTick(Date date) {
        // Runs on whatever thread the recorder calls from, unlike the other timer callbacks below,
        // which post to the UI thread.
        JXVideoRecordView recordView = componentProvider.getRecorderParams().getVideoRecordView();
        if (recordView != null) {
            recordView.refreshRecordTime();
        }
    }

    @Override
    public void onRecorderPrepared(String outputPath, RecordParams params) {
        // Without a context the message string cannot be loaded, so the callback does nothing at
        // all.
        if (context == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any running recording is stopped before the dialog appears, so the dialog is
                // never shown over a recording that is still going.
                stopRecordIfRunning();
                BaseActivity activity = componentProvider.getActivity();
                int orientation = OrientationManager.getInstance().getOrientation();
                String message = context.getString(R.string.no_support_record_caption);
                TextStyle style = TextStyle.createDefault();
                //设置旋转角度
                style.rotation = orientation;
                new JXCustomMessageDialog(activity, dialogParent, style, message).show();
            }
        });
    }

    @Override
    public boolean isExposureEnabled() {
        // Exposure is blocked only while the recorder reports it is recording; while it is
        // stopping, or when no recorder is bound, exposure is allowed.
        return !isVideoRecording();
    }

    @Override
    public void onRecordCompleted(String path, double progress, RecordParams params, RecordStopInfo info) {
        //如果视频录制完成
        if (!(path == null)) {
            componentProvider.getDeviceInfo().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    LogUtils.debug(LOG_TAG, "视频录制完成 - 视频路径：" + path);
                    // Loading the thumbnail and scanning the file as video/mp4 both touch storage,
                    // so they run on the executor rather than the caller's thread.
                    Bitmap thumbnail = ThumbnailLoader.loadVideoThumbnail(path);
                    ImageSaver.scanFile(context, path, "video/mp4");
                    return thumbnail;
                }

                @Override
                public void onPostResult(Bitmap bitmap) {
                    // If the thumbnail could not be made, the bottom preview keeps its old image,
                    // but the loading dialog is still dismissed and the finish steps still run.
                    if (!(bitmap == null)) {
                        componentProvider.getRecorderParams().updateBottomBitmap(bitmap);
                    }
                    BaseActivity activity = componentProvider.getActivity();
                    if (!(activity == null)) {
                        activity.dismissLoadingDialog();
                    }
                    // The subclass hook runs before handleRecordFinished, so a subclass sees the
                    // finish before any file-size limit handling.
                    onRecordFinishedHook();
                    VideoModuleBase.this.handleRecordFinished(params, info);
                }
            });
        }
    }

    @Override
    public void onRecordPause(String path, RecordParams params) {
        // Only recordings whose params have enableAudio set touch the session here; onRecordFinish
        // does the same steps with FALSE instead of TRUE.
        if (params.enableAudio) {
            CameraSession session = cameraManager.getCameraSession();
            // The parameter is set before the message is obtained, so it stays set even when
            // obtainMessage returns null and no message 19 is sent.
            session.setParameter(5, null, Boolean.TRUE);
            SessionMessage msg = session.obtainMessage(LOG_TAG);
            if (msg == null) {
                return;
            }
            msg.reason = "视频暂停或恢复录制";
            session.sendMessage(19, msg);
        }
    }

    @Override
    public void onRecordProgress(long progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JXVideoRecordView recordView = componentProvider.getRecorderParams().getVideoRecordView();
                if (recordView != null) {
                    recordView.setRecordProgress(progress);
                }
            }
        });
    }

    @Override
    public void onRecordResume(String path, RecordParams params) {
        boolean enabled = isRecordEnabled();
        RecordTimerManager timerManager = cameraManager.getRecordTimerManager();
        // The timer resumes only if it is paused and isRecordEnabled allows it; a subclass that
        // turns recording off leaves the timer paused.
        if (timerManager.isPaused() && enabled) {
            timerManager.resume();
        }
    }

    @Override
    public void onRecordStop(String path, RecordParams params) {
        LogUtils.debug(LOG_TAG, "将要开始录制视频 是否使用原生录制：" + params.enableAudio);
        //获取cameraSession
        final CameraSession cameraSession = componentProvider.getCameraManager().getCameraSession();
        CameraOverlayManager recorderParams = componentProvider.getRecorderParams();
        //相机底部控件
        JXCameraBottomView cameraBottomView = recorderParams.getCameraBottomView();
        // The recording UI is shown on every call, whether or not native recording is in use; only
        // the menu hiding and control display depend on isUsingNativeRecord.
        showRecordingUi();
        if (isUsingNativeRecord()) {
            cameraBottomView.hideMenusForRecording();
            cameraBottomView.showRecordingControls();
        }
        // The record view starts its display and takes the storage helper's orientation only when
        // isRecordEnabled is true and the view exists.
        if (isRecordEnabled()) {
            JXVideoRecordView videoRecordView = recorderParams.getVideoRecordView();
            if (videoRecordView != null) {
                videoRecordView.startRecordDisplay();
                videoRecordView.setOrientation(componentProvider.getStorageHelper().getOrientation());
            }
        }
    }

    @Override
    public void onRecordReset() {
        if (context == null) {
            return;
        }
        int cameraFacing = componentProvider.getStorageHelper().getOrientation();
        Context context = this.context;
        // The storage helper's orientation is passed to the toast, so the out-of-space message is
        // turned to match the current capture direction.
        ToastUtils.show(context, context.getResources().getString(R.string.no_enough_space_size), cameraFacing);
    }


    @Override
    public void bindRecordPresenter() {
        // Must run before any recording method, because the start, stop, pause and status methods
        // all read recordPresenter and skip their work while it is null.
        recordPresenter = cameraManager.getRecordPresenter();
    }


    @Override
    public void onRecordTimeTick(Date date, long cameraFacing) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is fetched again on the UI thread, so a view removed before the
                // runnable runs is simply skipped.
                if (componentProvider.getRecorderParams().getVideoRecordView() != null) {
                    componentProvider.getRecorderParams().getVideoRecordView().onRecordTimerStart();
                }
            }
        });
    }

    @Override
    public boolean isTorchOn() {
        boolean recording = isVideoRecording();
        boolean processing = isProcessing();
        // The torch is allowed only when the recorder is neither recording nor stopping; for
        // example, during a stop that is still in progress it returns false.
        return !recording && !processing;
    }

    //重置录制状态
    @Override
    public void resetRecordState() {
        // Besides the stop, this resets orientation to DEFAULT_VALUE; see clearAllState.
        clearAllState();
    }

    @Override
    public void onRecordError(String path, RecordParams params) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //停止录制
                stopRecordIfRunning();
                BaseActivity activity = componentProvider.getActivity();
                int orientation = OrientationManager.getInstance().getOrientation();
                // The fixed "(0)" suffix sets this message apart from the same caption shown by
                // onRecordStateChanged, which has no suffix.
                String caption = context.getString(R.string.record_error_for_try_caption) + "(0)";
                TextStyle style = TextStyle.createDefault();
                //设置旋转角度
                style.rotation = orientation;
                new JXCustomMessageDialog(activity, dialogParent, style, caption).show();
            }
        });
    }


    @Override
    public void onRecordFinish(String path, RecordParams params) {
        if (params.enableAudio) {
            CameraSession session = cameraManager.getCameraSession();
            session.setParameter(5, null, Boolean.FALSE);
            SessionMessage msg = session.obtainMessage(LOG_TAG);
            if (msg == null) {
                return;
            }
            msg.reason = "视频暂停或恢复录制";
            session.sendMessage(19, msg);
        }
    }


    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
    }

    @Override
    public void onSurfaceReady(@NonNull Surface surface, RecordParams params) {
        CameraSession session = cameraManager.getCameraSession();
        // The encoder surface can only be given to a running session; if the session has stopped,
        // the surface is dropped and only logged.
        if (!session.isRunning()) {
            LogUtils.debug(LOG_TAG, "session停止运行中，无法添加视频编码器的surface给session");
            return;
        }
        LogUtils.error(LOG_TAG, "视频模块基类 - 需要把视频编码器的surface传给session");
        PlaybackState playbackState = session.getCurrentState();
        if (playbackState == null) {
            return;
        }
        //视频编码器的surface传给session
        session.setParameter(4, null, surface);
        // A switch of type 5 on the current playback state restarts the session with the new
        // output set; it takes no native picture and shows no visual effect.
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(5, playbackState);
        switchInfo.isNeedTakeNativePicture = false;
        switchInfo.isShowVisualEffect = false;

        switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                // The switch may be skipped when it would close the camera, so adding the surface
                // does not override a close that is already under way.
                return switchInfo.isWantToCloseCameraProgress();
            }
        };

        cameraManager.switchCamera(switchInfo);
    }

    @Override
    public void onSwitchStarted(PlaybackState playbackState) {
        Size size4k = VideoProfiles.size4k(false);
        // Both sides must match: for example, a playback state with the 4K width but a different
        // height does not call on4kSizeSelected.
        if (size4k.getWidth() == playbackState.width && size4k.getHeight() == playbackState.height) {
            on4kSizeSelected();
        }
    }

    @Override
    public void onSurfaceChanged(@NonNull Surface surface, RecordParams params) {
        CameraSession session = cameraManager.getCameraSession();
        if (!session.isRunning()) {
            LogUtils.debug(LOG_TAG, "session停止运行中，无法把视频编码器的surface从session中移除");
            return;
        }
        PlaybackState playbackState = session.getCurrentState();
        // Unlike onSurfaceReady, this checks the playback state before logging, so a null state
        // returns without any log about removing the surface.
        if (playbackState == null) {
            return;
        }
        LogUtils.error(LOG_TAG, "视频模块基类 - 需要把视频编码器的surface从session中移除");
        session.setParameter(4, null, null);
        JXCameraSwitchInfo switchInfo = new JXCameraSwitchInfo(5, playbackState);
        switchInfo.isNeedTakeNativePicture = false;
        switchInfo.isShowVisualEffect = false;

        switchInfo.ignoreListener = new JXCameraSwitchInfo.JXCameraSwitchIgnoreInterface() {
            @Override
            public boolean isCanIgnore(@NonNull JXCameraSwitchInfo switchInfo) {
                return switchInfo.isWantToCloseCameraProgress();
            }
        };

        cameraManager.switchCamera(switchInfo);
    }

    /**
     * 录制完成
     */
    public void handleRecordFinished(RecordParams params, RecordStopInfo info) {
        // Both flags are needed; for params built by startRecordInternal, trimEnabled is false
        // unless onRecordParamsReady sets it, so this branch stays off by default.
        if (info.exceededMaxFileSize && params.trimEnabled) {
            onSingleFileLimitReached();
        }
    }

    @Override
    public void onRecordTimerFrame(long time) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (componentProvider.getRecorderParams().getVideoRecordView() != null) {
                    componentProvider.getRecorderParams().getVideoRecordView().updateTimerFrame();
                }
            }
        });
    }

    @Override
    public void onSwitchStateChanged(boolean state, PlaybackState playbackState, JXCameraSwitchInfo switchInfo) {
    }

    public void clearAllState() {
        // The thread is logged because this can be called from other threads as well as the UI
        // thread.
        LogUtils.error(LOG_TAG, "清除所有状态 - 当前线程：" + Thread.currentThread());
        stopRecordIfRunning();
        orientation = DEFAULT_VALUE;
    }

    //获取画面所在角度
    public int getRotationForCamera(int camera) {
        // Maps a camera orientation code to degrees: 0 gives 90, 1 gives 270, 3 gives 180 and 2
        // gives 0; any other code, for example 7, falls through to 90.
        if (camera == 0) {
            return 90;
        }
        if (camera == 1) {
            return 270;
        }
        if (camera == 3) {
            return 180;
        }
        if (camera == 2) {
            return DEFAULT_VALUE;

        }
        return 90;
    }

    public int getRotationDegrees() {
        // The orientation code comes from the storage helper, so startRecordWithRetry passes the
        // degrees for the current capture direction.
        return getRotationForCamera(componentProvider.getStorageHelper().getOrientation());
    }

    public boolean isRecordingPaused() {
        VideoRecorder videoRecorder = recordPresenter;
        //判断录制是否暂停
        if (videoRecorder == null) {
            // With no recorder bound, the recording counts as not paused, so onExpand takes the
            // pause branch only if isVideoRecording is also true.
            return false;
        }
        return videoRecorder.isPaused();
    }

    @Override
    public boolean isMuted() {
        //判断是否在录制中
        boolean recording = isVideoRecording();
        //是否正在停止
        boolean processing = isProcessing();
        //如果录制中
        if (recording) {
            //停止录制
            stopRecordIfRunning();
            return false;
        } else if (!processing) {
            return true;
        }
        return false;
    }

    //录制回调
    public void onRecordParamsReady(RecordParams params) {

    }

    public boolean isVideoRecording() {
        VideoRecorder recorder = recordPresenter;
        if (recorder == null) {
            return false;
        }
        // The recorder is read once into a local variable, so both the null check and the query
        // use the same reference even if the field changes.
        return recorder.isRecording();
    }

    public boolean isProcessing() {
        VideoRecorder recorder = recordPresenter;
        if (recorder == null) {
            return false;
        }
        // Reports the recorder's stopping phase; callers combine it with isVideoRecording to tell
        // idle apart from a stop that is still in progress.
        return recorder.isStopping();
    }

    @Override
    public void onRecordTimeChange(long timeChange) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (componentProvider.getRecorderParams().getVideoRecordView() != null) {
                    componentProvider.getRecorderParams().getVideoRecordView().refreshRecordTime();
                }
            }
        });

    }

    //拍照
    @Override
    public void onByteFrame(ByteBuffer photoBuf, int width, int height) {
        LogUtils.debug(LOG_TAG, "拍照  ");
        // The orientation is read on the calling thread before the task starts, so the bitmap uses
        // the direction in force when the frame arrived.
        final int cameraFacing = componentProvider.getStorageHelper().getOrientation();
        componentProvider.getDeviceInfo().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                // The bitmap is built and saved on the executor; only the thumbnail goes back to
                // the UI, and a null bitmap skips saving entirely.
                Bitmap bitmap = BitmapFrameUtils.createBitmap(width, height, cameraFacing, photoBuf);
                if (!(bitmap == null)) {
                    Bitmap thumbnail = ThumbnailLoader.createThumbnail(bitmap);
                    AppConfigureManager configureManager = AppConfigureManager.getInstance();
                    JXAppConfigureParam configureParam = configureManager.toParam();
                    // Custom storage is used only when the configuration enables it and the
                    // storage check passes; otherwise the save uses the default location.
                    boolean is = configureParam.customStorageEnabled && CapabilityChecker.isStorageAvailable(context);
                    ImageSaver.MediaSaveParams saveParams = new ImageSaver.MediaSaveParams();
                    saveParams.useCustomStorage = is;
                    ImageSaver.saveBitmap(context, bitmap, saveParams);
                    return thumbnail;
                }
                return null;
            }

            @Override
            public void onPostResult(Bitmap bitmap) {
                // The pending gesture is released before the null check, so a failed capture still
                // frees the gesture handler.
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                if (bitmap == null) {
                    return;
                }
                componentProvider.getRecorderParams().updateBottomBitmap(bitmap);
            }
        });
    }

    @Override
    public void onRecordSaved(String path, RecordParams params, RecordStopInfo info) {
        LogUtils.debug(LOG_TAG, "将要结束录制视频" + params.enableAudio);
        CameraOverlayManager recorderParams = componentProvider.getRecorderParams();
        JXCameraBottomView cameraBottomView = recorderParams.getCameraBottomView();
        //获取录制计时管理器
        RecordTimerManager timerManager = cameraManager.getRecordTimerManager();
        // The timer is reset and hidden before the UI changes, so the timer does not keep running
        // after the recording controls are restored.
        timerManager.reset();
        timerManager.hideTimerView();
        hideRecordingUi();
        cameraBottomView.restoreAfterRecording();
        JXVideoRecordView videoRecordView = recorderParams.getVideoRecordView();
        if (videoRecordView != null) {
            videoRecordView.stopRecordDisplay();
        }
        String message = context.getResources().getString(R.string.wait_stop_record_file);
        // The message changes when the stop was caused by the file reaching its size limit, so the
        // user sees why the recording ended.
        if (info.exceededMaxFileSize) {
            message = context.getResources().getString(R.string.wait_stop_record_exceed_max_single_file);
        }
        int caption = componentProvider.getStorageHelper().getOrientation();
        //获取当前Activity
        BaseActivity activity = componentProvider.getActivity();
        if (activity != null) {
            // The third argument is 1000 unless the recorder reports at least 1000 recorded
            // seconds; for example, 1200 seconds gives Integer.MAX_VALUE, while 999 keeps 1000.
            int index = 1000;
            if (recordPresenter.getRecordedSeconds() >= 1000) {
                index = Integer.MAX_VALUE;
            }
            // When the dialog finishes, onRecordStopped hides the recording UI again and dismisses
            // the dialog for this same activity.
            activity.showLoadingDialogDefault(message, caption, index, () -> onRecordStopped(activity));
        }
        //播放快门声音
        playSound(shutterSoundUri);
    }

    @Override
    public void onRecordStateChanged(int state) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the same timer and UI teardown as onRecordSaved, then stops the recorder
                // and shows the error dialog, all on the UI thread.
                RecordTimerManager timerManager = cameraManager.getRecordTimerManager();
                timerManager.reset();
                timerManager.hideTimerView();
                hideRecordingUi();
                // 停止录制
                stopRecordIfRunning();
                BaseActivity activity = componentProvider.getActivity();
                int orientation = OrientationManager.getInstance().getOrientation();
                String caption = context.getString(R.string.record_error_for_try_caption);
                TextStyle style = TextStyle.createDefault();
                //设置旋转角度
                style.rotation = orientation;
                new JXCustomMessageDialog(activity, dialogParent, style, caption).show();
            }
        });
    }

    private void onRecordStopped(BaseActivity activity) {
        // The recording UI is hidden again here, so it stays hidden even if something showed it
        // while the loading dialog was up.
        hideRecordingUi();
        activity.dismissLoadingDialog();
    }

    public boolean isUsingNativeRecord() {
        // Subclasses override this to hide the menus and show the recording controls in
        // onRecordStop; the base class returns false.
        return false;
    }

    public boolean isRecordEnabled() {
        // Subclasses can return false to skip the record view display in onRecordStop and the
        // timer resume in onRecordResume.
        return true;
    }

    public void onRecordFinishedHook() {

    }

    public void cancelRecord() {
        // Cancelling is the same as stopping: the file already being written is handed to the
        // recorder's normal stop path.
        stopRecordIfRunning();
    }

    //开始录制
    public void startRecordWithRetry() {
        //播放快门声音
        if (playSound(shutterSoundUri)) {
            componentProvider.getDeviceInfo().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecordInternal(getRotationDegrees());
                }
            }, 300L);
        } else {
            startRecordInternal(getRotationDegrees());
        }
    }

    //开始录制
    public void startRecordInternal(int degrees) {
        // These early returns make a second start ignored while the recorder is recording or
        // stopping, so only one recording runs at a time.
        VideoRecorder recorder = recordPresenter;
        if (recorder == null) {
            return;
        }
        if (recorder.isRecording()) {
            return;
        }
        if (recordPresenter.isStopping()) {
            return;
        }
        //获取调整后的 分辨率和帧率
        FrameRateManager frameRateManager = cameraManager.getResolutionAndFrameManager();
        // The values below are read on the calling thread and captured as finals, so the
        // background task does not read the managers again.
        int frameRate = componentProvider.getStorageHelper().getOrientation();
        //获取配置后的Param对象
        final JXAppConfigureParam configureParam = AppConfigureManager.getInstance().toParam();
        BluetoothScoHelper appContext = componentProvider.getAppContext();
        //是否为单设备
        final boolean isSingleDevice = cameraManager.getSingleDeviceManager().isSingleDevice();
        // 蓝牙录制调用蓝牙
        if (configureParam.bluetoothRecordEnabled) {
            // Bluetooth SCO starts before the params are built; stopRecordIfRunning releases it
            // only if the same configuration flag is still on at stop time.
            appContext.startScoIfSupported();
        }
        //获取相机帧参数信息
        CameraFrameParams params = frameRateManager.getCurrentModel().frameParams;
        boolean isEnableAudio = params.useNativeRecord();
        final String outputPath = recordPresenter.createOutputPath();
        final int width = params.width;
        final int height = params.height;
        // The params are built on the executor because the storage check and descriptor opening
        // touch storage. startRecord is called from onPostResult with the finished params.
        componentProvider.getDeviceInfo().getExecutor().execute(new AsyncExecutor.Task<RecordParams>() {
            @Override
            public RecordParams doInBackground() {
                RecordParams recordParams = new RecordParams();
                boolean overwriteOutput = false;
                // Custom storage needs both the configuration flag and a successful storage check;
                // when it is used, overwriteOutput is true and a descriptor may be opened below.
                if (configureParam.customStorageEnabled && CapabilityChecker.isStorageAvailable(context)) {
                    overwriteOutput = true;
                }
                recordParams.overwriteOutput = overwriteOutput;
                recordParams.outputPath = outputPath;
                recordParams.frameRate = frameRate;
                recordParams.keyFrameInterval = degrees;
                recordParams.videoWidth = width;
                recordParams.videoHeight = height;
                recordParams.videoRotation = params.rotation;
                //是否启用视频编码
                recordParams.enableVideo = !isSingleDevice || configureParam.singleDeviceVideoEnabled;
                recordParams.useFastStart = true;
                recordParams.maxDurationMs = null;
                recordParams.trimEnabled = false;
                recordParams.enableAudio = isEnableAudio;

                // The output descriptor is opened only for custom storage and only when the module
                // type is not 4096; otherwise the recorder writes to outputPath alone.
                if (overwriteOutput && getModuleType() != 4096) {
                    recordParams.outputDescriptor = CapabilityChecker.openOutputDescriptor(context, outputPath);
                }
                recordParams.computeVideoBitrate();
                // This hook runs on the executor thread after every field and the bitrate are set.
                // A subclass can still change the params here before startRecord receives them.
                onRecordParamsReady(recordParams);
                return recordParams;
            }

            @Override
            public void onPostResult(RecordParams recordParams) {
                // startRecord runs on the executor's result callback, so the recorder receives
                // params only after the background build and the hook have finished.
                recordPresenter.startRecord(recordParams);
            }
        });
    }

    //停止录制
    public void stopRecordIfRunning() {
        VideoRecorder recorder = recordPresenter;
        if (recorder == null) {
            return;
        }
        // Only an active recording is stopped; a recorder that is already stopping is left alone,
        // so a stop is not asked for twice.
        if (recorder.isRecording()) {
            LogUtils.debug(LOG_TAG, "正在录制中，现在结束录制");
            //获取配置后的Param对象
            JXAppConfigureParam configureParam = AppConfigureManager.getInstance().toParam();
            BluetoothScoHelper appContext = componentProvider.getAppContext();
            if (configureParam.bluetoothRecordEnabled) {
                appContext.release();
            }
            recordPresenter.stop();
        }
    }

    @Override
    public void onExpand() {
        ComponentProvider componentProvider = this.componentProvider;
        JXCameraManager cameraManager = componentProvider.getCameraManager();
        //控制录制按钮
        JXControlRecordingBtn controlRecordingBtn = componentProvider.getRecorderParams().getCameraBottomView().getControlRecordingBtn();
        //获取录制计时器
        RecordTimerManager timerManager = cameraManager.getRecordTimerManager();
        // The recorder is fetched from the camera manager again instead of using the field, while
        // the status checks read the field through isVideoRecording.
        VideoRecorder recordPresenter = cameraManager.getRecordPresenter();
        // The control toggles only during a recording: a paused recording resumes with the stop
        // icon shown, and a running one pauses with the start icon shown.
        if (isVideoRecording()) {
            if (isRecordingPaused()) {
                LogUtils.error(LOG_TAG, "视频恢复录制");
                controlRecordingBtn.showStopIcon();
                timerManager.startOrResume();
                recordPresenter.resume();
            } else {
                LogUtils.error(LOG_TAG, "视频暂停录制");
                controlRecordingBtn.showStartIcon();
                timerManager.pause();
                recordPresenter.pause();
            }
        }
    }
}
