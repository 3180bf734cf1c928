/*
 * Camera module page that steps a template-driven recording flow through its screens: a
 * RecordFlowController holds the flow state, and a MireLorContainer shows the view for each state.
 * bindRecordPresenter creates the controller and onPreviewReady creates the container, so most
 * other methods need both of them to have run first. dispatchPresenterMode maps the controller's
 * numeric state to a handler that shows a view and moves the controller into the matching state
 * only if that view now exists. Recorder callbacks drive the record view's progress and, for
 * template recordings, redirect the output file and end each clip at the template's duration.
 * Hold, countdown and size-lock events start, cancel or stop recording, in one case through a
 * save-draft dialog.
 */
package app.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import app.activity.ActivityHolder;
import app.broadcast.BroadcastRegistry;
import app.common.CapabilityChecker;
import app.common.DeviceCheck;
import app.common.FileUtils2;
import app.common.StorageAccessUtil;
import app.dialog3.MessageDialogStyle;
import controller.RecordFlowController;
import app.mirelor.MireLorContainer;
import app.modules.FunctionModuleManager;
import app.pause.CountDownManager;
import app.pause.OrientationManager;
import app.record.RecordStopInfo;
import app.util.StringUtils;

import camera.callback.ParamsProvider;
import camera.callback.RecorderCallback;
import camera.ui.CameraOverlayManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.VideoModuleBase;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import com.pelrono.medialibrary.recorder.params.RecordParams;

import java.io.File;
import java.util.ArrayList;

public class MasterRecordPage extends VideoModuleBase implements RecorderCallback, ParamsProvider,
        RecordFlowController.RecordCallback, BroadcastRegistry.Listener {

    public static final String TAG = "a";

    /**
     * Built on the first onPreviewReady and reused afterwards; many methods use it without a null
     * check, so they must not run before the preview is ready.
     */
    public MireLorContainer recordController;
    /**
     * Created in bindRecordPresenter and kept across later binds; the boolean queries at the end
     * of the class delegate to it without a null check.
     */
    public RecordFlowController presenter;
    /**
     * Path from the most recent progress callback; the posted progress task reads this field when
     * it runs, so it can hold a newer path than the call that posted the task.
     */
    public String filePath;
    /**
     * Set when a hold arrives while instructions are active and cleared by resumeIfPending, so the
     * base resume runs once for each such cancel.
     */
    public boolean pendingRestore = false;
    /**
     * Bound to the main looper; progress handling uses it to run its view and controller work on
     * the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The dialog last created by showSaveDraftDialog, kept so that orientation changes can
     * re-animate it.
     */
    public JXCustomMessageDialog messageDialog;

    @Override
    public void onOrientationStateChanged(int orientation, int physicalRotation) {
        // 如果录制容器存在，通知其方向已改变
        if (recordController != null) {
            recordController.onSmartIndexChanged(orientation);
        }

        // 如果消息对话框存在，更新其方向动画效果
        if (messageDialog != null) {
            messageDialog.applyDialogAnimation(orientation,true);
        }

    }

    /**
     * A missing controller reads as 0, the same value dispatchPresenterMode treats as the SymeLor
     * state.
     */
    public int getPresenterMode() {
        if (presenter == null) {
            return 0;  // 返回默认值
        }
        return presenter.getState();
    }

    public final void restartPreview() {
        // Removes the SymeLor view only when one is shown; the container itself must already
        // exist.
        if(recordController.getSymeLorView() != null) {
            recordController.removeSymeLorView();
        }
    }

    /**
     * Gives the recorder the flow controller as its parameter source; this is null until
     * bindRecordPresenter has created it.
     */
    @Override
    public RecordFlowController getParams() {
        return presenter;
    }

    /**
     * Each handler shows its view first and advances the controller only if that view exists, so a
     * view that fails to appear leaves the state unchanged. States 2, 8, 10 and any unlisted value
     * match no case and change nothing, and the controller must be non-null here.
     */
    public final void dispatchPresenterMode() {
        // 根据 presenter 的状态来决定调用哪个处理模式
        switch (this.presenter.getState()) {
            case 0:
                handleModeZero();  // 调用 handleModeZero 方法
                break;
            case 1:
                handleModeOne();  // 调用 handleModeOne 方法
                break;
            case 3:
                handleModeThree();  // 调用 handleModeThree 方法
                break;
            case 4:
                handleModeFour();  // 调用 handleModeFour 方法
                break;
            case 5:
                handleModeFive();  // 调用 handleModeFive 方法
                break;
            case 6:
                handleModeSix();  // 调用 handleModeSix 方法
                break;
            case 7:
                handleModeSeven();  // 调用 handleModeSeven 方法
                break;
            case 9:
                handleModeNine();  // 调用 handleModeNine 方法
                break;
            case 11:
                handleModeEleven();  // 调用 handleModeEleven 方法
                break;
            case 12:
                handleModeTwelve();  // 调用 handleModeTwelve 方法
                break;
            case 13:
                handleModeThirteen();  // 调用 handleModeThirteen 方法
                break;
            case 14:
                handleModeFourteen();  // 调用 handleModeFourteen 方法
                break;
        }
    }

    @Override
    public void bindRecordPresenter() {
        // The base binding always runs first; without a camera host the method returns before it
        // creates or wires a controller.
        super.bindRecordPresenter();


        if (cameraHost == null) {
            return;
        }

        // Only the first bind creates the controller, so the flow state survives later binds; the
        // module manager comes from a reference field inherited from the base class.
        if (this.presenter == null) {
            FunctionModuleManager moduleManager = moduleManagerRef.get();

            this.presenter = new RecordFlowController(moduleManager);

        }

        // The callback is set again on every bind, even when the controller already existed.
        this.presenter.setCallback(this);
    }

    @Override
    public void onTemplatesSaved(ArrayList<JXMireLorModel> templates, String directory, long duration) {
        if(recordController != null) {
            // Saved templates, their directory and the duration are forwarded only once the
            // container exists.
            recordController.onComposeResult(templates, directory, duration);
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();

        // The first ready preview builds the container, passing this page for three roles along
        // with the controller, which is still null if binding returned early; each later preview
        // re-shows the view for the current flow state instead.
        if (this.recordController == null) {
            recordController = new MireLorContainer(this.context, this, this, this.presenter);

        } else {
            dispatchPresenterMode();
        }

        Activity activity = ActivityHolder.getInstance().getActivity();
        if(this.presenter != null) {
            // On every ready preview the controller receives the activity held by the holder, when
            // a controller exists.
            this.presenter.prepareActivity(activity);
        }
    }

    @Override
    public void resetRecordState() {

        // All state is cleared before the overlay's zoom and auto-parameter views are paused;
        // onResumeState resumes both, and the camera host must exist.
        clearAllState();

        CameraOverlayManager overlayManager = cameraHost.getOverlayManager();
        overlayManager.getZoomView().pause();
        overlayManager.getAutoParameterView().pause();

        if (this.presenter != null) {
            // The gesture listener restored here is cleared again in onResumeState.
            this.presenter.restoreGestureListener();
        }

    }

    @Override
    public void onAction(String bm, Intent intent) {
        switch (bm) {
            case "Key_CameraActivity_OnStop":
                // State 3 is the one handleModeThree enters after it shows the record view, so an
                // activity stop cancels only that recording; this branch needs a bound controller.
                if (presenter.getState() == 3) {
                    this.cancelRecord();
                }

                break;
            case "Key_CameraActivity_View_ManualParameter_Hidden":

                if (this.presenter != null) {
                    int state2 = presenter.getState();
                    // The manual-parameter panel is hidden only in states 0, 1, 4, 7 and 9; for
                    // example, state 3 (the record state) leaves it as it is.
                    if (state2 == 0 || state2 == 1 || state2 == 4 ||
                            state2 == 7 || state2 == 9) {
                        cameraHost.getOverlayManager().getAutoParameterView().hideManualParameter();
                    }
                }




                break;
        }



    }

    /**
     * Physical rotation changes are ignored on this page.
     */
    @Override
    public void onAngleChanged(int physicalRotation) {

    }

    @Override
    public void setProgress(int progress) {
        // Progress reaches the record view only when both the container and that view exist;
        // otherwise it is dropped.
        if (recordController == null) {
            return;
        }
        JXGalviRixRecordView recordView = recordController.getGalviRixRecordView();
        if (recordView == null) {
            return;
        }
        recordView.setCurrentProgress(progress);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();

        // Needs the container from onPreviewReady, whose view group becomes the preview container
        // before the overlay views resume.
        setPreviewContainer(recordController.getViewGroup());

        CameraOverlayManager overlayManager = cameraHost.getOverlayManager();

        // 恢复摄像头缩放和自动参数设置
        overlayManager.getZoomView().resume();
        overlayManager.getAutoParameterView().resume();

        // 清除presenter的手势监听器
        if (presenter != null) {
            presenter.clearGestureListener();
        }

    }

    @Override
    public void onRecordPause(String path, RecordParams params) {
        // Each recorder event runs the base handling first, then drives the record view's selected
        // progress: pause starts it, finish pauses it, stop resumes it and save finishes it,
        // skipping the step when no record view is shown.
        super.onRecordPause(path, params);

        if (recordController.getGalviRixRecordView() != null) {
            recordController.getGalviRixRecordView().startSelectedProgress();
        }
    }

    @Override
    public void onRecordFinish(String path, RecordParams params) {
        super.onRecordFinish(path, params);

        if (recordController.getGalviRixRecordView() != null) {
            recordController.getGalviRixRecordView().pauseSelectedProgress();
        }
    }

    @Override
    public void onRecordStop(String path, RecordParams params) {
        super.onRecordStop(path, params);

        if (recordController.getGalviRixRecordView() != null) {
            recordController.getGalviRixRecordView().resumeSelectedProgress();
        }
    }

    @Override
    public void onRecordSaved(String path, RecordParams params, RecordStopInfo stopInfo) {
        super.onRecordSaved(path, params, stopInfo);

        if (recordController.getGalviRixRecordView() != null) {
            recordController.getGalviRixRecordView().finishSelectedProgress();
        }

        // Only a save refreshes the host's record manager; pause, finish and stop leave it alone.
        cameraHost.getRecordManager().refresh();
    }

    @Override
    public void onRecordProgress(String path, double value, RecordParams params, RecordStopInfo stopInfo) {
        // The path is stored before any check, so it is kept even when no controller is bound.
        this.filePath = path;

        if (presenter == null) {
            return;
        }

        // 从 presenter 获取当前选择的模板
        if (this.presenter.getCurrentTemplate() == null) {
            // Without a current template the base class handles the progress and nothing is
            // posted.
            super.onRecordProgress(path, value, params, stopInfo);
            return;
        }

        // The template is read again inside the posted task, and if it has become null by then the
        // task does nothing.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JXMireLorModel mireLorModel = presenter.getCurrentTemplate();
                if (mireLorModel == null) {
                    return;
                }
                // Reaching the template duration hands the templates, clip index, params and
                // record mode to the container; e.g. with a duration of 5000, a value of 5000 or
                // 5200 takes this branch, while 3000 stops recording, resets progress and saves
                // the file at filePath.
                if (value >= mireLorModel.getDuration()) {
                    if (recordController != null) {

                        ArrayList<JXMireLorModel> templates = presenter.getVideoTemplates();
                        int index = presenter.getCurrentRecordIndex();

                        recordController.onSmartClipChosen(templates, index, params, presenter.getRecordMode());
                    }

                } else {
                    if(recordController != null) {
                        recordController.stopRecording();
                    }

                    presenter.resetProgress();
                    // Saves the field, not this callback's path argument, so a later progress call
                    // can change which file gets saved.
                    presenter.saveOutputFile(MasterRecordPage.this.filePath);
                }


            }
        });

    }

    @Override
    public void onRecordParamsReady(RecordParams params) {

        // Only template recordings have their parameters rewritten; with no controller or no
        // template the recorder keeps the parameters it passed in.
        if (this.presenter == null) {
            return;
        }

        // 获取当前选中的模板
        JXMireLorModel selectedTemplate = this.presenter.getCurrentTemplate();
        if (selectedTemplate == null) {
            return;
        }

        // 设置录制的最大持续时间
        params.maxDurationMs = selectedTemplate.getDuration();

        String originalPath = params.outputPath;
        // Keeps only the file name, e.g. "/a/b/clip.mp4" gives "clip.mp4"; a path without a
        // separator is kept whole because lastIndexOf returns -1 and the substring starts at 0.
        String videoName = originalPath.substring(originalPath.lastIndexOf(File.separator) + 1);


        if (this.presenter != null) {
            // With album saving on and an unsupported device the method returns here, after the
            // duration cap but before any path change or deletion.
            if (presenter.isSaveToAlbumEnabled()) {
                if (DeviceCheck.isUnsupported()) {
                    return;
                }
            }
        }

        // 根据params的overwriteOutput属性来决定输出路径
        if (params.overwriteOutput) {
            // Builds <storage root>/Android/data/<package>/AOCHUAN/, makes sure it exists through
            // the storage helper, then points both the output path and the output descriptor, a
            // URI for that path, at the same file name inside it.
            String videoPath = CapabilityChecker.getStorageRoot(context) + File.separator + "Android" + File.separator + "data" +
                    File.separator + context.getPackageName() + File.separator + "AOCHUAN" + File.separator;
            File videoDir = new File(videoPath);
            StorageAccessUtil.ensureDirectory(context, videoDir);

            String filePath = videoPath + videoName;
            params.outputPath = filePath;
            params.outputDescriptor = CapabilityChecker.getUriForPath(context, params.outputPath);
        } else {
            // 否则，使用外部存储路径
            String path = this.context.getExternalFilesDir("").getAbsolutePath()
                    + File.separator + "AOCHUAN" + File.separator;
            // Only the AOCHUAN level is created, under the directory getExternalFilesDir returns;
            // the result of mkdir is not checked.
            File dir = new File(path);

            // 如果目录不存在，则创建它
            if (!dir.exists()) {
                dir.mkdir();
            }
            params.outputPath = StringUtils.concat(path, videoName); // 更新输出路径
        }

        // The file at the incoming path is deleted asynchronously after the output has been
        // redirected, and the overwrite flag is passed along.
        FileUtils2.deleteFileAsync(this.context, originalPath, params.overwriteOutput);
    }

    /**
     * Record mode 0 opens the compose view without music and any other mode with the controller's
     * music; the compose state is entered only if the view was created.
     */
    public final void handleModeFive() {
        if (presenter == null) {
            return;
        }

        if (presenter.getRecordMode() == 0) {
            this.recordController.showComposeView(presenter.getVideoTemplates(),
                    presenter.getVideoNames(), null, true);
        } else {
            JXMusicModel music = presenter.getMusic();

            this.recordController.showComposeView(presenter.getVideoTemplates(),
                    presenter.getVideoNames(), music, true);
        }

        if (this.recordController.getGalviRixComposeView() != null) {
            presenter.enterComposeState();
        }
    }

    /**
     * Opens the remake view for the current template and record tag, then enters the remake state
     * if that view exists.
     */
    public final void handleModeFour() {
        if (presenter == null) {
            return;
        }

        this.recordController.showRemakeView(presenter.getCurrentTemplate(),
                presenter.getCurrentRecordTag());

        if (this.recordController.getGalviRixRemakeView() != null) {
            presenter.enterRemakeState();
        }
    }

    /**
     * Unlike most handlers, this one shows its view even without a controller and skips only the
     * state change.
     */
    public final void handleModeOne() {

        this.recordController.showGalviRixView();

        if (this.recordController.getGalviRixView() != null) {
            if (presenter != null) {
                presenter.enterGalviRixState();
            }
        }
    }

    /**
     * Shows the record view at the current clip index with a false flag; the state entered here is
     * the 3 that onAction checks when the activity stops.
     */
    public final void handleModeThree() {
        if (presenter == null) {
            return;
        }

        ArrayList<JXMireLorModel> templates = presenter.getVideoTemplates();
        int selectedModelIndex = presenter.getCurrentRecordIndex();

        recordController.showRecordView(templates, selectedModelIndex, false);

        if (recordController.getGalviRixRecordView() != null) {
            presenter.enterRecordState();
        }
    }

    /**
     * The smart remake view gets the templates, current index and record tag before the
     * remake-record state is entered.
     */
    public final void handleModeNine() {
        if(presenter == null) {
            return;
        }

        ArrayList<JXMireLorModel> videoModels = presenter.getVideoTemplates();
        int currentIndex = presenter.getCurrentRecordIndex();
        boolean showRemakeView = presenter.getCurrentRecordTag();

        recordController.showSmartRemake(videoModels, currentIndex, showRemakeView);

        if (recordController.getMasterSmartRemakeView() != null) {
            presenter.enterRemakeRecordState();
        }
    }

    /**
     * The choose-video view also gets the recorded duration and a true flag.
     */
    public final void handleModeTwelve() {
        if(presenter == null) {
            return;
        }

        ArrayList<JXMireLorModel> videoTemplates = presenter.getVideoTemplates();
        int currentIndex = presenter.getCurrentRecordIndex();
        boolean showRemakeView = presenter.getCurrentRecordTag();
        long recordDuration = presenter.getRecordDuration();

        recordController.showChooseVideo(videoTemplates, currentIndex, showRemakeView, recordDuration, true);

        if (recordController.getChooseVideoView() != null) {
            presenter.enterPreviewState();
        }
    }

    /**
     * Music choice is shown against the current templates, index and tag.
     */
    public final void handleModeEleven() {
        if(presenter == null) {
            return;
        }

        ArrayList<JXMireLorModel> templates = presenter.getVideoTemplates();
        int videoIndex = presenter.getCurrentRecordIndex();
        boolean showRemakeView = presenter.getCurrentRecordTag();

        recordController.showChooseMusic(templates, videoIndex, showRemakeView);

        if(recordController.getChooseMusicView() != null) {
            presenter.enterChooseMusicState();
        }
    }

    /**
     * The video preview also receives the album thumbnails and the selected album index and item.
     */
    public final void handleModeThirteen() {
        if(presenter == null) {
            return;
        }

        ArrayList<JXMireLorModel> videoTemplates = presenter.getVideoTemplates();
        int currentIndex = presenter.getCurrentRecordIndex();
        boolean showRemakeView = presenter.getCurrentRecordTag();
        long recordDuration = presenter.getRecordDuration();

        recordController.showVideoPreview(videoTemplates, currentIndex, showRemakeView, recordDuration,
                presenter.getAlbumThumbnails(), presenter.getSelectedAlbumIndex(), presenter.getSelectedAlbumItem());

        if (recordController.getVideoPreviewView() != null) {
            presenter.enterPreviewRecordState();
        }
    }

    /**
     * The compose preview gets the controller's music whatever the record mode, unlike
     * handleModeFive.
     */
    public final void handleModeFourteen() {
        if (presenter == null) {
            return;
        }

        recordController.showComposePreview(
                presenter.getVideoTemplates(),
                presenter.getCurrentRecordIndex(),
                presenter.getCurrentRecordTag(),
                presenter.getMusic()
        );

        if (recordController.getComposePreviewView() != null) {
            presenter.enterComposePreviewState();
        }
    }

    /**
     * The save view needs only the templates and the record tag, with no index.
     */
    public final void handleModeSix() {
        if (presenter == null) {
            return;
        }
        ArrayList<JXMireLorModel> videoTemplates = presenter.getVideoTemplates();
        boolean showRemakeView = presenter.getCurrentRecordTag();

        this.recordController.showSaveView(videoTemplates, showRemakeView);

        if(recordController.getGalviRixSaveView() != null) {
            presenter.enterSaveState();
        }
    }

    /**
     * Like handleModeOne, the view is shown even without a controller, and only the state change
     * needs one.
     */
    public final void handleModeZero() {
        this.recordController.showSymeLorView();

        if (this.recordController.getSymeLorView() != null) {
            if (presenter != null) {
                presenter.enterSymeLorState();
            }
        }
    }

    /**
     * Opens the smart view with no arguments, then enters the smart state if it appeared.
     */
    public final void handleModeSeven() {
        if(presenter == null) {
            return;
        }

        this.recordController.showMasterSmart();

        if (recordController.getMasterSmartView() != null) {
            presenter.enterGalviRixSmartState();
        }
    }

    /**
     * Builds the save-draft prompt from string resources and the current orientation, putting the
     * left button text into the style's fontPath and the right into altFontFamily. Only the sure
     * action is handled: it saves a draft of the templates at the current index, tells the
     * container that the recording was cancelled, then asks the controller to stop, skipping any
     * step whose object is missing.
     */
    public final void showSaveDraftDialog() {

        String title = context.getString(R.string.save_to_draft_caption);
        String leftText = context.getString(R.string.save_and_exit);
        String rightText = context.getString(R.string.cancel);
        int orientation = OrientationManager.getInstance().getOrientation();

        MessageDialogStyle style = new MessageDialogStyle();
        style.fontPath = leftText;
        style.altFontFamily = rightText;

        Activity activity = hostActivity;

        style.orientation = orientation;

        this.messageDialog = new JXCustomMessageDialog(context, activity, style, title);
        this.messageDialog.listener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                // 从 presenter 获取当前选择的模板
                if (presenter != null) {

                    ArrayList<JXMireLorModel> modelArrayList = presenter.getVideoTemplates();
                    int selectedModelIndex = presenter.getCurrentRecordIndex();

                    presenter.saveDraft(context, modelArrayList, selectedModelIndex);
                }

                if(recordController != null) {
                    recordController.onRecordCancelled();
                }

                if(presenter != null) {
                    presenter.requestStop();
                }
            }
        };
        this.messageDialog.show();
    }

    /**
     * Releases the pending hold gesture, then starts recording through startRecordWithRetry;
     * onHoldStart uses it to start at once and onFinish uses it when a countdown ends.
     */
    public final void releaseHandleGesture() {
        this.handleTrackerHost.getHandleTrackerManager().unPendingHandleGesture();
        startRecordWithRetry();
    }

    @Override
    public void onHoldStart() {

        ViewGroup viewGroup = this.recordController.getViewGroup();
        JXGalviRixRecordView recordView = recordController.getGalviRixRecordView();
        // A hold counts only when the record view is a child of the container's view group, since
        // indexOfChild returns -1 otherwise.
        int index = viewGroup.indexOfChild(recordView);
        if (index < 0) {
            return;
        }

        // Outside the instructions phase a hold with a valid countdown time toggles the countdown:
        // a running one is stopped and the gesture released, otherwise the countdown starts and
        // recording waits for onFinish. Without a usable countdown, recording starts at once.
        if (!onInstructionsClosed.isActive()) {
            CountDownManager manager = this.cameraHost.getCountDownManager();
            if ((manager != null) && (manager.hasValidTime())) {

                // The countdown view stops responding to orientation while it counts, and onFinish
                // turns that back on.
                manager.getCountView().setResponseOrientation(false);

                if (manager.isRunning()) {
                    manager.stop();
                    this.handleTrackerHost.getHandleTrackerManager().unPendingHandleGesture();
                    return;
                }

                manager.start(this.context);
                return;
            }

            releaseHandleGesture();
            return;

        }

        // While instructions are active the hold cancels recording instead and marks a restore for
        // resumeIfPending.
        this.pendingRestore = true;
        cancelRecord();
    }

    @Override
    public void onFinish(int orientation) {

        // A finished countdown starts recording only outside the instructions phase; otherwise
        // nothing happens.
        if (!onInstructionsClosed.isActive()) {

            cameraHost.getOverlayManager().getCountDownView().setResponseOrientation(true);


            releaseHandleGesture();
        }



    }

    @Override
    public void onSizeLocked() {

        // Record mode 0 always ends the session: a running countdown is stopped and its gesture
        // released, then recording stops and the container resumes from the record view.
        if(this.presenter.getRecordMode() == 0) {
            CountDownManager manager = this.cameraHost.getCountDownManager();
            if (manager != null && manager.isRunning()) {
                manager.stop();
                this.handleTrackerHost.getHandleTrackerManager().unPendingHandleGesture();
            }

            if (this.presenter != null) {
                this.presenter.stopRecording();
            }

            if(this.recordController != null) {
                this.recordController.onResumeFromRecord();
            }


        } else if(this.presenter.getRecordMode() == 1) {

            // In mode 1 a running countdown is only stopped, and the method returns without ending
            // the session.
            CountDownManager manager = this.cameraHost.getCountDownManager();
            if (manager != null && manager.isRunning()) {
                manager.stop();
                this.handleTrackerHost.getHandleTrackerManager().unPendingHandleGesture();
                return;
            }

            // With a saved template the user is asked through the save-draft dialog, and without
            // one recording stops directly; in both branches nothing happens while recording is
            // active, and any other record mode does nothing.
            if(this.presenter.hasSavedTemplate()) {

                if(this.presenter.isRecordingActive()) {
                    return;
                }

                showSaveDraftDialog();
            } else {
                if(this.presenter.isRecordingActive()) {
                    return;
                }

                if(this.presenter != null) {
                    this.presenter.stopRecording();
                }

                if(this.recordController != null) {
                    this.recordController.onResumeFromRecord();
                }

            }



        }

    }

    @Override
    public void resumeIfPending() {
        // Clears the flag before the base resume, so one cancelled hold leads to at most one
        // resume.
        if (!this.pendingRestore) {
            return;
        }
        this.pendingRestore = false;
        super.resumeIfPending();
    }

    @Override
    public void reloadTemplates() {
        // Reloading templates only stops a recording in progress.
        stopRecordIfRunning();
    }

    @Override
    public boolean isRecordEnabled() {
        // This page reports recording as not enabled, whatever the controller state.
        return false;
    }

    @Override
    public boolean isGridVisible() {
        // This query and the ones after it, apart from the rotation and flag values, forward to
        // the controller and need bindRecordPresenter to have created it.
        return this.presenter.isGridVisible();
    }

    @Override
    public boolean isOverlayShown() {
        return this.presenter.isOverlayShown();
    }

    @Override
    public boolean isFlashAvailable() {
        return this.presenter.isFlashAvailable();
    }

    @Override
    public boolean isFocusLocked() {
        return this.presenter.isFocusLocked();
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return this.presenter.isWhiteBalanceAuto();
    }

    @Override
    public boolean isRecording() {
        return this.presenter.isRecording();
    }

    @Override
    public boolean isLocked() {
        return this.presenter.isLocked();
    }

    @Override
    public int getRotationDegrees() {
        return getRotationForCamera(2);
    }

    @Override
    public boolean isUpsideDown() {
        return this.presenter.isUpsideDown();
    }

    @Override
    public boolean isMirrored() {
        return this.presenter.isMirrored();
    }

    @Override
    public boolean isStabilized() {
        return this.presenter.isStabilized();
    }

    @Override
    public int getDefaultFlags() {
        return 32;
    }
}
