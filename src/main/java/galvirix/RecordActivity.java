/*
 * Drives a multi-step template recording module on top of VideoModuleBase. It pairs a
 * RecordFlowController (presenter), which holds the flow state and templates, with a SymeLorHost
 * panel that shows the views. onModuleStart creates the presenter. prepareModule then builds the
 * panel with it or, on later calls, uses dispatchMode to map the presenter's numeric state to a
 * runner that shows one panel view and, only if that view now exists, switches the presenter into
 * the matching mode. Recorder callbacks feed path, progress and stop or resume events to the
 * panel's record view, and gestures start, stop or cancel recording through the countdown and
 * hand-tracker managers. Cancelling with finished templates shows a save-to-draft dialog whose
 * confirm button saves drafts and resets the flow.
 */
package galvirix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.activity.ActivityHolder;

import app.camera.callback.FilterChainProvider;
import app.camera.callback.RecorderListener;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.base.module.VideoModuleBase;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import app.device.CountDownManager;
import app.device.OrientationManager;

import app.dialog.MessageDialog;

import java.io.File;
import java.util.ArrayList;

import app.modulemanager.ModuleManager;

import app.notification.NotificationRegistrar;

import app.camera.pages.SymeLorHost;

import recording.RecordFlowController;

import app.camera.state.TrackingState;

import app.util.StringUtils;

import app.util.DocumentFileUtils;
import app.util.MediaFileUtils;
import app.util.SdkVersion;
import app.util.StoragePaths;

public class RecordActivity extends VideoModuleBase implements RecorderListener, FilterChainProvider, RecordFlowController.RecordFlowListener, MessageDialog.MessageListener, NotificationRegistrar.ActionListener {

    public static final String SIMPLE_NAME = RecordActivity.class.getSimpleName();
    /**
     * Bound to the main looper in the constructor; onRecordProgress posts its template work here
     * so panel calls run on the UI thread whichever thread delivers the callback.
     */
    public Handler handler;
    /**
     * Set only by onGestureStart when it stops an ongoing recording; refreshBottomBar consumes and
     * clears it, so the base bottom-bar refresh runs once per such stop.
     */
    public boolean pendingResume;
    /**
     * Rebuilt on every showSaveDraftDialog call and nulled by dismissDialog; while it is non-null,
     * onStateChanged keeps pushing state values into it.
     */
    public MessageDialog saveDialog;

    /**
     * Created once in prepareModule; many methods dereference it without a null check, so they
     * must run after prepareModule.
     */
    public SymeLorHost panel;

    /**
     * Created once in onModuleStart and reused across restarts; the delegating is* methods and
     * dispatchMode assume it is non-null.
     */
    public RecordFlowController presenter;
    /**
     * Last path reported by onRecordProgress, read later by the posted runnable when opening the
     * file in share.
     */
    public String recordPath;

    public RecordActivity() {
        handler = new Handler(Looper.getMainLooper());
        pendingResume = false;
    }

    /**
     * Static accessors over the instance fields; the runnable in onRecordProgress reads the
     * presenter through presenterOf.
     */
    public static RecordFlowController presenterOf(RecordActivity master) {
        return master.presenter;
    }

    public static SymeLorHost panelOf(RecordActivity master) {
        return master.panel;
    }

    public static String pathOf(RecordActivity master) {
        return master.recordPath;
    }

    /**
     * Ignores every call unless pendingResume is set, and clears the flag before forwarding. For
     * example, onGestureStart stops a recording and sets the flag, then onRecordFileCreated calls
     * here and the base refresh runs exactly once.
     */
    @Override
    public void refreshBottomBar() {
        if (pendingResume) {
            pendingResume = false;
            super.refreshBottomBar();
        }
    }

    /**
     * Runs for state 5: record type 0 shows the compose view without music, and any other type
     * passes the presenter's selected music. Compose mode is entered only if the panel actually
     * created the compose view.
     */
    public final void startPlayback() {
        RecordFlowController presenter1 = this.presenter;
        if (presenter1 != null) {
            if (presenter1.getRecordType() == 0) {
                panel.showComposeView(this.presenter.getVideoTemplates(), this.presenter.getTemplatePaths(), null, true);
            } else {
                JXMusicModel musicModel = this.presenter.getSelectedMusic();
                panel.showComposeView(this.presenter.getVideoTemplates(), this.presenter.getTemplatePaths(), musicModel, true);
            }
            if (panel.getGalviRixComposeView() != null) {
                this.presenter.enterComposeMode();
            }
        }
    }

    /**
     * Acts only while the record view is attached under the panel's root view. When not recording
     * and the countdown manager holds a pending duration, a gesture toggles the countdown: a
     * running one is stopped and the tracker's pending gesture released, and an idle one is
     * started, with recording beginning later in onCountDownFinished. Without a pending duration,
     * recording starts at once through resetGesture. While recording, the gesture marks
     * pendingResume and stops.
     */
    @Override
    public void onGestureStart() {
        if (panel.createView().indexOfChild(panel.getGalviRixRecordView()) >= 0) {
            if (!recordPresenter.isRecording()) {
                CountDownManager countDownManager = host.getCountDownManager();
                if (countDownManager != null && countDownManager.hasPendingDuration()) {
                    // Orientation response stays off until onCountDownFinished turns it back on.
                    countDownManager.getView().setResponseOrientation(false);
                    if (countDownManager.isRunning()) {
                        countDownManager.stop();
                        cameraManager.getHandleTrackerManager().unPendingHandleGesture();
                    } else {
                        countDownManager.start(context);
                    }
                } else {
                    resetGesture();
                }
            } else {
                this.pendingResume = true;
                stopRecord();
            }
        }
    }

    public final void finishRecording() {
        // Runs for state 1; galvirix mode is entered only when both the view and the presenter
        // exist.
        panel.onHandFound();
        if (panel.getGalviRixView() != null && presenter != null) {
            presenter.enterGalviRixMode();
        }
    }

    @Override
    public void onRecordProgress(String path, double progress, RecorderParams params, TrackingState trackingState) {
        // Stored before the presenter checks, so recordPath always holds the latest reported path.
        recordPath = path;
        if (presenter != null) {
            if (presenter.getCurrentTemplate() != null) {
                // The template branch is posted to the main-looper handler; when the presenter is
                // null nothing runs at all, not even the base handling.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-read inside the runnable because the template can be cleared between
                        // posting and running; a null template returns before dismissLoading.
                        JXMireLorModel template = presenterOf(RecordActivity.this).getCurrentTemplate();
                        if (template == null) {
                            return;
                        }
                        // Reaching the template's timestamp finishes the segment. With timestamp
                        // 5000, progress 5200 calls onRecordFinished, while progress 3000 stops
                        // recording, notifies the listener and opens recordPath in share.
                        if (progress >= template.getTimestamp()) {
                            if (RecordActivity.this.panel != null) {
                                ArrayList<JXMireLorModel> videoTemplates = RecordActivity.this.presenter.getVideoTemplates();
                                int curRecordIndex = RecordActivity.this.presenter.getCurRecordIndex();
                                RecordActivity.this.panel.onRecordFinished(videoTemplates, curRecordIndex, params, RecordActivity.this.presenter.getRecordType());
                            }
                        } else {
                            SymeLorHost currentPanel = RecordActivity.this.panel;
                            if (currentPanel != null) {
                                currentPanel.stopRecording();
                            }
                            RecordActivity.this.presenter.notifyListenerStop();
                            RecordActivity.this.presenter.openFileInShare(RecordActivity.this.recordPath);
                        }
                        // Runs after either branch, so loading is dismissed whether the segment
                        // finished or was cut short.
                        host.getActivity().dismissLoading();
                    }
                });
            } else {
                // Without a current template, the base class handles the progress.
                super.onRecordProgress(path, progress, params, trackingState);
            }
        }
    }

    /**
     * Runs for state 3: shows the record view at the presenter's current template index and enters
     * record mode only if that view exists. The other runners below follow the same
     * show-then-enter pattern.
     */
    public final void updatePreview() {
        if (presenter != null) {
            ArrayList<JXMireLorModel> templates = presenter.getVideoTemplates();
            int index = presenter.getCurRecordIndex();
            panel.showRecordView(templates, index, false);
            if (panel.getGalviRixRecordView() != null) {
                presenter.enterRecordMode();
            }
        }
    }

    /**
     * Runs for state 4, showing the remake view for the current template and file path.
     */
    public final void updateTimeline() {
        if (presenter != null) {
            panel.showRemakeView(presenter.getCurrentTemplate(), this.presenter.getCurrentFilePath());
            if (panel.getGalviRixRemakeView() != null) {
                presenter.enterRemakeMode();
            }
        }
    }

    /**
     * Runs for state 6, showing the save view over all templates and the current file path.
     */
    public final void updateMarkers() {
        if (presenter != null) {
            panel.showSaveView(presenter.getVideoTemplates(), this.presenter.getCurrentFilePath());
            if (panel.getGalviRixSaveView() != null) {
                presenter.enterSaveMode();
            }
        }
    }

    /**
     * Releases the tracker's pending hand gesture before starting. It serves both the immediate
     * start in onGestureStart and the delayed one in onCountDownFinished.
     */
    public final void resetGesture() {
        cameraManager.getHandleTrackerManager().unPendingHandleGesture();
        startRecord();
    }

    /**
     * After the base handling, a resumed recording calls the record view's startPlayback. The
     * stop, file-created and file-saved callbacks likewise pair the base handling with
     * resumeProgress, endProgress and pauseProgress.
     */
    @Override
    public void onRecordResumed(String path, RecorderParams params) {
        super.onRecordResumed(path, params);
        if (panel.getGalviRixRecordView() != null) {
            panel.getGalviRixRecordView().startPlayback();
        }
    }

    @Override
    public void onRecordStopped(String path, RecorderParams params) {
        super.onRecordStopped(path, params);
        if (panel.getGalviRixRecordView() != null) {
            panel.getGalviRixRecordView().resumeProgress();
        }
    }

    /**
     * When the panel or its record view is missing, the progress value is dropped.
     */
    @Override
    public void onProgressUpdate(int progress) {
        JXGalviRixRecordView galviRixRecordView;
        SymeLorHost symeLorHost = this.panel;
        if (symeLorHost != null && (galviRixRecordView = symeLorHost.getGalviRixRecordView()) != null) {
            galviRixRecordView.setProgress(progress);
        }
    }

    /**
     * These state queries delegate straight to the presenter and throw if onModuleStart has not
     * created it yet; the same holds for the queries further down.
     */
    @Override
    public boolean isFrontCamera() {
        return presenter.isFrontCamera();
    }

    @Override
    public boolean isRecording() {
        return presenter.isRecording();
    }

    /**
     * Needs a host. The presenter is built once from the module manager held in listenerRef, and
     * the listener is re-attached on every start so flow events reach this module.
     */
    @Override
    public void onModuleStart() {
        super.onModuleStart();
        if (host != null) {
            if (presenter == null) {
                ModuleManager moduleManager = listenerRef.get();
                presenter = new RecordFlowController(moduleManager);
            }
            presenter.setListener(this);
        }
    }

    /**
     * Forwards the composed templates, output path and size to the panel, and does nothing when
     * the panel is missing.
     */
    @Override
    public void onRecordDone(ArrayList<JXMireLorModel> templates, String path, long size) {
        SymeLorHost symeLorHost = this.panel;
        if (symeLorHost != null) {
            symeLorHost.onComposeResult(templates, path, size);
        }
    }

    @Override
    public void onRecordCancelled() {
        stopRecording();
    }

    /**
     * After the base sync, the panel's root view becomes the preview view and the presenter's
     * gesture listener is cleared; onStop reattaches it.
     */
    @Override
    public void syncCameraState() {
        super.syncCameraState();
        setPreviewView(panel.createView());
        if (presenter != null) {
            presenter.clearGestureListener();
        }
    }

    /**
     * Ignored if recording already started; otherwise it restores the countdown view's orientation
     * response, switched off in onGestureStart, and starts recording.
     */
    @Override
    public void onCountDownFinished(int seconds) {
        if (!recordPresenter.isRecording()) {
            host.getCameraView().getCountDownView().setResponseOrientation(true);
            resetGesture();
        }
    }

    /**
     * Clears module state first, then hands gesture listening back to the presenter, reversing
     * what syncCameraState did.
     */
    @Override
    public void onStop() {
        clearAllState();
        if (presenter != null) {
            presenter.attachGestureListener();
        }
    }

    @Override
    public boolean isSwitching() {
        return presenter.isSwitching();
    }

    /**
     * The first call builds the panel with this module as two listeners and whatever presenter
     * exists at that moment. Later calls keep the panel and re-show the view for the presenter's
     * current state. Every call then resets the presenter's views against the activity held by
     * ActivityHolder.
     */
    @Override
    public void prepareModule() {
        super.prepareModule();
        if (panel == null) {
            panel = new SymeLorHost(context, this, this, presenter);
        } else {
            dispatchMode();
        }
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (presenter != null) {
            presenter.resetAllViews(activity);
        }
    }

    @Override
    public boolean shouldShowVideoRecordView() {
        return false;
    }

    /**
     * The presenter itself serves as the filter chain, so this returns null before onModuleStart.
     */
    @Override
    public RecordFlowController getFilterChain() {
        return presenter;
    }

    @Override
    public void onAngleChanged(int angle) {
    }

    /**
     * The state value reaches the dialog through the same applyViewFlag call that
     * showSaveDraftDialog feeds with OrientationManager's state, here with true instead of false.
     */
    @Override
    public void onStateChanged(int state, int angle) {
        SymeLorHost symeLorHost = this.panel;
        if (symeLorHost != null) {
            symeLorHost.onDraftsProgress(state);
        }
        MessageDialog dialog = saveDialog;
        if (dialog != null) {
            dialog.applyViewFlag(state, true);
        }
    }

    /**
     * dismissDialog always leaves saveDialog null, so a fresh dialog is built on every call. The
     * dialog is made non-cancelable after show, leaving its two buttons, routed to onSureClick and
     * onCancelClick, as the way out; any exception is printed and swallowed.
     */
    public final void showSaveDraftDialog() {
        try {
            dismissDialog();
            String content = context.getResources().getString(R.string.save_to_draft_caption);
            if (saveDialog == null) {
                saveDialog = new MessageDialog(context, MessageDialog.defaultType, 2);
            }
            saveDialog.setContent("", content, R.string.save_and_exit, R.string.cancel);
            saveDialog.setListener(this);
            int orientation = OrientationManager.getInstance().getState();
            saveDialog.applyViewFlag(orientation, false);
            saveDialog.show();
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after dismissing, so onStateChanged stops updating a closed dialog and the
     * next show builds a new one.
     */
    public final void dismissDialog() {
        Dialog dialog = saveDialog;
        if (dialog != null) {
            dialog.dismiss();
            saveDialog = null;
        }
    }

    /**
     * The presenter must exist, since its record type is read first. Type 0 cancels straight away:
     * the session is stopped and the panel reset. Type 1 first stops a running countdown and
     * releases the pending gesture. Otherwise, with no completed template it cancels the same way
     * unless the record presenter is active, and with a completed template it offers the
     * save-to-draft dialog unless the record presenter is active. Any other type is ignored.
     */
    @Override
    public void onCancelGesture() {
        if (presenter.getRecordType() == 0) {
            if (presenter != null) {
                presenter.stopRecordingSession();
            }
            if (panel != null) {
                panel.onRecordCancelled();
            }
        } else if (presenter.getRecordType() == 1) {
            CountDownManager countDownManager = host.getCountDownManager();
            if (countDownManager == null || !countDownManager.isRunning()) {
                if (!presenter.hasCompletedTemplate()) {
                    if (presenter.isRecordPresenterActive()) {
                        return;
                    }
                    if (presenter != null) {
                        presenter.stopRecordingSession();
                    }
                    if (panel != null) {
                        panel.onRecordCancelled();
                        return;
                    }
                    return;
                } else if (presenter.isRecordPresenterActive()) {
                } else {
                    showSaveDraftDialog();
                }
            } else {
                countDownManager.stop();
                cameraManager.getHandleTrackerManager().unPendingHandleGesture();
            }
        }
    }

    @Override
    public void onRecordFileCreated(String path, RecorderParams params, TrackingState trackingState) {
        super.onRecordFileCreated(path, params, trackingState);
        if (panel.getGalviRixRecordView() != null) {
            panel.getGalviRixRecordView().endProgress();
        }
        refreshBottomBar();
    }

    /**
     * Acts only with a current template: the recording starts at the template's timestamp, and the
     * file name is the part after the last separator, so /a/b/clip.mp4 gives clip.mp4.
     */
    @Override
    public void onRecordParamsReady(RecorderParams params) {
        JXMireLorModel mirrorModel;
        if (presenter != null && (mirrorModel = presenter.getCurrentTemplate()) != null) {
            params.startTimeMs = mirrorModel.getTimestamp();
            String outputPath = params.outputPath;
            String fileName = outputPath.substring(outputPath.lastIndexOf(File.separator) + 1);
            // The output is moved only when the presenter reports recording unsupported or the SDK
            // is below 30; otherwise params keep their path.
            if (presenter == null || !presenter.isRecordSupported() || !SdkVersion.isSdkAtLeast30()) {
                if (params.isShowPerDebugInfo) {
                    // With debug info on, the file goes under the external SD card's
                    // Android/data/<package>/CAMAPP folder and is inserted into MediaStore to
                    // obtain the output descriptor.
                    String directoryPath = StoragePaths.getExternalSdCardPath(context) + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "CAMAPP" + File.separator;
                    DocumentFileUtils.ensureDirectory(context, new File(directoryPath));
                    params.outputPath = directoryPath + fileName;
                    params.outputFd = StoragePaths.insertVideoToMediaStore(context, params.outputPath);
                } else {
                    String directoryPath = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "CAMAPP" + File.separator;
                    File outputFile = new File(directoryPath);
                    if (!outputFile.exists()) {
                        // mkdir creates only the last folder, which suffices because its parent is
                        // the app's external files directory.
                        outputFile.mkdir();
                    }
                    params.outputPath = StringUtils.concat(directoryPath, fileName);
                }
                // Whichever branch ran, the file at the original output path is deleted in the
                // background.
                MediaFileUtils.deleteFileInBackground(context, outputPath, params.isShowPerDebugInfo);
            }
        }
    }

    @Override
    public void onRecordFileSaved(String path, RecorderParams params) {
        super.onRecordFileSaved(path, params);
        if (panel.getGalviRixRecordView() != null) {
            panel.getGalviRixRecordView().pauseProgress();
        }
    }

    @Override
    public boolean isTracking() {
        return presenter.isTracking();
    }

    @Override
    public boolean isConfigured() {
        return presenter.isConfigured();
    }

    @Override
    public boolean isCaptureEnabled() {
        return presenter.isCaptureEnabled();
    }

    @Override
    public boolean isExposureLocked() {
        return presenter.isExposureLocked();
    }

    @Override
    public boolean isReady() {
        return presenter.isReady();
    }

    @Override
    public boolean isFlashOn() {
        return presenter.isFlashOn();
    }

    @Override
    public boolean isSessionActive() {
        return presenter.isSessionActive();
    }

    @Override
    public int currentRotation() {
        return toRotationDegrees(2);
    }

    @Override
    public int getDefaultRecordType() {
        return 32;
    }

    /**
     * Drafts are saved from the current templates and index before the panel is reset and the
     * presenter is told that stop was clicked.
     */
    @Override
    public void onSureClick(int dialogIndex) {
        dismissDialog();
        if (presenter != null) {
            ArrayList<JXMireLorModel> mirrorModels = presenter.getVideoTemplates();
            presenter.saveDrafts(context, mirrorModels, presenter.getCurRecordIndex());
        }
        if (panel != null) {
            panel.onRecordReset();
        }
        if (presenter != null) {
            presenter.onStopClicked();
        }
    }

    /**
     * Cancel only closes the dialog; recording state and templates are left as they were.
     */
    @Override
    public void onCancelClick(int dialogIndex) {
        dismissDialog();
    }

    /**
     * broadcastAction must be non-null. The manual-parameter view is hidden at once in states 0,
     * 1, 4, 7 and 9, and an OnStop broadcast stops recording only in state 3, the state that shows
     * the record view.
     */
    @Override
    public void onBroadcastReceived(String broadcastAction, Intent intent) {
        if (broadcastAction.equals("Key_CameraActivity_View_ManualParameter_Hidden")) {
            if (presenter != null) {
                int state = presenter.getState();
                if (state == 0 || state == 1 || state == 4 || state == 7 || state == 9) {
                    host.getCameraView().getManualParameterView().hideImmediately();
                }
            }
        } else if (broadcastAction.equals("Key_CameraActivity_OnStop")) {
            if (presenter.getState() == 3) {
                stopRecord();
            }
        }
    }

    /**
     * With no presenter this returns 0, the same value dispatchMode treats as the idle state.
     */
    public int getCurrentState() {
        if (presenter == null) {
            return 0;
        }
        return presenter.getState();
    }

    /**
     * Requires a presenter. States 2, 8, 10 and any value outside 0 to 14 reach default and change
     * nothing; the default label sitting mid-switch does not affect which case matches.
     */
    public final void dispatchMode() {
        int state = presenter.getState();
        switch (state) {
            case 0:
                runIdleMode();
                return;
            case 1:
                finishRecording();
                return;
            default:
                return;
            case 3:
                updatePreview();
                return;
            case 4:
                updateTimeline();
                return;
            case 5:
                startPlayback();
                return;
            case 6:
                updateMarkers();
                return;
            case 7:
                runResumeMode();
                return;
            case 9:
                runStopMode();
                return;
            case 11:
                runPauseMode();
                return;
            case 12:
                runMergeMode();
                return;
            case 13:
                runFilterMode();
                return;
            case 14:
                runSplitMode();
                return;
        }
    }

    /**
     * State 0: the SymeLor view is shown even without a presenter, and idle mode is entered only
     * when both the view and the presenter exist.
     */
    public final void runIdleMode() {
        panel.showSymeLorView();
        if (panel.getSymeLorView() != null) {
            RecordFlowController recordFlowController = this.presenter;
            if (recordFlowController != null) {
                recordFlowController.enterGalviRixIdle();
            }
        }
    }

    /**
     * State 7 shows the master smart view.
     */
    public final void runResumeMode() {
        if (presenter != null) {
            panel.showMasterSmartView();
            if (panel.getMasterSmartView() != null) {
                presenter.enterMasterSmartMode();
            }
        }
    }

    /**
     * State 9 shows the smart remake view for the current template index and file.
     */
    public final void runStopMode() {
        RecordFlowController recordFlowController = this.presenter;
        if (recordFlowController != null) {
            panel.showSmartRemakeView(recordFlowController.getVideoTemplates(), presenter.getCurRecordIndex(), presenter.getCurrentFilePath());
            if (panel.getMasterSmartRemakeViewHolder() != null) {
                presenter.enterRemakeRecordMode();
            }
        }
    }

    /**
     * State 11 shows the music chooser over the templates, index and file.
     */
    public final void runPauseMode() {
        RecordFlowController recordFlowController = this.presenter;
        if (recordFlowController != null) {
            panel.showChooseMusicView(recordFlowController.getVideoTemplates(), presenter.getCurRecordIndex(), presenter.getCurrentFilePath());
            if (panel.getChooseMusicView() != null) {
                presenter.enterChooseMusicMode();
            }
        }
    }

    /**
     * State 12 shows the video chooser, also passing the last record time.
     */
    public final void runMergeMode() {
        RecordFlowController recordFlowController = this.presenter;
        if (recordFlowController != null) {
            panel.showChooseVideoView(recordFlowController.getVideoTemplates(), presenter.getCurRecordIndex(), presenter.getCurrentFilePath(), presenter.getLastRecordTime(), true);
            if (panel.getChooseVideoView() != null) {
                presenter.enterChooseVideoMode();
            }
        }
    }

    /**
     * State 13 shows the video preview with the album thumbnails, selected index and current
     * thumbnail.
     */
    public final void runFilterMode() {
        RecordFlowController recordFlowController = this.presenter;
        if (recordFlowController != null) {
            panel.showVideoPreviewView(recordFlowController.getVideoTemplates(), presenter.getCurRecordIndex(), presenter.getCurrentFilePath(), presenter.getLastRecordTime(), presenter.getAlbumThumbnails(), presenter.getSelectedIndex(), presenter.getCurrentThumbnail());
            if (panel.getVideoPreviewView() != null) {
                presenter.enterVideoPreviewMode();
            }
        }
    }

    /**
     * State 14 shows the compose preview with the selected music.
     */
    public final void runSplitMode() {
        RecordFlowController recordFlowController = this.presenter;
        if (recordFlowController != null) {
            panel.showComposePreviewView(recordFlowController.getVideoTemplates(), presenter.getCurRecordIndex(), presenter.getCurrentFilePath(), presenter.getSelectedMusic());
            if (panel.getComposePreviewView() != null) {
                presenter.enterComposePreviewMode();
            }
        }
    }
}
