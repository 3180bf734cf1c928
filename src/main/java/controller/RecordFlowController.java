/*
 * Drives a multi-step template recording flow on top of a camera screen. Layouts built by
 * createLayout get this controller as their listener. Their attach and detach reports reach
 * onLayoutStateChanged, which calls one state method per layout type. Each state method sets the
 * numeric state, shows or hides overlay views through bitmask configs, and may change camera
 * parameters and the countdown. Recorded clips are attached to template models and kept as drafts
 * in DraftStore. Progress and completion reach the UI through a weakly held RecordCallback, and
 * most methods reach camera parts through host.getHost(), returning early when host is null.
 */
package controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cg.LoadingDialog;

import bluetooth.BleConnectionManager;

import app.common.AsyncExecutor;
import app.common.CapabilityChecker;
import app.common.FileUtils2;
import app.common.ImageSaver;
import app.common.ThumbnailLoader;

import config.AppConfigureManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.autoParameterView.JXAutoParameterView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView.JXBleConnectStatusView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.showElectricityView.JXShowElectricityView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.touchEventView.JXTouchEventView;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformBtn.JXVideoFrameTransformBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.JXCameraTopView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main.JXSymeLorView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.JXMasterView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.JXMasterSmartView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.JXChooseMusicView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.JXChooseVideoView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.preview.JXVideoPreviewView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.composePreview.JXComposePreviewView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.JXMasterDraftsView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model.JXMasterSimpleModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.remake.JXMasterSmartRemakeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.save.JXGalviRixSaveView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import app.symelor.GalviRixTabs;

import app.pause.CountDownManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.buffer.LogUtils;

import camera.callback.ComponentProvider;

import app.slider.LogHelper;

import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;

import camera.ui.CameraOverlayManager;

import app.mirelor.MireLorContainer;

import app.callback2.CameraFeatures;

import drafts.DraftStore;

import toast.ToastUtils;

import ui.MirrorDataProvider;

import viewconfig.VisibilityConfig;

import app.modules.FunctionModuleManager;

/**
 * The CameraFeatures queries mostly forward to currentLayout and answer false while no layout has
 * reported. MireLorContainer.Callback supplies onLayoutStateChanged, the single entry point for
 * the flow's state changes.
 */
public class RecordFlowController implements MireLorContainer.Callback, CameraFeatures {
    public static final String TAG = "a";
    /**
     * 150000 ms is 150 seconds, given to LoadingDialog; when it runs out, showLoadingTimeout shows
     * a tip.
     */
    public static final int LOADING_TIMEOUT_MS = 150000;
    /**
     * Owning module manager, the source of the ComponentProvider and of the record controller.
     * Many methods return early when it is null, but isSaveToAlbumEnabled, selectTemplate,
     * saveToAlbum, saveOutputFile and enterGalviRixRecordState use it directly, so they need it
     * set.
     */
    public FunctionModuleManager host;
    /**
     * Held weakly, so the controller never keeps the callback alive. Every use checks both the
     * reference and its referent, and it stays null until setCallback runs.
     */
    public WeakReference<RecordCallback> callback;
    /**
     * Null until setVideoTemplates; currentRecordIndex points into this list, and
     * getCurrentTemplate, getVideoNames and hasSavedTemplate all handle the null case.
     */
    public ArrayList<JXMireLorModel> videoTemplates;
    /**
     * draftIndex -1 means no draft is bound yet. recordMode 1 is what isGalviRixMode reports.
     */
    public int state = 0, recordMode = 0, draftIndex = -1, currentRecordIndex = 0;
    public ArrayList<AlbumItemThumbnailModel> albumThumbnails;
    public int selectedAlbumIndex;
    public JXMusicModel music;
    /**
     * Decides whether saveDraft updates the draft at draftIndex (true) or adds a new draft
     * (false); selectTemplate sets it after the first save in state 1.
     */
    public boolean recordStarted = false;
    public long recordDuration;
    public AlbumItemThumbnailModel selectedAlbumItem;
    public String outputPath;
    /**
     * resetToDraft sets this back to the empty string.
     */
    public String currentRecordTag = "";
    /**
     * Last layout reported to onLayoutStateChanged, stored on detach as well as attach, so feature
     * queries read it until the next report.
     */
    public JXBaseHorizontalLayout currentLayout;
    /**
     * Created lazily and reused by showLoadingDialog; cancelLoading cancels it and sets it to
     * null, so the next show builds a new dialog.
     */
    public LoadingDialog loadingDialog;
    public ArrayList<JXBaseHorizontalLayout> layouts = new ArrayList<>();
    /**
     * createLayout reads ids and view classes from this without a null check, so it must be set
     * first.
     */
    public GalviRixTabs registry;
    /**
     * Bound to the main looper, so updateRecordProgress delivers setProgress on the UI thread
     * whatever thread reports progress.
     */
    public Handler mainHandler;

    /**
     * Looper.getMainLooper works from any thread, so the controller can be built off the UI
     * thread.
     */
    public RecordFlowController(FunctionModuleManager host) {
        this.host = host;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Closes the settings menu, resolution view and beauty filter; exitRecordState calls it after
     * changing view visibility.
     */
    public final void resetViews() {
        if (host == null) return;
        CameraOverlayManager params = host.getHost().getRecorderParams();
        params.hideSettingMenu();
        params.hideResolutionView();
        params.hideBeautyFilter();
    }

    /**
     * Ends a recording. In mode 0 with a real duration, each intermediate clip name goes to
     * FileUtils2.deleteFileAsync with the save-to-album flag. The gesture detector is then
     * cleared, and the callback gets the models, main path and duration. The gesture detector is
     * cleared even when no callback is alive.
     */
    public void finishRecord(ArrayList<JXMireLorModel> models, ArrayList<String> fileNames, String mainVideoPath, long duration) {
        if (host == null) return;
        ComponentProvider host = this.host.getHost();
        if (host == null) return;
        // A duration of -1, or recordMode 1, leaves the intermediate clips alone; for example,
        // recordMode 1 with duration 8000 skips the whole loop.
        if (duration != -1 && recordMode == 0) {
            Context context = host.getCameraManager().getContext();
            for (int i = 0; i < fileNames.size(); i++) {
                FileUtils2.deleteFileAsync(context, fileNames.get(i), isSaveToAlbumEnabled());
            }
        }
        host.getGestureDetector().clear();
        if (callback == null || callback.get() == null) return;
        callback.get().onTemplatesSaved(models, mainVideoPath, duration);
    }

    /**
     * An index at or past the end returns before any UI change; for example, with 3 templates,
     * index 3 returns at once, while a negative index would throw. Otherwise the template is
     * marked saved with its clip path and the bottom view is told. Only when the state argument is
     * 1 is the draft saved and bound.
     */
    public void selectTemplate(Context context, ArrayList<JXMireLorModel> videoTemplates, int dbTemplateIndex, String selectedTemplates, int state) {
        if (dbTemplateIndex >= videoTemplates.size()) return;
        JXCameraBottomView cameraBottomView = host.getHost().getRecorderParams().getCameraBottomView();
        cameraBottomView.onTemplateRecorded();
        JXMireLorModel temp = videoTemplates.get(dbTemplateIndex);
        temp.setSaved(true);
        temp.setVideoPath(selectedTemplates);
        if (state == 1) {
            // saveDraft runs before setRecordStarted(true), so the first save adds a new draft and
            // later saves update the bound one.
            saveDraft(context, videoTemplates, dbTemplateIndex);
            setRecordStarted(true);
            if (getDraftIndex() == -1) {
                // The freshly added draft is taken to be the last in the store; for example, with
                // 4 drafts stored, the index becomes 3.
                int curr = DraftStore.getDrafts().size() - 1;
                setDraftIndex(curr);
            }
        }
    }

    /**
     * Hands the path to FileUtils2.deleteFileAsync with the current save-to-album flag; host and
     * its provider must be non-null.
     */
    public void saveToAlbum(String filePath) {
        FileUtils2.deleteFileAsync(host.getHost().getCameraManager().getContext(), filePath, isSaveToAlbumEnabled());
    }

    public int getSelectedAlbumIndex() {
        return selectedAlbumIndex;
    }

    /**
     * Takes a snapshot of all templates for DraftStore. The id is the caller's index, and the
     * title is the current time to the minute, in the device's default zone. Each template, in
     * list order, becomes a simple model: its id, its saved flag as selected, and its video path
     * as label.
     */
    public void saveDraft(Context context, ArrayList<JXMireLorModel> models, int id) {
        JXDraftsModel draftsModel = new JXDraftsModel();
        draftsModel.id = id;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        draftsModel.title = sdf.format(new Date());
        ArrayList<JXMasterSimpleModel> simpleModels = new ArrayList<>();
        for (JXMireLorModel item : models) {
            JXMasterSimpleModel simple = new JXMasterSimpleModel();
            simple.id = item.getId();
            simple.selected = item.isSaved();
            simple.label = item.getVideoPath();
            simpleModels.add(simple);
        }
        draftsModel.models = simpleModels;
        // An already started recording updates its draft, otherwise a new draft is added
        if (recordStarted) {
            DraftStore.updateDraft(context, draftIndex, draftsModel);
        } else {
            DraftStore.addDraft(context, draftsModel);
        }
    }

    public AlbumItemThumbnailModel getSelectedAlbumItem() {
        return selectedAlbumItem;
    }

    /**
     * Runs on the network client's executor. The background step loads a thumbnail of the output
     * and asks the media scanner to index it as video/mp4. The result step then updates the bottom
     * view's thumbnail and shows a toast.
     */
    public void saveVideoToGallery(String outputPath, long duration) {
        if (host == null) return;
        // This local shadows the field, and the anonymous task captures this provider, not the
        // manager.
        ComponentProvider host = this.host.getHost();
        if (host == null) return;
        host.getNetworkClient().getExecutor().execute(new AsyncExecutor.Task<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                JXCameraManager _cameraManager = host.getCameraManager();
                Bitmap bitmap = ThumbnailLoader.loadThumbnail(outputPath);
                ImageSaver.scanMedia(_cameraManager.getContext(), outputPath, "video/mp4");
                return bitmap;
            }

            @Override
            public void onPostResult(Bitmap result) {
                // With no thumbnail, the media scan has still run, but the bottom view and the
                // toast are skipped.
                if (result == null) return;
                host.getRecorderParams().updateBottomBitmap(result);
                Context context = host.getActivity();
                String text = context.getString(R.string.album_download_after);
                // The storage helper's orientation index goes to both showToast and setToastState.
                int idx = host.getStorageHelper().getOrientation();
                ToastUtils.showToast(context, text, idx);
                ToastUtils.setToastState(idx, false);
            }
        });
    }

    /**
     * Closes the three overlay panels, then resets zoom, sound and manual parameters through
     * resetZoomAndSettings.
     */
    public void stopRecording() {
        if (host == null) return;
        CameraOverlayManager params = host.getHost().getRecorderParams();
        params.hideSettingMenu();
        params.hideResolutionView();
        params.hideBeautyFilter();
        resetZoomAndSettings();
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getDraftIndex() {
        return draftIndex;
    }

    /**
     * Like the other delegating feature queries, this is false until a layout has reported through
     * onLayoutStateChanged.
     */
    @Override
    public boolean isGridVisible() {
        return currentLayout != null && currentLayout.isGridVisible();
    }

    @Override
    public boolean isLensSwitchEnabled() {
        return currentLayout != null && currentLayout.isLensSwitchEnabled();
    }

    /**
     * Returns null, with a debug log, when the list is missing or the index is past its end. For
     * example, index 3 with 3 templates gives null, while a negative index would throw.
     */
    public JXMireLorModel getCurrentTemplate() {
        if (videoTemplates == null) {
            LogUtils.debug(TAG, "mVideoTemplates is null");
            return null;
        } else if (currentRecordIndex >= videoTemplates.size()) {
            LogUtils.debug(TAG, "mCurRecordInx = " + currentRecordIndex + " mVideoTemplates.size() = " + videoTemplates.size());
            return null;
        }
        return videoTemplates.get(currentRecordIndex);
    }

    public int getCurrentRecordIndex() {
        return currentRecordIndex;
    }

    public int getState() {
        return state;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public ArrayList<AlbumItemThumbnailModel> getAlbumThumbnails() {
        return albumThumbnails;
    }

    /**
     * Reached only when the save view detaches with a non-null object. It returns to state 0,
     * shows the choose set (viewFlags 192 = 0x80 zoom + 0x40 frame transform), and restores
     * autofocus with flash off.
     */
    public final void exitSaveState() {
        enterGalviRixRecordState();
        VisibilityConfig selectTemplateConfig = createChooseConfig();
        showViews(selectTemplateConfig);
        applyRecordSettings();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public boolean isOverlayShown() {
        return currentLayout != null && currentLayout.isOverlayShown();
    }

    public JXMusicModel getMusic() {
        return music;
    }

    /**
     * Lists each template's video path in template order, or returns null when no templates are
     * set.
     */
    public ArrayList<String> getVideoNames() {
        if (videoTemplates == null) return null;
        ArrayList<String> videoNames = new ArrayList<>();
        for (JXMireLorModel videoTemplate : videoTemplates) {
            videoNames.add(videoTemplate.getVideoPath());
        }
        return videoNames;
    }

    /**
     * Counterpart of updateRecordSettings: it turns autofocus back on, sets flashMode to 0 and
     * resets the countdown. The parameters are applied even when there is no event bus.
     */
    public final void applyRecordSettings() {
        if (host == null) return;
        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.autoFocus = true;
        params.flashMode = 0;
        manager.applyParams(params);
        CountDownManager eventBus = host.getHost().getEventBus();
        if (eventBus != null) {
            eventBus.reset();
        }
    }

    public int getRecordMode() {
        return recordMode;
    }

    /**
     * Public alias that runs stopRecording.
     */
    public void requestStop() {
        stopRecording();
    }

    public ArrayList<JXMireLorModel> getVideoTemplates() {
        return videoTemplates;
    }

    /**
     * Does nothing unless a callback is still reachable.
     */
    public void requestReloadTemplates() {
        if (callback == null || callback.get() == null) return;
        callback.get().reloadTemplates();
    }

    /**
     * Turns sound off, resets zoom, restores the record controller's parameters and hides the
     * manual parameter view. enterGalviRixRecordState repeats these steps inline.
     */
    public final void resetZoomAndSettings() {
        if (host == null) return;
        ComponentProvider host = this.host.getHost();
        if (host == null) return;
        CameraOverlayManager overlayManager = host.getRecorderParams();
        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.soundOn = false;
        manager.applyParams(params);
        host.getCameraManager().getZoomManager().resetZoom();
        // this.host is the manager field; the local host is the provider passed in.
        this.host.getRecordController().restoreParameters(host, true);
        overlayManager.hideManualParameter();
    }

    @Override
    public boolean isTorchOn() {
        return currentLayout != null && currentLayout.isTorchOn();
    }

    /**
     * True only when the app configuration's saveToAlbum flag is set and CapabilityChecker reports
     * availability for the camera context. It is false when the provider is null, though the host
     * field itself must be non-null.
     */
    public boolean isSaveToAlbumEnabled() {
        boolean ret = false;
        ComponentProvider host = this.host.getHost();
        if (host != null) {
            Context ctx = host.getCameraManager().getContext();
            AppConfigureManager manager = AppConfigureManager.getInstance();
            boolean isConfigInterface = manager.toParam().saveToAlbum;
            if (isConfigInterface && CapabilityChecker.isAvailable(ctx)) ret = true;
        }
        return ret;
    }

    public void setSelectedAlbumIndex(int selectedAlbumIndex) {
        this.selectedAlbumIndex = selectedAlbumIndex;
    }

    public boolean isRecordStarted() {
        return recordStarted;
    }

    public void setSelectedAlbumItem(AlbumItemThumbnailModel selectedAlbumItem) {
        this.selectedAlbumItem = selectedAlbumItem;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return currentLayout != null && currentLayout.isWhiteBalanceAuto();
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Stops at the first saved template; false for a null or empty list.
     */
    public boolean hasSavedTemplate() {
        boolean ret = false;
        if (videoTemplates == null) return ret;
        for (JXMireLorModel template : videoTemplates) {
            if (template.isSaved()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void setDraftIndex(int draftIndex) {
        this.draftIndex = draftIndex;
    }

    @Override
    public boolean isFlashAvailable() {
        return currentLayout != null && currentLayout.isFlashAvailable();
    }

    /**
     * Only recordMode 1 counts; 0 and any other value give false.
     */
    public boolean isGalviRixMode() {
        return recordMode == 1;
    }

    public void setCurrentRecordIndex(int currentRecordIndex) {
        this.currentRecordIndex = currentRecordIndex;
    }

    /**
     * Asks the camera's record presenter; false when host is null, though the provider it returns
     * must be non-null.
     */
    public boolean isRecordingActive() {
        if (host != null) {
            ComponentProvider componentProvider = host.getHost();
            JXCameraManager cameraManager = componentProvider.getCameraManager();
            return cameraManager.getRecordPresenter().isRecording();
        }
        return false;
    }

    public String getCurrentRecordTag() {
        return currentRecordTag;
    }

    public void setCurrentRecordTag(String currentRecordTag) {
        this.currentRecordTag = currentRecordTag;
    }

    /**
     * Maps each reporting layout type to an enter method when it attaches (hasLayout true) and a
     * leave method when it detaches. currentLayout is stored first, even on detach. A layout
     * matching none of the checks only updates currentLayout.
     */
    @Override
    public void onLayoutStateChanged(JXBaseHorizontalLayout layout, boolean hasLayout, Object obj) {
        currentLayout = layout;
        if (layout instanceof JXSymeLorView) {
            if (hasLayout) {
                enterGalviRixRecordState();
            } else {
                showGalviRixUi();
            }
        } else if (layout instanceof JXGalviRixView) {
            if (hasLayout) {
                enterGalviRixState();
            } else {
                enterMasterState();
            }
        } else if (layout instanceof JXGalviRixRecordView) {
            if (hasLayout) {
                enterRecordState();
            } else {
                exitRecordState();
            }
        } else if (layout instanceof JXGalviRixRemakeView) {
            if (hasLayout) {
                enterRemakeState();
            } else {
                exitRemakeState();
            }
        } else if (layout instanceof JXGalviRixComposeView) {
            if (hasLayout) {
                enterComposeState();
            } else {
                enterIdleState();
            }
        } else if (layout instanceof JXGalviRixSaveView) {
            if (hasLayout) {
                // Detaching the save view with a null object leaves state 6 and every view as they
                // are.
                enterSaveState();
            } else if (obj != null) {
                exitSaveState();
            }
        } else if (layout instanceof JXMasterView) {
            if (hasLayout) {
                enterMasterSmartState();
            } else {
                exitMasterSmartState();
            }
        } else if (layout instanceof JXMasterSmartView) {
            if (hasLayout) {
                enterGalviRixSmartState();
            } else {
                resetToDraft();
            }
        } else if (layout instanceof JXMasterSmartRemakeView) {
            if (hasLayout) {
                enterRemakeRecordState();
            } else {
                exitRemakeRecordState();
            }
        } else if (layout instanceof JXMasterDraftsView) {
            if (hasLayout) {
                enterSetupState();
            } else {
                enterMusicState();
            }
        } else if (layout instanceof JXChooseMusicView) {
            if (hasLayout) {
                enterChooseMusicState();
            } else {
                enterChooseVideoState();
            }
        } else if (layout instanceof JXChooseVideoView) {
            if (hasLayout) {
                enterPreviewState();
            } else {
                enterFinishState();
            }
        } else if (layout instanceof JXVideoPreviewView) {
            if (hasLayout) {
                enterPreviewRecordState();
            } else {
                exitChooseState();
            }
        } else if (layout instanceof JXComposePreviewView) {
            if (hasLayout) {
                enterComposePreviewState();
            } else {
                enterRecordIdleState();
            }
        }
    }

    /**
     * Does nothing when no dialog exists; otherwise the dialog is cancelled and dropped.
     */
    public void cancelLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void setAlbumThumbnails(ArrayList<AlbumItemThumbnailModel> albumThumbnails) {
        this.albumThumbnails = albumThumbnails;
    }

    @Override
    public boolean isSaveAllowed() {
        return isSaveToAlbumEnabled();
    }

    /**
     * Creates the dialog once, with the 150-second timeout and a listener that shows the timeout
     * tip. Each call applies non-cancelable, shows the dialog, sets the caption and applies the
     * layout alpha, so repeated calls reuse one dialog.
     */
    public void showLoadingDialog() {
        if (host == null) return;
        AppCompatActivity activity = host.getHost().getActivity();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, LOADING_TIMEOUT_MS, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    showLoadingTimeout();
                }
            });
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Resources res = activity.getResources();
        loadingDialog.setMessage(res.getString(R.string.loading_caption));
        loadingDialog.setLayoutAlpha(2, false);
    }

    public void setRecordStarted(boolean recordStarted) {
        this.recordStarted = recordStarted;
    }

    /**
     * Uses the application context, so the tip does not depend on host or an activity.
     */
    public final void showLoadingTimeout() {
        Context context = JXApplication.getAppContext();
        Resources resources = context.getResources();
        ToastUtils.showTip(context, resources.getString(R.string.loading_timeout_caption), 2);
    }

    public void setMusic(JXMusicModel musicModel) {
        music = musicModel;
    }

    /**
     * Set when the drafts view attaches.
     */
    public final void enterSetupState() {
        state = 10;
    }

    public void setVideoTemplates(ArrayList<JXMireLorModel> videoTemplates) {
        this.videoTemplates = videoTemplates;
    }

    /**
     * Prepares capture: autofocus off, a flashMode of 0 raised to 1, and the countdown set from
     * the result. For example, flashMode 0 becomes 1 and gives 3; flashMode 2 stays and gives 10.
     * The parameters are applied before the countdown is set, and the countdown is skipped when
     * there is no event bus.
     */
    public final void updateRecordSettings() {
        if (host == null) return;
        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.autoFocus = false;
        // After this step flashMode is never 0 here, so the 0 set by applyRecordSettings always
        // becomes mode 1.
        if (params.flashMode == 0) params.flashMode = 1;
        manager.applyParams(params);
        CountDownManager eventBus = host.getHost().getEventBus();
        // Mode 1 counts down 3, any other mode 10
        int time = params.flashMode == 1 ? 3 : 10;
        if (eventBus != null) {
            eventBus.setTime(time);
        }
    }

    public final void enterMusicState() {
        state = 7;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    /**
     * Builds the layout for a registry position: position, then id, then view class, then a
     * no-argument instance. Successful layouts get this controller as listener, so their reports
     * return to onLayoutStateChanged. An index at or past the id count gives null; for example,
     * with 5 ids, index 5 returns null.
     */
    public JXBaseHorizontalLayout createLayout(int index) {
        int size = registry.getIds().size();
        JXBaseHorizontalLayout layout = null;
        if (index >= size) {
            return null;
        }
        int id = registry.idAt(index);
        Class<?> clazz = registry.viewClassFor(id);
        try {
            // Needs an accessible no-argument constructor. The two caught exceptions leave layout
            // null, while an exception thrown inside the constructor, or a class that is not a
            // JXBaseHorizontalLayout, still propagates.
            layout = (JXBaseHorizontalLayout) clazz.newInstance();
        } catch (
                InstantiationException e) {
            e.printStackTrace();
        } catch (
                IllegalAccessException e) {
            e.printStackTrace();
        }
        if (layout != null) {
            layout.setListener(this);
            layout.setViewType(id);
        } else {
            // Logs the registry index whose layout could not be created.
            LogHelper.logWithIndex("\ud83c\udf4e - 严重异常 - 创建功能模型失败 - 下标：", index, TAG);
        }
        return layout;
    }

    public void enterChooseMusicState() {
        state = 11;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public final void enterChooseVideoState() {
        state = 9;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the callback strongly elsewhere;
     * otherwise progress and completion are skipped once it is collected.
     */
    public void setCallback(RecordCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    /**
     * The view flags pick overlays by bit: 0x1 top, 0x2 bottom, 0x4 Bluetooth status, 0x8 battery,
     * 0x10 manual parameters, 0x20 auto parameters, 0x40 frame transform, 0x80 zoom. Higher bits
     * pick nothing. Picked views become INVISIBLE and keep their layout space. A null config or
     * host does nothing.
     */
    public final void hideViews(VisibilityConfig config) {
        if (config == null) return;
        if (host == null) return;
        CameraOverlayManager p = host.getHost().getRecorderParams();
        int flag = config.getViewFlags(), alpha = config.getBottomFlags();
        // Collect the overlay views whose bit is set in the view flags
        ArrayList<View> views = new ArrayList<>();
        JXCameraTopView cameraTopView = p.getCameraTopView();
        if ((flag & 0x1) == 0x1 && cameraTopView != null) {
            views.add(cameraTopView);
        }
        JXCameraBottomView cameraBottomView = p.getCameraBottomView();
        if ((flag & 0x2) == 0x2 && cameraBottomView != null) {
            views.add(cameraBottomView);
        }
        JXBleConnectStatusView bleConnectStatusView = p.getBleStatusView();
        if ((flag & 0x4) == 0x4 && bleConnectStatusView != null) {
            views.add(bleConnectStatusView);
        }
        JXShowElectricityView showElectricityView = p.getElectricityView();
        if ((flag & 0x8) == 0x8 && showElectricityView != null) {
            views.add(showElectricityView);
        }
        JXVideoFrameTransformBtn videoFrameTransformBtn = p.getVideoFrameTransformBtn();
        if ((flag & 0x40) == 0x40 && videoFrameTransformBtn != null) {
            views.add(videoFrameTransformBtn);
        }
        JXZoomView zoomView = p.getZoomView();
        if ((flag & 0x80) == 0x80 && zoomView != null) {
            views.add(zoomView);
        }
        JXManualParameterView manualParameterView = p.getManualParameterView();
        if ((flag & 0x10) == 0x10 && manualParameterView != null) {
            views.add(manualParameterView);
        }
        JXAutoParameterView autoParameterView = p.getAutoParameterView();
        if ((flag & 0x20) == 0x20 && autoParameterView != null) {
            views.add(autoParameterView);
        }
        // The bottom view is never toggled as a whole: it receives the bottom flags through
        // hideItems, and those flags take effect only when bit 0x2 is set. For example, viewFlags
        // 128 hides only the zoom view.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            view.clearAnimation();
            if (!(view instanceof JXCameraBottomView)) {
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                ((JXCameraBottomView) view).hideItems(alpha);
            }
        }
    }

    public void enterPreviewState() {
        state = 12;
    }

    /**
     * Preloads mirror data for indices 0 through 5 against the given activity.
     */
    public void prepareActivity(Activity activity) {
        for (int i = 0; i < 6; i++) {
            MirrorDataProvider.preload(activity, i);
        }
    }

    /**
     * viewFlags 192 = 0x80 + 0x40 picks zoom and frame transform; bit 0x2 is clear, so the bottom
     * flags 207 never reach the bottom view.
     */
    public final VisibilityConfig createDefaultConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 207;
        config.viewFlags = 192;
        return config;
    }

    public final void enterFinishState() {
        state = 11;
    }

    /**
     * viewFlags 256 sets none of the eight checked bits, so hide or show with this config picks no
     * view.
     */
    public final VisibilityConfig createRemakeConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 177;
        config.viewFlags = 256;
        return config;
    }

    public void enterComposePreviewState() {
        state = 14;
    }

    /**
     * viewFlags 128 picks only the zoom view, so the bottom flags are not used.
     */
    public final VisibilityConfig createMusicConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 207;
        config.viewFlags = 128;
        return config;
    }

    public final void enterRecordIdleState() {
        state = 3;
    }

    @Override
    public boolean isFocusLocked() {
        return currentLayout != null && currentLayout.isFocusLocked();
    }

    /**
     * viewFlags 67 = 0x40 + 0x2 + 0x1 picks frame transform, bottom and top, and the bottom view
     * receives items flag 2.
     */
    public final VisibilityConfig createPreviewConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 2;
        config.viewFlags = 67;
        return config;
    }

    /**
     * viewFlags 47 = 0x20 + 0x8 + 0x4 + 0x2 + 0x1 picks auto parameters, battery, Bluetooth
     * status, bottom and top, with bottom flags 239.
     */
    public final VisibilityConfig createRecordingConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 239;
        config.viewFlags = 47;
        return config;
    }

    @Override
    public boolean isMirrored() {
        return currentLayout != null && currentLayout.isMirrored();
    }

    /**
     * Only the zoom view is picked (0x80); bottom flags 255 are not used because bit 0x2 is clear.
     */
    public final VisibilityConfig createRemakeEnabledConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 255;
        config.viewFlags = 128;
        return config;
    }

    public final VisibilityConfig createSaveConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 207;
        config.viewFlags = 128;
        return config;
    }

    /**
     * viewFlags 231 = 0x80 + 0x40 + 0x20 + 0x4 + 0x2 + 0x1 picks zoom, frame transform, auto
     * parameters, Bluetooth status, bottom and top, with bottom flags 14.
     */
    public final VisibilityConfig createComposeConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 14;
        config.viewFlags = 231;
        return config;
    }

    /**
     * Picks the same six views as the compose config, but the bottom view gets flags 206 instead
     * of 14.
     */
    public final VisibilityConfig createRecordConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 206;
        config.viewFlags = 231;
        return config;
    }

    /**
     * Like the remake config, 256 picks no view.
     */
    public final VisibilityConfig createIdleConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 161;
        config.viewFlags = 256;
        return config;
    }

    /**
     * viewFlags 131 = 0x80 + 0x2 + 0x1 picks zoom, bottom and top, with bottom flags 14.
     */
    public final VisibilityConfig createMasterConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 14;
        config.viewFlags = 131;
        return config;
    }

    /**
     * viewFlags 164 = 0x80 + 0x20 + 0x4 picks zoom, auto parameters and Bluetooth status; the
     * bottom view is not picked.
     */
    public final VisibilityConfig createSaveLayoutConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 239;
        config.viewFlags = 164;
        return config;
    }

    /**
     * viewFlags 192 picks zoom and frame transform; bottom flags 2 are unused.
     */
    public final VisibilityConfig createRecordBottomConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 2;
        config.viewFlags = 192;
        return config;
    }

    public final VisibilityConfig createRecordTopConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 15;
        config.viewFlags = 128;
        return config;
    }

    public final VisibilityConfig createChooseConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 14;
        config.viewFlags = 192;
        return config;
    }

    public final VisibilityConfig createPreviewOnlyConfig() {
        VisibilityConfig config = new VisibilityConfig();
        config.bottomFlags = 15;
        config.viewFlags = 128;
        return config;
    }

    /**
     * Mirror of hideViews with the same bit table: picked views become VISIBLE, and the bottom
     * view gets showItems with the bottom flags and 0.
     */
    public final void showViews(VisibilityConfig config) {
        if (config == null) return;
        if (host == null) return;
        CameraOverlayManager p = host.getHost().getRecorderParams();
        int flag = config.getViewFlags(), alpha = config.getBottomFlags();
        // Collect the overlay views whose bit is set in the view flags
        ArrayList<View> views = new ArrayList<>();
        JXCameraTopView cameraTopView = p.getCameraTopView();
        if ((flag & 0x1) == 0x1 && cameraTopView != null) {
            views.add(cameraTopView);
        }
        JXCameraBottomView cameraBottomView = p.getCameraBottomView();
        if ((flag & 0x2) == 0x2 && cameraBottomView != null) {
            views.add(cameraBottomView);
        }
        JXBleConnectStatusView bleConnectStatusView = p.getBleStatusView();
        if ((flag & 0x4) == 0x4 && bleConnectStatusView != null) {
            views.add(bleConnectStatusView);
        }
        JXShowElectricityView showElectricityView = p.getElectricityView();
        if ((flag & 0x8) == 0x8 && showElectricityView != null) {
            views.add(showElectricityView);
        }
        JXVideoFrameTransformBtn videoFrameTransformBtn = p.getVideoFrameTransformBtn();
        if ((flag & 0x40) == 0x40 && videoFrameTransformBtn != null) {
            views.add(videoFrameTransformBtn);
        }
        JXZoomView zoomView = p.getZoomView();
        if ((flag & 0x80) == 0x80 && zoomView != null) {
            views.add(zoomView);
        }
        JXManualParameterView manualParameterView = p.getManualParameterView();
        if ((flag & 0x10) == 0x10 && manualParameterView != null) {
            views.add(manualParameterView);
        }
        JXAutoParameterView autoParameterView = p.getAutoParameterView();
        if ((flag & 0x20) == 0x20 && autoParameterView != null) {
            views.add(autoParameterView);
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            view.clearAnimation();
            if (!(view instanceof JXCameraBottomView)) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                ((JXCameraBottomView) view).showItems(alpha, 0);
            }
        }
    }

    /**
     * Constant answers, not taken from the layout: not granted, muted, and exposure enabled.
     */
    @Override
    public boolean isGranted() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return true;
    }

    /**
     * reloadTemplates comes from requestReloadTemplates. setProgress comes from
     * updateRecordProgress on the main thread, and from resetProgress on the caller's thread.
     * onTemplatesSaved comes from finishRecord.
     */
    public interface RecordCallback {
        void reloadTemplates();

        void setProgress(int progress);

        void onTemplatesSaved(ArrayList<JXMireLorModel> models, String mainPath, long duration);
    }

    @Override
    public boolean isStabilized() {
        return currentLayout != null && currentLayout.isStabilized();
    }

    @Override
    public boolean isZoomEnabled() {
        return currentLayout != null && currentLayout.isZoomEnabled();
    }

    /**
     * True only when the connected Bluetooth model reports support and the current layout says
     * upside down; getConnectedModel must be non-null.
     */
    @Override
    public boolean isUpsideDown() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        boolean selected = manager.getConnectedModel().isSupported();
        return selected && currentLayout != null && currentLayout.isUpsideDown();
    }

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    /**
     * Leaves state and views unchanged; it runs when the compose view detaches.
     */
    public final void enterIdleState() {
    }

    public void enterComposeState() {
        state = 5;
    }

    /**
     * recordMode 0 gives state 1 and mode 1 gives state 7; any other mode keeps the state. The
     * state changes even when host is null. It shows zoom and frame transform, then hides the
     * recording set (top, bottom items 239, Bluetooth status, battery, auto parameters).
     * Afterwards it closes the panels, restores autofocus with flash off, and detaches touch
     * gestures.
     */
    public final void exitRecordState() {
        if (recordMode == 0) {
            state = 1;
        } else if (recordMode == 1) {
            state = 7;
        }
        if (host == null) return;
        CameraOverlayManager params = host.getHost().getRecorderParams();
        JXCameraTopView _cameraTopView = params.getCameraTopView();
        JXTouchEventView touchEventView = params.getTouchEventView();
        VisibilityConfig saveLayoutConfig = createRecordBottomConfig();
        showViews(saveLayoutConfig);
        VisibilityConfig previewOnlyConfig = createRecordingConfig();
        hideViews(previewOnlyConfig);
        resetViews();
        applyRecordSettings();
        touchEventView.setGestureListener(null);
    }

    /**
     * Sets state 3 even without host. It hides top, frame transform and bottom items (flag 2), and
     * shows zoom, auto parameters and Bluetooth status. Capture settings are applied before the
     * overlay manager becomes the gesture listener, which clearGestureListener leaves alone while
     * state stays 3.
     */
    public void enterRecordState() {
        state = 3;
        if (host == null) return;
        CameraOverlayManager params = host.getHost().getRecorderParams();
        JXCameraBottomView _cameraBottomView = params.getCameraBottomView();
        JXTouchEventView touchEventView = params.getTouchEventView();
        VisibilityConfig previewConfig = createPreviewConfig();
        hideViews(previewConfig);
        VisibilityConfig saveLayoutConfig = createSaveLayoutConfig();
        showViews(saveLayoutConfig);
        _cameraBottomView.refreshRecordState();
        updateRecordSettings();
        touchEventView.setGestureListener(params);
    }

    /**
     * State 3 with only the zoom view shown.
     */
    public final void enterRecordPreview() {
        state = 3;
        VisibilityConfig previewOnly = createPreviewOnlyConfig();
        showViews(previewOnly);
    }

    /**
     * State 4 is set and the zoom view hidden before the host checks, because hideViews does its
     * own null check. Zoom, sound and manual parameters reset only when a manual parameter view
     * exists.
     */
    public void enterRemakeState() {
        state = 4;
        VisibilityConfig config = createRemakeEnabledConfig();
        hideViews(config);
        if (host == null) return;
        CameraOverlayManager paramsManager = host.getHost().getRecorderParams();
        if (paramsManager == null) return;
        if (paramsManager.getManualParameterView() != null) {
            resetZoomAndSettings();
        }
        JXCameraBottomView _cameraBottomView = paramsManager.getCameraBottomView();
        _cameraBottomView.refreshRecordState();
    }

    /**
     * Returns to state 3 and shows the zoom view again.
     */
    public void exitRemakeState() {
        state = 3;
        VisibilityConfig topViewsConfig = createRecordTopConfig();
        showViews(topViewsConfig);
    }

    /**
     * State 9 is set before the host check, then the zoom view is hidden. The reset runs only with
     * a manual parameter view, and the bottom view's record state is refreshed.
     */
    public void enterRemakeRecordState() {
        state = 9;
        if (host == null) return;
        VisibilityConfig remakeEnabledConfig = createRemakeEnabledConfig();
        hideViews(remakeEnabledConfig);
        CameraOverlayManager manager = host.getHost().getRecorderParams();
        if (manager == null) return;
        if (manager.getManualParameterView() != null)
            resetZoomAndSettings();
        JXCameraBottomView bottomView = manager.getCameraBottomView();
        bottomView.refreshRecordState();
    }

    public final void exitRemakeRecordState() {
        state = 3;
        VisibilityConfig recordTopConfig = createRecordTopConfig();
        showViews(recordTopConfig);
    }

    public void enterPreviewRecordState() {
        state = 13;
    }

    public final void exitChooseState() {
        state = 12;
    }

    /**
     * State 6, with only the zoom view hidden.
     */
    public void enterSaveState() {
        state = 6;
        VisibilityConfig saveConfig = createSaveConfig();
        hideViews(saveConfig);
    }

    /**
     * Sets state 0 and then uses the host field directly, so host must be set. It shows zoom,
     * frame transform, auto parameters, Bluetooth status, top and bottom (items 206). The remake
     * config passed to hideViews picks no view. With a manual parameter view present, it runs the
     * same steps as resetZoomAndSettings.
     */
    public void enterGalviRixRecordState() {
        state = 0;
        ComponentProvider host = this.host.getHost();
        if (host == null) return;
        CameraOverlayManager params = host.getRecorderParams();
        VisibilityConfig recordConfig = createRecordConfig();
        showViews(recordConfig);
        VisibilityConfig remakeConfig = createRemakeConfig();
        hideViews(remakeConfig);
        if (params != null && params.getManualParameterView() != null) {
            CameraSettingsManager manager = CameraSettingsManager.getInstance();
            CameraParams manualParams = manager.toCameraParams();
            manualParams.soundOn = false;
            manager.applyParams(manualParams);
            host.getCameraManager().getZoomManager().resetZoom();
            this.host.getRecordController().restoreParameters(host, true);
            params.hideManualParameter();
        }
    }

    /**
     * The idle config's 256 picks no view, so this call changes no visibility.
     */
    public final void showGalviRixUi() {
        VisibilityConfig idleConfig = createIdleConfig();
        showViews(idleConfig);
    }

    /**
     * State 1, hiding zoom and frame transform.
     */
    public void enterGalviRixState() {
        state = 1;
        VisibilityConfig defaultConfig = createDefaultConfig();
        hideViews(defaultConfig);
    }

    /**
     * State 0, showing the compose set of six views with bottom flags 14.
     */
    public void enterMasterState() {
        state = 0;
        VisibilityConfig composeConfig = createComposeConfig();
        showViews(composeConfig);
    }

    /**
     * State 2, with only the zoom view hidden.
     */
    public final void enterMasterSmartState() {
        state = 2;
        VisibilityConfig musicConfig = createMusicConfig();
        hideViews(musicConfig);
    }

    public final void exitMasterSmartState() {
        state = 0;
        VisibilityConfig masterConfig = createMasterConfig();
        showViews(masterConfig);
    }

    /**
     * State 7, with only the zoom view hidden.
     */
    public void enterGalviRixSmartState() {
        state = 7;
        VisibilityConfig musicConfig = createMusicConfig();
        hideViews(musicConfig);
    }

    /**
     * Goes back to state 2 and rewinds currentRecordIndex to 0, so getCurrentTemplate points at
     * the first template again. It clears the tag and shows top, bottom (items 14) and zoom.
     */
    public final void resetToDraft() {
        state = 2;
        currentRecordIndex = 0;
        currentRecordTag = "";
        VisibilityConfig drawConfig = createMasterConfig();
        showViews(drawConfig);
    }

    /**
     * While state is 3, the gesture listener set by enterRecordState is kept; in any other state
     * it is removed. The provider must be non-null when host is set.
     */
    public void clearGestureListener() {
        if (state != 3) {
            if (host != null) {
                ComponentProvider componentProvider = host.getHost();
                CameraOverlayManager cameraOverlayManager = componentProvider.getRecorderParams();
                JXTouchEventView touchEventView = cameraOverlayManager.getTouchEventView();
                touchEventView.setGestureListener(null);
            }
        }
    }

    /**
     * Makes the overlay manager the gesture listener again, then restores autofocus with flash off
     * and resets the countdown.
     */
    public void restoreGestureListener() {
        showGalviRixUi();
        if (host != null) {
            ComponentProvider componentProvider = host.getHost();
            CameraOverlayManager cameraOverlayManager = componentProvider.getRecorderParams();
            JXTouchEventView touchEventView = cameraOverlayManager.getTouchEventView();
            touchEventView.setGestureListener(cameraOverlayManager);
        }
        applyRecordSettings();
    }

    /**
     * The percentage is worked out in long arithmetic, then cast: 4500 ms of a 15000 ms template
     * gives 4500 * 100 / 15000 = 30. Nothing clamps it, so time past the duration goes above 100.
     * The callback is checked again when the post runs, so one collected in the meantime is
     * skipped.
     */
    public void updateRecordProgress(long milliSecond) {
        JXMireLorModel currentTemplate = getCurrentTemplate();
        if (currentTemplate == null) return;
        final int progress = (int) (milliSecond * 100 / currentTemplate.getDuration());
        LogHelper.logWithIndex("录制进度 = ", progress, TAG);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || callback.get() == null) return;
                callback.get().setProgress(progress);
            }
        });
    }

    /**
     * Unlike updateRecordProgress, this calls setProgress directly on the caller's thread.
     */
    public void resetProgress() {
        if (callback == null || callback.get() == null) return;
        callback.get().setProgress(0);
    }

    /**
     * A null or empty path is ignored; otherwise the path goes to FileUtils2.deleteFileAsync with
     * the save-to-album flag, if a provider exists.
     */
    public void saveOutputFile(String outputPath) {
        if (outputPath == null || outputPath.isEmpty()) return;
        ComponentProvider host = this.host.getHost();
        if (host != null) {
            Context context = host.getCameraManager().getContext();
            FileUtils2.deleteFileAsync(context, outputPath, isSaveToAlbumEnabled());
        }
    }
}
