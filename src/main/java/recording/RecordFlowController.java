/*
 * Drives a camera recording flow across a set of horizontal page views: each page reports being
 * shown or hidden to onLayoutResult, which sets the numeric state and shows or hides camera
 * overlay views through bitmask flags. Entering and leaving the record page also switches camera
 * settings between non-full-screen and full-screen and attaches or detaches the touch gesture
 * listener. Recorded clips are written into a list of JXMireLorModel templates indexed by
 * curRecordIndex, and can be saved as drafts through DraftStore. Progress and completion reach a
 * RecordFlowListener held weakly, so setListener must be called before recording for any callback
 * to arrive. The compose preview path is only chosen after compose() runs; before that,
 * getOutputPath returns an empty string.
 */
package recording;

import app.ble.BleManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.JXCameraTopView;
import com.pelrono.dratanix.components.camera.autoParameter.JXAutoParameterView;
import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.camera.touch.JXTouchEventView;
import com.pelrono.dratanix.components.other.JXBleConnectStatusView;
import com.pelrono.dratanix.components.other.JXShowElectricityView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.main.JXSymeLorView;
import com.pelrono.dratanix.module.symeLor.master.JXMasterView;
import com.pelrono.dratanix.module.symeLor.master.smart.JXMasterSmartView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.JXChooseMusicView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.JXChooseVideoView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.preview.JXVideoPreviewView;
import com.pelrono.dratanix.module.symeLor.master.smart.composePreview.JXComposePreviewView;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.JXMasterDraftsView;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXMasterSimpleModel;
import com.pelrono.dratanix.module.symeLor.master.smart.remake.JXMasterSmartRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.module.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.module.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.save.JXGalviRixSaveView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.modulemanager.ModuleManager;
import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import app.camera.callback.CameraSessionState;
import app.camera.callback.ComponentProvider;
import app.camera.ui.CameraLayoutController;
import app.config4.AppConfigManager;
import app.device.CountDownManager;
import app.dialog.LoadingDialog;
import app.mirror.MireLorModelProvider;
import app.camera.pages.SymeLorHost;
import app.util.FileSaver;
import app.util.MediaFileUtils;
import app.util.StoragePaths;
import app.util.TaskRunner;
import app.util.ThumbnailLoader;
import draft.DraftStore;
import module.navigation.ModuleNavigator;
import app.gl.Logger;
import flags.ViewFlags;
import toast.ToastUtils;

/**
 * 录制流程控制器
 */
public class RecordFlowController implements SymeLorHost.Callback, CameraSessionState {
    /**
     * Tag passed to every Logger.log call in this class.
     */
    public static final String logTag = "a";
    /**
     * Timeout given to the LoadingDialog built in showLoadingDialog; when it fires, the dialog
     * calls back into showLoadingTimeout, which shows a toast.
     */
    public static final int loadingTimeoutMs = 150000;
    /**
     * Values written by the enter and exit methods below: 0 idle, 1 GalviRix, 2 master, 3 record,
     * preview or playback, 4 remake, 5 compose, 6 save, 7 master smart or draft saved, 9 remake
     * record or music done, 10 drafts, 11 choose music, 12 choose video, 13 video preview, 14
     * compose preview.
     */
    public int state = 0;
    /**
     * Source of the ComponentProvider (camera manager, layout controller, activity) used by almost
     * every method; most methods return early when it is null.
     */
    public ModuleManager host;
    public ArrayList<JXBaseHorizontalLayout> layouts = new ArrayList<>();
    /**
     * The page view most recently reported to onLayoutResult, whether it was shown or hidden; the
     * CameraSessionState queries below delegate to it and answer false while it is null.
     */
    public JXBaseHorizontalLayout currentLayout;
    /**
     * Held weakly so this controller does not keep the listener alive; every notification checks
     * that the reference still resolves before calling it.
     */
    public WeakReference<RecordFlowListener> listenerRef;
    public LoadingDialog loadingDialog;
    /**
     * 0 or 1 in the branches here: exitRecordMode returns to state 1 for 0 and state 7 for 1,
     * isCompactRecord is true only for 1, and onRecordComplete deletes template files only for 0.
     */
    public int recordType = 0;
    /**
     * Bound to the main looper in the constructor, so runnables posted by onRecordProgress run on
     * the UI thread.
     */
    public Handler mainHandler;
    public ModuleNavigator layoutRegistry;
    /**
     * Picks between replacing and adding in saveDrafts; onRecordFinished sets it after the first
     * type 1 save so later saves overwrite that draft.
     */
    public boolean editingDraft = false;
    public ArrayList<AlbumItemThumbnailModel> albumThumbnails;
    public ArrayList<JXMireLorModel> videoTemplates;
    public AlbumItemThumbnailModel currentThumbnail;
    /**
     * -1 means no draft is selected yet; onRecordFinished fills it with the last index in
     * DraftStore.getDrafts() after a save.
     */
    public int selectedDraftIndex = -1;
    /**
     * Index into videoTemplates of the clip currently being recorded; getCurrentTemplate and
     * onRecordProgress read it, and exitMasterSmartMode resets it to 0.
     */
    public int curRecordIndex = 0;
    /**
     * Fallback source for compose() when albumPath is null or empty; cleared by
     * exitMasterSmartMode.
     */
    public String currentFilePath = "";
    public JXMusicModel selectedMusic;
    public String albumPath;
    public String musicPath;
    /**
     * Video chosen by compose() and cleared by reset(); getOutputPath maps null to an empty
     * string.
     */
    public String previewPath;
    public long lastRecordTime;
    public int selectedIndex;

    public RecordFlowController(ModuleManager module) {
        this.host = module;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * True only when a provider is available, the app configuration has flagI set and StoragePaths
     * reports an SD card; isCallbackReady and the file deletions below use this result.
     */
    public boolean isRecordSupported() {
        boolean recordSupported = false;
        ComponentProvider provider = host.getHost();
        if (provider != null) {
            Context mContext = provider.getCameraManager().getContext();
            JXAppConfigureParam configParam = AppConfigManager.getInstance().toParam();
            if (configParam.flagI && StoragePaths.hasSdCard(mContext)) {
                recordSupported = true;
            }
        }
        return recordSupported;
    }

    public String getCurrentFilePath() {
        return this.currentFilePath;
    }

    public void setCurrentFilePath(String filePath) {
        this.currentFilePath = filePath;
    }

    public ArrayList<JXMireLorModel> getVideoTemplates() {
        return this.videoTemplates;
    }

    public void setVideoTemplates(ArrayList<JXMireLorModel> templates) {
        this.videoTemplates = templates;
    }

    /**
     * Returns null instead of throwing when there is no list or the index has run past it, logging
     * which case hit; for example with three templates and curRecordIndex 3 it logs "mCurRecordInx
     * = 3 mVideoTemplates.size() = 3" and returns null.
     */
    public JXMireLorModel getCurrentTemplate() {
        if (this.videoTemplates == null) {
            Logger.log(logTag, "mVideoTemplates is null");
            return null;
        } else if (this.curRecordIndex >= this.videoTemplates.size()) {
            Logger.log(logTag, "mCurRecordInx = " + this.curRecordIndex + " mVideoTemplates.size() = " + this.videoTemplates.size());
            return null;
        } else {
            return this.videoTemplates.get(this.curRecordIndex);
        }
    }

    /**
     * Builds a new list of template paths in the same order as videoTemplates, or returns null
     * when no templates are set; an empty template list yields an empty path list.
     */
    public ArrayList<String> getTemplatePaths() {
        if (this.videoTemplates == null) {
            return null;
        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (JXMireLorModel template : videoTemplates) {
                paths.add(template.getPath());
            }
            return paths;
        }
    }

    public JXMusicModel getSelectedMusic() {
        return selectedMusic;
    }

    public void setSelectedMusic(JXMusicModel music) {
        selectedMusic = music;
    }

    /**
     * True as soon as one template is marked loaded; false for a null list, an empty list or one
     * where none are loaded.
     */
    public boolean hasCompletedTemplate() {
        if (videoTemplates == null) {
            return false;
        } else {
            for (JXMireLorModel template : videoTemplates) {
                if (template.isLoaded()) {
                    return true;
                }
            }
            return false;
        }
    }

    public int getCurRecordIndex() {
        return curRecordIndex;
    }

    public void setCurRecordIndex(int index) {
        curRecordIndex = index;
    }

    public AlbumItemThumbnailModel getCurrentThumbnail() {
        return currentThumbnail;
    }

    public void setCurrentThumbnail(AlbumItemThumbnailModel thumbnail) {
        currentThumbnail = thumbnail;
    }

    public ArrayList<AlbumItemThumbnailModel> getAlbumThumbnails() {
        return albumThumbnails;
    }

    public void setAlbumThumbnails(ArrayList<AlbumItemThumbnailModel> thumbnails) {
        albumThumbnails = thumbnails;
    }

    public boolean isEditingDraft() {
        return editingDraft;
    }

    public void setEditingDraft(boolean isDraft) {
        editingDraft = isDraft;
    }

    public int getSelectedDraftIndex() {
        return selectedDraftIndex;
    }

    public void setSelectedDraftIndex(int draftIndex) {
        selectedDraftIndex = draftIndex;
    }

    /**
     * Uses the application context rather than an activity, so it can run from the dialog's
     * timeout callback.
     */
    public final void showLoadingTimeout() {
        Context context = JXApplication.getAppContext();
        Resources resources = context.getResources();
        String tips = resources.getString(R.string.loading_timeout_caption);
        ToastUtils.showTimedToast(context, tips, 2);
    }

    /**
     * Asks MireLorModelProvider to update model names for the indices 0 through 5 in turn.
     */
    public void resetAllViews(Activity activity) {
        for (int i = 0; i < 6; i++) {
            MireLorModelProvider.updateModelNames(activity, i);
        }
    }

    /**
     * The dialog is created once and reused on later calls; only cancelLoading drops it, so the
     * next call builds a new one. It is made non-cancelable before it is shown and its message is
     * set after show().
     */
    public void showLoadingDialog() {
        if (host == null) {
            return;
        }
        final AppCompatActivity activity = this.host.getHost().getActivity();

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, loadingTimeoutMs, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    showLoadingTimeout();
                }
            });
        }

        loadingDialog.setCancelable(false);
        loadingDialog.show();
        String loadingText = activity.getResources().getString(R.string.loading_caption);
        loadingDialog.setMessage(loadingText);
        loadingDialog.applyViewFlag(2, false);
    }

    /**
     * Nulling the field after cancel makes the next showLoadingDialog create a fresh dialog
     * instead of reusing a cancelled one.
     */
    public void cancelLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void setListener(RecordFlowListener recordListener) {
        listenerRef = new WeakReference<>(recordListener);
    }

    /**
     * The enter and exit methods below each set state and, where needed, pass a ViewFlags mask to
     * showViews or hideViews; they are mostly called from onLayoutResult when a page appears or
     * disappears.
     */
    public void enterIdleMode() {
        this.state = 0;
        showViews(flagsForCameraSetup());
    }

    public void enterPreviewMode() {
        this.state = 3;
        showViews(flagsForBottomBar());
    }

    public final void applyFocusFlags() {
        showViews(flagsForFocus());
    }

    public void enterGalviRixMode() {
        this.state = 1;
        hideViews(recordFlagsDefault());
    }

    public void enterComposeMode() {
        this.state = 5;
    }

    public final void enterMasterMode() {
        this.state = 2;
        hideViews(recordFlagsSmart());
    }

    public void enterSaveMode() {
        this.state = 6;
        hideViews(recordFlagsBasic());
    }

    public void enterMasterSmartMode() {
        this.state = 7;
        hideViews(recordFlagsSmart());
    }

    /**
     * State is set to 3 before the host check, so it changes even when there is no host. The order
     * then hides the mask 67 views (top and bottom bar), shows the mask 164 views (BLE status and
     * auto parameters), shows the shutter icon, turns full screen off with applyCameraConfig and
     * finally routes touch events to the layout controller.
     */
    public void enterRecordMode() {
        this.state = 3;
        ComponentProvider provider;
        if (host != null) {
            provider = host.getHost();
        } else {
            return;
        }
        CameraLayoutController layout = provider.getFaceDetector();
        JXCameraBottomView cameraBottomView = layout.getCameraBottomView();
        JXTouchEventView touchEvent = layout.getTouchEventView();

        hideViews(recordFlagsPreview());
        showViews(flagsForSettings());
        cameraBottomView.showShutterIcon();
        applyCameraConfig();

        touchEvent.setGestureListener(layout);
    }

    /**
     * Undoes enterRecordMode: shows the top-bar flags, hides the mask 47 views (top bar, bottom
     * bar, BLE status, battery, auto parameters), closes the settings, resolution and beauty
     * menus, restores full screen and detaches the gesture listener.
     */
    public final void exitRecordMode() {
        // Leaving the record view returns to the page it came from: GalviRix (1) for type 0, master
        // smart (7) for type 1. Any other type leaves the state at 3.
        if(this.recordType == 0) {
            this.state = 1;
        } else if(this.recordType == 1) {
            this.state = 7;
        }
        ComponentProvider provider;
        if (host != null) {
            provider = host.getHost();
        } else {
            return;
        }

        CameraLayoutController layout = provider.getFaceDetector();
        JXCameraTopView cameraTopView = layout.getCameraTopView();
        JXTouchEventView touchEvent = layout.getTouchEventView();

        showViews(flagsForTopBar());
        hideViews(recordFlagsFull());
        resetCameraState();
        postStateEvent();
        touchEvent.setGestureListener(null);
    }

    public final void enterDraftsMode() {
        this.state = 10;
    }

    public void enterChooseMusicMode() {
        this.state = 11;
    }

    public final void enterChooseMusicDone() {
        this.state = 9;
    }

    public void enterChooseVideoMode() {
        this.state = 12;
    }

    /**
     * Going back from video choice returns to the choose-music state 11 rather than a done state.
     */
    public final void enterChooseVideoDone() {
        this.state = 11;
    }

    public void enterVideoPreviewMode() {
        this.state = 13;
    }

    public final void exitVideoPreviewMode() {
        this.state = 12;
    }

    public void enterComposePreviewMode() {
        this.state = 14;
    }

    public final void enterComposePreviewDone() {
        this.state = 3;
    }

    public final void enterSaveDraftMode() {
        this.state = 7;
    }

    /**
     * Views are hidden before the host check, but hideViews returns on its own when host is null.
     * The camera session is only released when a manual parameter view exists, which also hides
     * that view; the shutter icon is shown either way.
     */
    public void enterRemakeMode() {
        this.state = 4;
        hideViews(recordFlagsCompact());

        ComponentProvider provider = null;
        if (host != null) {
            provider = host.getHost();
        } else {
            return;
        }
         CameraLayoutController layout = provider.getFaceDetector();
         if(layout != null) {
             if (layout.getManualParameterView() != null) {
                 releaseCameraSession();
             }
             layout.getCameraBottomView().showShutterIcon();
         }
    }

    /**
     * Same steps as enterRemakeMode, but sets state 9 and checks the host before hiding views.
     */
    public void enterRemakeRecordMode() {
        this.state = 9;

        ComponentProvider provider = null;
        if (host != null) {
            provider = host.getHost();
        } else {
            return;
        }
        hideViews(recordFlagsCompact());

        CameraLayoutController layout = provider.getFaceDetector();
        if(layout != null) {

            if (layout.getManualParameterView() != null) {
                releaseCameraSession();
            }
            layout.getCameraBottomView().showShutterIcon();
        }

    }

    public final void enterRemakeDone() {
        this.state = 3;
        showViews(flagsForBottomBar());
    }

    public final void exitMasterMode() {
        this.state = 0;
        showViews(flagsForPreview());
    }

    /**
     * Leaving the smart page drops back to the master state 2 and clears the recording position
     * and file path, so the next smart session starts from the first template.
     */
    public final void exitMasterSmartMode() {
        this.state = 2;
        this.curRecordIndex = 0;
        this.currentFilePath = "";
        showViews(flagsForPreview());
    }

    /**
     * Unlike the other entry methods, host is dereferenced without a null check. When a manual
     * parameter view exists it performs the same grid-off, zoom-restore, camera-state and hide
     * steps as releaseCameraSession, inline.
     */
    public void enterGalviRixIdle() {
        this.state = 0;
        ComponentProvider provider;

        provider = host.getHost();
        if (provider == null) {
            return;
        } else {
            CameraLayoutController layout = provider.getFaceDetector();

            showViews(flagsForRecordView());
            hideViews(recordFlagsAlt());
            if(layout != null) {
                if (layout.getManualParameterView() != null) {
                    CameraSettings preferences = CameraSettings.getInstance();
                    CameraSnapshot settings = preferences.toSettings();
                    settings.gridEnabled = false;
                    preferences.applySettings(settings);
                    provider.getCameraManager().getZoomManager().restoreUnzoomedRegion();
                    host.getFaceHandler().applyCameraState(provider, true);
                    layout.hideManualParameter();
                }
            }
        }
    }

    /**
     * Called when the compose page is hidden; it leaves the state and views as they are.
     */
    public final void enterIdleNoop() {
    }

    /**
     * An index at or past the end of models is ignored. Otherwise the template is marked loaded
     * with its file path, and for type 1 the whole list is saved as a draft. saveDrafts runs
     * before editingDraft is set, so the first save adds a new draft and later ones replace it;
     * for example, if DraftStore then holds 3 drafts, selectedDraftIndex becomes 2 and the next
     * save replaces index 2.
     */
    public void onRecordFinished(Context context, ArrayList<JXMireLorModel> models, int index, String filePath, int type) {
        if (index >= models.size()) {
            return;
        }

        JXMireLorModel template = models.get(index);
        template.setLoaded(true);
        template.setPath(filePath);

        if (type == 1) {
            saveDrafts(context, models, index);
            setEditingDraft(true);
            if (getSelectedDraftIndex() == -1) {
                setSelectedDraftIndex(DraftStore.getDrafts().size() - 1);
            }
        }

    }

    /**
     * The draft id is the value passed in (the template index from onRecordFinished) and its title
     * is the current local time formatted as, for example, "2024.05.01 14:30". Each template
     * becomes one simple model carrying its mode, loaded flag and path, in list order.
     */
    public void saveDrafts(Context context, ArrayList<JXMireLorModel> models, int draftId) {
        JXDraftsModel drafts = new JXDraftsModel();
        drafts.id = draftId;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String timeStr = dateFormat.format(new Date());
        drafts.title = timeStr;

        ArrayList<JXMasterSimpleModel> simpleModels = new ArrayList<>();
        for (JXMireLorModel model : models) {
            JXMasterSimpleModel tempModel = new JXMasterSimpleModel();
            tempModel.id = model.getMode();
            tempModel.checked = model.isLoaded();
            tempModel.path = model.getPath();
            simpleModels.add(tempModel);
        }
        drafts.models = simpleModels;

        if (editingDraft) {
            DraftStore.replaceAt(context, selectedDraftIndex, drafts);
        } else {
            DraftStore.add(context, drafts);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Closes the settings, resolution and beauty menus and then releases the camera session;
     * host.getHost() is used without a null check here.
     */
    public void stopRecordingSession() {
        if (host == null) {
            return;
        }
        CameraLayoutController layout = host.getHost().getFaceDetector();
        layout.hideSettingMenu();
        layout.hideResolution();
        layout.hideBeautyFilter();
        releaseCameraSession();
    }

    public int getRecordType() {
        return this.recordType;
    }

    public void setRecordType(int type) {
        this.recordType = type;
    }

    /**
     * The CameraSessionState queries below forward to currentLayout and answer false when no page
     * has been reported yet.
     */
    @Override
    public boolean isTracking() {
        if (currentLayout != null) {
            return currentLayout.isTracking();
        }
        return false;
    }

    /**
     * Always reports the session as open.
     */
    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        boolean ableToAdjust = false;
        if (currentLayout != null) {
            ableToAdjust = currentLayout.isFrontCamera();
        }
        return ableToAdjust;
    }

    @Override
    public boolean isPreviewing() {
        boolean fps = false;
        if (currentLayout != null) {
            fps = currentLayout.isPreviewing();
        }
        return fps;
    }

    @Override
    public boolean isRecording() {
        boolean recording = false;
        if (currentLayout != null) {
            recording = currentLayout.isRecording();
        }
        return recording;
    }

    @Override
    public boolean isCaptureEnabled() {
        boolean ableToAdjust = false;
        if (currentLayout != null) {
            ableToAdjust = currentLayout.isCaptureEnabled();
        }
        return ableToAdjust;
    }

    /**
     * Equivalent to isRecordSupported; it does not consult currentLayout.
     */
    @Override
    public boolean isCallbackReady() {
        boolean supportRecord = false;
        if (isRecordSupported()) {
            supportRecord = true;
        }
        return supportRecord;
    }

    @Override
    public boolean isSessionActive() {
        boolean eventHandled = false;
        if (currentLayout != null) {
            eventHandled = currentLayout.isSessionActive();
        }
        return eventHandled;
    }

    @Override
    public boolean isSwitching() {
        boolean active = false;
        if (currentLayout != null) {
            active = currentLayout.isSwitching();
        }
        return active;
    }

    @Override
    public boolean isConfigured() {
        boolean ableToAdjust = false;
        if (currentLayout != null) {
            ableToAdjust = currentLayout.isConfigured();
        }
        return ableToAdjust;
    }

    /**
     * Requires both a connected BLE model and a current layout before asking the layout; otherwise
     * false.
     */
    @Override
    public boolean isFlashOn() {
        boolean show = false;
        if (BleManager.getInstance().findConnectedModel().isConnected() && currentLayout != null) {
            show = currentLayout.isFlashOn();
        }
        return show;
    }

    @Override
    public boolean isReady() {
        boolean showMenu = false;
        if (currentLayout != null) {
            showMenu = currentLayout.isReady();
        }
        return showMenu;
    }

    @Override
    public boolean isExposureLocked() {
        boolean disableShutter = false;
        if (currentLayout != null) {
            disableShutter = currentLayout.isExposureLocked();
        }
        return disableShutter;
    }

    /**
     * Leaves full screen off for recording. A flashMode of 0 is raised to 1 before saving, so the
     * countdown becomes 3 for mode 0 or 1 and 10 for any other mode. For example, flashMode 2
     * stays 2 and gets 10. The final flash mode is also copied into the app configuration's
     * baseIndex.
     */
    public final void applyCameraConfig() {
        if (host == null) {
            return;
        }
        ComponentProvider hostProvider = host.getHost();
        AppConfigManager config = hostProvider.getCameraManager().getAppConfigureManager();
        CameraSettings preferences = CameraSettings.getInstance();
        CameraSnapshot settings = preferences.toSettings();
        settings.fullScreen = false;
        if (settings.flashMode == 0) {
            settings.flashMode = 1;
        }
        preferences.applySettings(settings);

        CountDownManager provider = hostProvider.getDeviceInfo();
        if (provider != null) {
            int duration = 10;
            if (settings.flashMode == 1) {
                duration = 3;
            }
            provider.setDuration(duration);
        }

        JXAppConfigureParam param = config.toParam();
        param.baseIndex = settings.flashMode;
        config.applyParam(param);
    }

    /**
     * Counterpart of applyCameraConfig: turns full screen back on. It is called when leaving the
     * record page, attaching gestures and restoring the save layout.
     */
    public final void postStateEvent() {
        if (host == null) {
            return;
        }
        CameraSettings preferences = CameraSettings.getInstance();
        CameraSnapshot settings = preferences.toSettings();
        settings.fullScreen = true;
        preferences.applySettings(settings);
    }

    // Mask bits: 1 top bar, 2 bottom bar, 4 BLE status, 8 battery, 16 manual parameters, 32 auto parameters
    public final void hideViews(ViewFlags flags) {
        // Only the six bits above are tested, so higher bits in a mask have no effect here. The
        // bottom bar fades out over the flag's duration. Other views become INVISIBLE, keeping
        // their layout space. clearAnimation runs first so a running animation cannot override the
        // new visibility.
        if (flags == null) {
            return;
        }
        if (host == null) {
            return;
        }

        CameraLayoutController layout = host.getHost().getFaceDetector();
        int option = flags.getMask();
        int duration = flags.getDuration();

        ArrayList<View> viewList = new ArrayList<>();

        JXCameraTopView cameraTopView = layout.getCameraTopView();
        int topViewOption = option & 1;
        if (topViewOption == 1 && cameraTopView != null) {
            viewList.add(cameraTopView);
        }

        JXCameraBottomView cameraBottomView = layout.getCameraBottomView();
        int bottomViewOption = option & 2;
        if (bottomViewOption == 2 && cameraBottomView != null) {
            viewList.add(cameraBottomView);
        }

        JXBleConnectStatusView bleView = layout.getBleStatusView();
        int bleOption = option & 4;
        if (bleOption == 4 && bleView != null) {
            viewList.add(bleView);
        }

        JXShowElectricityView electricityView = layout.getElectricityView();
        int electricityOption = option & 8;
        if (electricityOption == 8 && electricityView != null) {
            viewList.add(electricityView);
        }

        JXManualParameterView manualParameterView = layout.getManualParameterView();
        int manualOption = option & 16;
        if (manualOption == 16 && manualParameterView != null) {
            viewList.add(manualParameterView);
        }

        JXAutoParameterView autoParameterView = layout.getAutoParameterView();
        int autoOption = option & 32;
        if (autoOption == 32 && autoParameterView != null) {
            viewList.add(autoParameterView);
        }

        // Views that a mask selects but the layout lacks (null) were skipped above, so this loop
        // only touches existing views.
        for (View v : viewList) {
            v.clearAnimation();
            if (v instanceof JXCameraBottomView) {
                JXCameraBottomView newView = (JXCameraBottomView) v;
                newView.fadeOut(duration);
            } else if (v.getVisibility() != View.INVISIBLE) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirror of hideViews using the same six bits: the bottom bar animates in through its own
     * showViews with the flag's duration, and other views are made VISIBLE only if they are not
     * already.
     */
    public final void showViews(ViewFlags flags) {
        if (flags == null) {
            return;
        }
        if (host == null) {
            return;
        }

        CameraLayoutController layout = host.getHost().getFaceDetector();
        int option = flags.getMask();
        int duration = flags.getDuration();

        ArrayList<View> viewList = new ArrayList<>();

        JXCameraTopView cameraTopView = layout.getCameraTopView();
        int topViewOption = option & 1;
        if (topViewOption == 1 && cameraTopView != null) {
            viewList.add(cameraTopView);
        }

        JXCameraBottomView cameraBottomView = layout.getCameraBottomView();
        int bottomViewOption = option & 2;
        if (bottomViewOption == 2 && cameraBottomView != null) {
            viewList.add(cameraBottomView);
        }

        JXBleConnectStatusView bleView = layout.getBleStatusView();
        int bleOption = option & 4;
        if (bleOption == 4 && bleView != null) {
            viewList.add(bleView);
        }

        JXShowElectricityView electricityView = layout.getElectricityView();
        int electricityOption = option & 8;
        if (electricityOption == 8 && electricityView != null) {
            viewList.add(electricityView);
        }

        JXManualParameterView manualParameterView = layout.getManualParameterView();
        int manualOption = option & 16;
        if (manualOption == 16 && manualParameterView != null) {
            viewList.add(manualParameterView);
        }

        JXAutoParameterView autoParameterView = layout.getAutoParameterView();
        int autoOption = option & 32;
        if (autoOption == 32 && autoParameterView != null) {
            viewList.add(autoParameterView);
        }

        for (View v : viewList) {
            v.clearAnimation();
            if(v instanceof JXCameraBottomView) {
                JXCameraBottomView newView = (JXCameraBottomView) v;
                newView.showViews(duration, 0);
            } else {
                if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each factory returns a new ViewFlags, so callers never share one instance. Decoded by
     * showViews or hideViews, mask 231 (128+64+32+4+2+1) selects the top bar, bottom bar, BLE
     * status and auto parameter views. flagsForCameraSetup returns the same duration and mask.
     */
    public final ViewFlags flagsForRecordView() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 14;
        flags.mask = 231;
        return flags;
    }

    public final ViewFlags flagsForBottomBar() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 15;
        flags.mask = 128;
        return flags;
    }

    public final ViewFlags recordFlagsDefault() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 15;
        flags.mask = 192;
        return flags;
    }

    public final ViewFlags recordFlagsSmart() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 15;
        flags.mask = 128;
        return flags;
    }

    public final ViewFlags recordFlagsBasic() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 15;
        flags.mask = 128;
        return flags;
    }

    /**
     * Mask 47 is 32+8+4+2+1: top bar, bottom bar, BLE status, battery and auto parameters.
     */
    public final ViewFlags recordFlagsFull() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 47;
        flags.mask = 47;
        return flags;
    }

    /**
     * Mask 67 is 64+2+1, of which only the top bar and bottom bar bits are tested by showViews and
     * hideViews.
     */
    public final ViewFlags recordFlagsPreview() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 2;
        flags.mask = 67;
        return flags;
    }

    public final ViewFlags recordFlagsCompact() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 63;
        flags.mask = 128;
        return flags;
    }

    public final ViewFlags recordFlagsAlt() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 49;
        flags.mask = 256;
        return flags;
    }

    public final ViewFlags flagsForCameraSetup() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 14;
        flags.mask = 231;
        return flags;
    }

    public final ViewFlags flagsForRecordOverlay() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 15;
        flags.mask = 128;
        return flags;
    }

    /**
     * Mask 131 is 128+2+1, so showViews reveals the top and bottom bars.
     */
    public final ViewFlags flagsForPreview() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 14;
        flags.mask = 131;
        return flags;
    }

    public final ViewFlags flagsForFocus() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 33;
        flags.mask = 256;
        return flags;
    }

    /**
     * Mask 164 is 128+32+4: the BLE status and auto parameter views.
     */
    public final ViewFlags flagsForSettings() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 47;
        flags.mask = 164;
        return flags;
    }

    public final ViewFlags flagsForTopBar() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 2;
        flags.mask = 192;
        return flags;
    }

    public final ViewFlags flagsForRecordStop() {
        ViewFlags flags = new ViewFlags();
        flags.duration = 14;
        flags.mask = 192;
        return flags;
    }

    public Handler getMainHandler() {
        return this.mainHandler;
    }

    /**
     * The focus flags are applied before the host check; showViews itself does nothing when host
     * is null. Touch events then go to the layout controller, and full screen is turned back on.
     */
    public void attachGestureListener() {
        applyFocusFlags();
        ComponentProvider provider;
        if (host != null) {
            provider = host.getHost();
        } else {
            return;
        }
        CameraLayoutController layout = provider.getFaceDetector();
        JXTouchEventView touchEvent = layout.getTouchEventView();

        touchEvent.setGestureListener(layout);
        postStateEvent();
    }

    /**
     * Leaves the listener attached while state is 3 (record, preview or playback), where
     * enterRecordMode expects touch handling to stay active.
     */
    public void clearGestureListener() {
        if (state != 3 && host != null) {
            CameraLayoutController layout = host.getHost().getFaceDetector();
            JXTouchEventView touchEvent = layout.getTouchEventView();
            touchEvent.setGestureListener(null);
        }
    }

    public final void resetCameraState() {
        ComponentProvider provider;
        if (host != null) {
            provider = host.getHost();

        } else {
            return;
        }

        CameraLayoutController layout = provider.getFaceDetector();
        layout.hideSettingMenu();
        layout.hideResolution();
        layout.hideBeautyFilter();
    }

    /**
     * Turns the grid off, restores the unzoomed region, reapplies the camera state through the
     * face handler and hides the manual parameter view, in that order.
     */
    public final void releaseCameraSession() {
        if (host == null) {
            return;
        }
        ComponentProvider provider;
        provider = host.getHost();
        if (provider == null) {
            return;
        }
        CameraLayoutController layout = provider.getFaceDetector();

        CameraSettings preferences = CameraSettings.getInstance();
        CameraSnapshot settings = preferences.toSettings();
        settings.gridEnabled = false;
        preferences.applySettings(settings);
        provider.getCameraManager().getZoomManager().restoreUnzoomedRegion();
        host.getFaceHandler().applyCameraState(provider, true);
        layout.hideManualParameter();
    }

    public void setAlbumPath(String path) {
        albumPath = path;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setMusicPath(String path) {
        musicPath = path;
    }

    /**
     * Forgets the compose preview's video; compose picks it again. The preview plays the recorded
     * video while its wave view plays the music at musicPath.
     */
    public void reset() {
        previewPath = null;
    }

    /**
     * Prefers the album video when albumPath is set and non-empty, otherwise the recorded file;
     * for example, with albumPath "" and currentFilePath "/x.mp4" the preview path becomes
     * "/x.mp4".
     */
    public void compose() {
        previewPath = albumPath != null && !albumPath.isEmpty() ? albumPath : currentFilePath;
    }

    public String getOutputPath() {
        return previewPath != null ? previewPath : "";
    }

    /**
     * Null or empty paths are ignored; otherwise the path goes to
     * MediaFileUtils.deleteFileInBackground together with the storage flag from isRecordSupported.
     */
    public void openFileInShare(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            ComponentProvider provider = host.getHost();

            if (provider != null) {
                MediaFileUtils.deleteFileInBackground(provider.getCameraManager().getContext(), filePath, isRecordSupported());
            }
        }
    }

    /**
     * The background step grabs a frame thumbnail and has the file scanned into the media store as
     * video/mp4. The success step only acts on a non-null thumbnail: it sets it as the bottom
     * preview, shows the download toast with the capture provider's state id, then hides that
     * status.
     */
    public void downloadVideoToAlbum(final String videoPath, long recordDuration) {
        if (host == null) {
            return;
        }
        final ComponentProvider provider = host.getHost();

        if (provider != null) {
            TaskRunner musicTask = provider.getPreviewConfig().getTaskRunner();
            musicTask.execute(new TaskRunner.TaskCallback<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    JXCameraManager cameraManager = provider.getCameraManager();
                    Bitmap thumbBitmap = ThumbnailLoader.getVideoFrameThumbnail(videoPath);
                    FileSaver.scanAndRefreshMedia(cameraManager.getContext(), videoPath, "video/mp4");
                    return thumbBitmap;
                }

                @Override
                public void onSuccess(Bitmap result) {
                    if (result != null) {
                        provider.getFaceDetector().setBottomPreview(result);
                        Context context = provider.getActivity();
                        int statusId = provider.getCaptureProvider().getState();
                        ToastUtils.showStatusToast(context, context.getString(R.string.album_download_after), statusId);
                        ToastUtils.setStatusVisible(statusId, false);
                    }
                }
            });
        }
    }

    /**
     * Progress is a percentage of the current template's timestamp, computed in long so the
     * multiply does not overflow int; for example, currTime 1500 with timestamp 6000 gives 25. The
     * listener is looked up again inside the posted runnable because it may be collected before
     * the runnable runs.
     */
    public void onRecordProgress(long currTime) {
        JXMireLorModel template = getCurrentTemplate();
        if (template == null) {
            return;
        }

        final int progress = (int) (currTime * 100L / template.getTimestamp());
        Logger.log(logTag, "录制进度 = " + progress);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onProgressUpdate(progress);
                }
            }
        });
    }

    public boolean isCompactRecord() {
        return recordType == 1;
    }

    public long getLastRecordTime() {
        return lastRecordTime;
    }

    public void setLastRecordTime(long time) {
        lastRecordTime = time;
    }

    /**
     * Returns null when tabIndex is not below the registry's tab count. Otherwise it maps the tab
     * to a type and the type to a view class, and builds the view through its no-argument
     * constructor. Reflection failures are printed and logged, and null is returned. A created
     * view gets this controller as listener, so its show and hide events come back through
     * onLayoutResult.
     */
    public JXBaseHorizontalLayout createLayout(int tabIndex) {
        int layoutListSize =layoutRegistry.getTabs().size();
        if(tabIndex>=layoutListSize){
            return null;
        }
        int type = layoutRegistry.tabAt(tabIndex);
        Class<?> clazz = layoutRegistry.viewClassFor(type);
        JXBaseHorizontalLayout viewBase = null;
        try {
            viewBase = (JXBaseHorizontalLayout) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(viewBase != null){
            viewBase.setListener(this);
            viewBase.setViewType(type);
        } else {
            Logger.log(logTag, "🍎 - 严重异常 - 创建功能模型失败 - 下标：" + tabIndex);
        }
        return viewBase;
    }

    /**
     * Asks the camera manager's record presenter directly, unlike isRecording, which asks
     * currentLayout.
     */
    public boolean isRecordPresenterActive() {
        boolean data = false;
        ComponentProvider provider;
        if (host != null) {
            provider = host.getHost();
        } else {
            return false;
        }
        JXCameraManager cameraManager = provider.getCameraManager();
        data = cameraManager.getRecordPresenter().isRecording();
        return data;
    }

    /**
     * Same deletion call as openFileInShare, but without the empty-path and provider checks.
     */
    public void shareFile(String filePath) {
        ComponentProvider provider = host.getHost();
        Context context = provider.getCameraManager().getContext();
        boolean hasMemoryStorage = isRecordSupported();
        MediaFileUtils.deleteFileInBackground(context, filePath, hasMemoryStorage);
    }

    @Override
    public void onLayoutResult(JXBaseHorizontalLayout view, boolean isShow, Object reason) {
        currentLayout = view;
        if (view instanceof JXSymeLorView) { // 联动视图
            if (isShow) {
                enterGalviRixIdle();
            } else {
                applyFocusFlags();
            }
        } else if (view instanceof JXGalviRixView) { // 云镜视图
            if (isShow) {
                enterGalviRixMode();
            } else {
                enterIdleMode();
            }
        } else if (view instanceof JXGalviRixRecordView) { // 云镜录制
            if (isShow) {
                enterRecordMode();
            } else {
                exitRecordMode();
            }
        } else if (view instanceof JXGalviRixRemakeView) { // 本地重做
            if (isShow) {
                enterRemakeMode();
            } else {
                enterPreviewMode();
            }
        } else if (view instanceof JXGalviRixComposeView) { // 合成页面
            if (isShow) {
                enterComposeMode();
            } else {
                enterIdleNoop();
            }
        } else if (view instanceof JXGalviRixSaveView) { // 保存页面
            if (isShow) {
                enterSaveMode();
            } else if (reason != null) {
                restoreSaveLayout();
            }
        } else if (view instanceof JXMasterView) { // 提线偶控制页面
            if (isShow) {
                enterMasterMode();
            } else {
                exitMasterMode();
            }
        } else if (view instanceof JXMasterSmartView) { // 智想页面
            if (isShow) {
                enterMasterSmartMode();
            } else {
                exitMasterSmartMode();
            }
        } else if (view instanceof JXMasterSmartRemakeView) { // 本地重做
            if (isShow) {
                enterRemakeRecordMode();
            } else {
                enterRemakeDone();
            }
        } else if (view instanceof JXMasterDraftsView) { // 草稿页面
            if (isShow) {
                enterDraftsMode();
            } else {
                enterSaveDraftMode();
            }
        } else if (view instanceof JXChooseMusicView) { // 音乐选择
            if (isShow) {
                enterChooseMusicMode();
            } else {
                enterChooseMusicDone();
            }
        } else if (view instanceof JXChooseVideoView) { // 素材视频选择
            if (isShow) {
                enterChooseVideoMode();
            } else {
                enterChooseVideoDone();
            }
        } else if (view instanceof JXVideoPreviewView) { // 素材视频预览
            if (isShow) {
                enterVideoPreviewMode();
            } else {
                exitVideoPreviewMode();
            }
        } else if (view instanceof JXComposePreviewView) { // 合成视频预览
            if (isShow) {
                enterComposePreviewMode();
            } else {
                enterComposePreviewDone();
            }
        }
    }

    public final void restoreSaveLayout() {
        // Restores the GalviRix idle layout, then turns full screen back on through postStateEvent.
        enterGalviRixIdle();
        showViews(flagsForRecordStop());
        postStateEvent();
    }

    /**
     * onProgressUpdate receives percentages from onRecordProgress and 0 from notifyListenerStop;
     * onRecordDone comes from onRecordComplete and onRecordCancelled from notifyFinish.
     */
    public interface RecordFlowListener {
        public void onProgressUpdate(int progress);

        public void onRecordDone(ArrayList<JXMireLorModel> models, String recordFilePath, long recordingTimeMillis);

        public void onRecordCancelled();
    }

    public void notifyListenerStop() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onProgressUpdate(0);
        }
    }

    public void notifyFinish() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordCancelled();
        }
    }

    public void onStopClicked() {
        stopRecordingSession();
    }

    /**
     * Shares state 3 with record and preview, so clearGestureListener keeps the gesture listener
     * attached here as well.
     */
    public final void enterPlaybackMode() {
        this.state = 3;
        showViews(flagsForRecordOverlay());
    }

    /**
     * Template clip files are passed to deleteFileInBackground only when timestamp is not -1 and
     * recordType is 0; isRecordSupported is evaluated again for each path. The data cache's active
     * entry is cleared and the listener is told about completion in every case that gets past the
     * host and provider checks.
     */
    public void onRecordComplete(ArrayList<JXMireLorModel> masters, final ArrayList<String> templatePaths, final String videoPath, final long timestamp) {
        if (host == null) {
            return;
        }

        final ComponentProvider provider = host.getHost();
        if (provider == null) {
            return;
        }

        if (timestamp != -1 && recordType == 0) {
            final Context context = provider.getCameraManager().getContext();
            for (String path : templatePaths) {
                boolean hasMemoryStorage = isRecordSupported();
                MediaFileUtils.deleteFileInBackground(context, path, hasMemoryStorage);

            }
        }

        provider.getDataCache().clearActive();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordDone(masters, videoPath, timestamp);
        }
    }
}
