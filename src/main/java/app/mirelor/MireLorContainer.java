/*
 * Hosts a chain of full-screen editing screens inside one ConstraintLayout and switches between
 * them as each screen fires its callbacks. Each show method clears the container, then either
 * builds its screen on first use (passing the shared ParamsProvider and registering this object as
 * the screen's listener) or refreshes the cached instance with new data, and adds it back. Flow
 * state such as record mode, current record index, draft index and chosen music lives in the
 * RecordFlowController from host.getParams(), and callbacks read it to pick the next screen.
 * Screen changes are reported to an outer Callback held weakly, with true when a screen appears
 * and false when one is left.
 */
package app.mirelor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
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
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.remake.JXMasterSmartRemakeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.save.JXGalviRixSaveView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.medialibrary.recorder.params.RecordParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;
import camera.callback.ParamsProvider;

import controller.RecordFlowController;

import toast.ToastUtils;

/**
 * Implements the listener interface of every screen it creates, so one instance routes all
 * navigation between them.
 */
public class MireLorContainer extends ViewHost implements JXSymeLorView.Listener, JXGalviRixView.GalviRixListener,
        JXGalviRixRecordView.RecordCallback, JXGalviRixRemakeView.RemakeCallback, JXGalviRixComposeView.ComposeCallback,
        JXGalviRixSaveView.SaveCallback, JXMasterView.MasterListener, JXMasterSmartView.TemplateListener,
        JXMasterSmartRemakeView.RemakeListener, JXMasterDraftsView.DraftsListener, JXChooseMusicView.ChooseMusicListener,
        JXChooseVideoView.ChooseVideoListener, JXVideoPreviewView.PreviewListener, JXComposePreviewView.ComposePreviewListener {
    public static final String TAG = "a";
    /**
     * Root layout returned by getViewGroup; the show methods keep exactly one screen in it at a
     * time.
     */
    public ConstraintLayout container;
    public Context context;
    /**
     * Screen fields start null and are filled lazily by their show methods, then reused, so a
     * screen keeps its own state across visits.
     */
    public JXSymeLorView symeLorView;
    public JXGalviRixView galviRixView;
    public JXGalviRixRecordView galviRixRecordView;
    public JXGalviRixRemakeView galviRixRemakeView;
    public JXMasterView masterView;
    public JXMasterSmartView masterSmartView;
    public JXComposePreviewView composePreviewView;
    public JXVideoPreviewView videoPreviewView;
    public JXMasterSmartRemakeView masterSmartRemakeView;
    public JXMasterDraftsView masterDraftsView;
    public JXChooseVideoView chooseVideoView;
    public JXChooseMusicView chooseMusicView;
    public JXGalviRixSaveView galviRixSaveView;
    public JXGalviRixComposeView galviRixComposeView;
    /**
     * Source of the shared RecordFlowController; many paths check it for null and then skip their
     * flow-state updates.
     */
    public ParamsProvider host;
    /**
     * Weak so that this container does not keep the outer callback alive; each notification checks
     * that the referent is still present.
     */
    public WeakReference<Callback> listener;

    /**
     * The constructor ends on the SymeLor screen, so the container is never empty after
     * construction.
     */
    public MireLorContainer(Context context, HandTrackBtnListener trackListener, ParamsProvider provider, Callback layoutListener) {
        super(context, trackListener);
        this.context = context;
        this.host = provider;
        this.listener = new WeakReference<>(layoutListener);
        this.container = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.module_master_layout, null);
        this.container.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        // Must run after container is assigned, because showSymeLor clears and adds to it.
        showSymeLor();
    }

    @Override
    public ViewGroup getViewGroup() {
        return container;
    }

    /**
     * Getters return the cached screen or null if its show method has not run yet.
     */
    public JXSymeLorView getSymeLorView() {
        return symeLorView;
    }

    public JXGalviRixView getGalviRixView() {
        return galviRixView;
    }

    public JXVideoPreviewView getVideoPreviewView() {
        return videoPreviewView;
    }

    public JXComposePreviewView getComposePreviewView() {
        return composePreviewView;
    }

    public JXMasterSmartView getMasterSmartView() {
        return masterSmartView;
    }

    public JXChooseVideoView getChooseVideoView() {
        return chooseVideoView;
    }

    public JXChooseMusicView getChooseMusicView() {
        return chooseMusicView;
    }

    public JXGalviRixRecordView getGalviRixRecordView() {
        return galviRixRecordView;
    }

    public JXGalviRixRemakeView getGalviRixRemakeView() {
        return galviRixRemakeView;
    }

    public JXGalviRixComposeView getGalviRixComposeView() {
        return galviRixComposeView;
    }

    public JXGalviRixSaveView getGalviRixSaveView() {
        return galviRixSaveView;
    }

    public JXMasterSmartRemakeView getMasterSmartRemakeView() {
        return masterSmartRemakeView;
    }

    /**
     * Takes the SymeLor screen out of the container without discarding it, so a later showSymeLor
     * reuses the same instance.
     */
    public void removeSymeLorView() {
        if (this.symeLorView == null) {
            return;
        }
        // Removing only when this container is the parent keeps the call harmless if the view was
        // already taken out.
        if (this.symeLorView.getParent() == this.container) {
            this.container.removeView(this.symeLorView);
        }
    }

    /**
     * Static accessors read the fields directly; the Runnables in onSaveDone use two of them to
     * check a screen exists before touching it.
     */
    public static WeakReference peekListener(MireLorContainer container) {
        return container.listener;
    }

    public static JXMasterSmartView peekMasterSmartView(MireLorContainer container) {
        return container.masterSmartView;
    }

    public static JXGalviRixSaveView peekGalviRixSaveView(MireLorContainer container) {
        return container.galviRixSaveView;
    }

    /**
     * Attach and show callbacks from the screens only forward the layout to the outer Callback
     * with true; none of them changes which screen is shown.
     */
    @Override
    public void onAttached(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    /**
     * Detaching reports false for the leaving layout and then falls back to the SymeLor screen.
     */
    @Override
    public void onDetached(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, false, null);
        }
        showSymeLor();
    }

    @Override
    public void onViewAttached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onViewDetached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showSymeLor();
    }

    @Override
    public void onGalviRixSaveViewAttached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onPreviewAttached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onGalviRixComposeViewAttached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onMasterSmartViewAttached(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onGalviRixRemakeViewAttached(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    @Override
    public void onGalviRixRecordViewAttached(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    @Override
    public void onGalviRixViewAttached(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    /**
     * The onStateChanged extra argument is null here, as in every notification except the delayed
     * one in onSaveDone.
     */
    @Override
    public void onShown(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    @Override
    public void onPageShown(JXBaseHorizontalLayout layout) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, true, null);
        }
    }

    /**
     * Hiding always returns to the smart master screen, whichever screen fired it.
     */
    @Override
    public void onHidden(JXBaseHorizontalLayout layout) {
        showMasterSmart();
    }

    /**
     * Mode values other than 0 and 1 leave the current screen unchanged.
     */
    @Override
    public void onModeSelected(int mode) {
        // 0 opens the Yun Jing flow, 1 the smart master flow
        if (mode != 0) {
            if (mode == 1) {
                // Refresh runs before the switch, so a cached smart view shows updated content as
                // soon as it is re-added.
                if (masterSmartView != null) {
                    masterSmartView.refresh();
                }
                showMasterSmart();
            }
        } else {
            showGalviRixView();
        }
    }

    @Override
    public void onMusicPickedSimple(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath) {
        showChooseMusic(sourceData, sourceIndex, savePath);
    }

    /**
     * Both preview exits go back to the video chooser with isAlbumOpened false, unlike
     * onExtractFromAlbum, which passes true.
     */
    @Override
    public void onPreviewBack(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath, long seekPath){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, false, null);
        }
        showChooseVideo(sourceData, sourceIndex, savePath, seekPath, false);
    }

    @Override
    public void onPreviewPlay(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath, long seekTime){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, false, null);
        }
        showChooseVideo(sourceData, sourceIndex, ytbVideoPath, seekTime, false);
    }

    /**
     * Loading shown by the host is dismissed first, then the music chooser is shown before the
     * model is added to it.
     */
    @Override
    public void onMusicSelected(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath, JXMusicModel model){
        if (host != null) {
            host.getParams().cancelLoading();
        }
        // Order matters: showChooseMusic creates chooseMusicView on first use, so addMusic below
        // only finds a view once this call has run.
        showChooseMusic(sourceData, sourceIndex, savePath);
        if (chooseMusicView != null) {
            chooseMusicView.addMusic(model);
        }
    }

    /**
     * Playback on the compose preview is resumed before leaving it for the music chooser; no false
     * notification is sent here.
     */
    @Override
    public void onChooseMusic(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath){
        if (composePreviewView != null) {
            composePreviewView.resumePlayback();
        }
        showChooseMusic(sourceData, sourceIndex, ytbVideoPath);
    }

    @Override
    public void onChooseMusicRequested(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(layout, false, null);
        }
        showChooseMusic(sourceData, sourceIndex, savePath);
    }

    /**
     * Reports the screen currently shown (child 0) as leaving, then returns to SymeLor; the cast
     * requires that screen to be a JXBaseHorizontalLayout.
     */
    @Override
    public void onBackPressed(){
        // The child-count check avoids getChildAt(0) returning null when the container is empty,
        // for example after removeSymeLorView.
        if (listener != null && listener.get() != null && container.getChildCount() > 0) {
            JXBaseHorizontalLayout childView = (JXBaseHorizontalLayout) container.getChildAt(0);
            listener.get().onStateChanged(childView, false, null);
        }
        showSymeLor();
    }

    @Override
    public void onClose(){}

    @Override
    public void onAttachedTo(JXBaseHorizontalLayout view){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    @Override
    public void onBackClicked(JXBaseHorizontalLayout view){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showSymeLor();
    }

    /**
     * Restarting a take resets record progress to 0 and stops remake playback before reopening the
     * record screen with only this model at index 0.
     */
    @Override
    public void onRetake(JXBaseHorizontalLayout view, JXMireLorModel model){
        if (galviRixRecordView != null) {
            galviRixRecordView.setCurrentProgress(0);
        }
        if (galviRixRemakeView != null) {
            galviRixRemakeView.stopVideo();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        // A one-item list is built because showRecordView works on lists and returns early on an
        // empty one.
        ArrayList<JXMireLorModel> list = new ArrayList<>();
        list.add(model);
        showRecordView(list, 0, false);
    }

    /**
     * Selecting a clip moves the record screen to it without firing its own selection callbacks,
     * resets progress and clears that clip's checked flag, then syncs the flow state and drafts.
     */
    @Override
    public void onClipSelected(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> sourceData, int position){
        if (galviRixRecordView != null) {
            galviRixRecordView.setSelectedIndexSilently(position);
            galviRixRecordView.setCurrentProgress(0);
        }
        // Bounds check only against size; an index past the end skips the uncheck but is still
        // stored as the current record index below.
        if (position < sourceData.size()) {
            sourceData.get(position).setChecked(false);
        }
        if (host != null) {
            RecordFlowController params = host.getParams();
            params.setCurrentRecordIndex(position);
            // When recording has started, the checked flags decide what happens. Example: three
            // clips with only the selected one checked; after the uncheck above none are checked,
            // so flag stays true and recording is marked stopped.
            if (params.isRecordStarted()) {
                // flag ends true only if no clip in sourceData is still checked; the loop stops at
                // the first checked one.
                boolean flag = true;
                for (JXMireLorModel model : sourceData) {
                    if (model.isChecked()) {
                        flag = false;
                        break;
                    }
                }
                // With nothing checked, the drafts screen is pointed at the stored draft index.
                if (flag) {
                    params.setRecordStarted(false);
                    if (masterDraftsView != null) {
                        int draft = params.getDraftIndex();
                        masterDraftsView.onItemSelected(draft);
                    }
                } else if (masterDraftsView != null) {
                    int draft = params.getDraftIndex();
                    String path = sourceData.get(position).getKey();
                    if (masterDraftsView.handleDraftAction(draft, path)) {
                        params.setRecordStarted(false);
                    }
                }
            }
        }
        // The smart remake screen refreshes its selection even when it is not shown, so its cached
        // state matches the new index.
        if (masterSmartRemakeView != null) {
            masterSmartRemakeView.refreshSelection();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showRecordView(sourceData, position, false);
    }

    /**
     * Starts a remake from a chosen clip. The index must be inside the list, and nType picks the
     * screen: 0 opens the single-clip remake, 1 the smart remake over the whole list.
     */
    public void onSmartClipChosen(ArrayList<JXMireLorModel> sourceData, int sourceIndex, RecordParams recordParams, int nType){
        if (sourceData == null || sourceData.isEmpty()) {
            return;
        }
        if (sourceIndex >= sourceData.size()) {
            return;
        }
        // Record progress is finished and the template paused before the duplicate check, so this
        // happens even when the call returns early below.
        if (galviRixRecordView != null) {
            galviRixRecordView.finishAllProgress();
            galviRixRecordView.pauseTemplate();
        }
        // If either remake screen is already in the container, the call stops here, so a repeated
        // pick neither reselects the template nor rebuilds the screen.
        if (container.indexOfChild(masterSmartRemakeView) >= 0 || container.indexOfChild(galviRixRemakeView) >= 0) {
            return;
        }
        // The template is selected in the flow controller before any screen switch; with another
        // nType it is selected but the screen stays.
        if (host != null) {
            host.getParams().selectTemplate(context, sourceData, sourceIndex, recordParams.outputPath, nType);
        }
        if (nType == 0) {
            showRemakeView(sourceData.get(sourceIndex), recordParams.outputPath);
        } else if (nType == 1) {
            showSmartRemake(sourceData, sourceIndex, recordParams.outputPath);
        }
    }

    @Override
    public void onExtractFromAlbum(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath, long seekTime){
        showChooseVideo(sourceData, sourceIndex, savePath, seekTime, true);
    }

    /**
     * Pauses the template, reports the current screen as leaving, and returns to SymeLor.
     */
    public void onRecordCancelled(){
        if (galviRixRecordView != null) {
            galviRixRecordView.pauseTemplate();
        }
        if (listener != null && listener.get() != null && container.getChildCount() > 0) {
            JXBaseHorizontalLayout childView = (JXBaseHorizontalLayout) container.getChildAt(0);
            listener.get().onStateChanged(childView, false, null);
        }
        showSymeLor();
    }

    /**
     * The progress value is used directly as the index to select on the record screen.
     */
    @Override
    public void onProgressUpdate(int progress){
        if (galviRixRecordView != null) {
            galviRixRecordView.selectIndex(progress);
        }
    }

    /**
     * Only hands the recorded clips, paths, local path and duration to the flow controller; the
     * screen is not changed here.
     */
    @Override
    public void onRecordCompleted(ArrayList<JXMireLorModel> models, ArrayList<String> paths, String localPath, long duration){
        if (host != null) {
            host.getParams().finishRecord(models, paths, localPath, duration);
        }
    }

    @Override
    public void onExit(){}

    @Override
    public void onPause(){}

    /**
     * The "use" entry points pass isUse true to showRecordView, while retake and clip-selection
     * paths pass false.
     */
    @Override
    public void onUseClicked(JXMireLorModel model){
        ArrayList<JXMireLorModel> list = new ArrayList<>();
        list.add(model);
        showRecordView(list, 0, true);
    }

    @Override
    public void onPageLoaded(ArrayList<JXMireLorModel> sourceData, int startIndex){
        showRecordView(sourceData, startIndex, true);
    }

    /**
     * Stops save-screen playback and reopens recording according to the record mode: mode 0 goes
     * back to the record screen at index 0, mode 1 to the smart remake using the first clip's key
     * as its path.
     */
    @Override
    public void onRemakeFromSave(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> sourceData){
        if (galviRixSaveView != null) {
            galviRixSaveView.stopVideo();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        if (host != null) {
            RecordFlowController params = host.getParams();
            if (params.getRecordMode() == 0) {
                showRecordView(sourceData, 0, false);
            } else if (params.getRecordMode() == 1) {
                // Mode 1 needs a non-empty sourceData, since get(0) is read before showSmartRemake
                // checks anything.
                showSmartRemake(sourceData, 0, sourceData.get(0).getKey());
            }
        } else {
            showRecordView(sourceData, 0, false);
        }
    }

    /**
     * Confirming and a ready video both report the current screen as leaving and move to the smart
     * remake with the given path.
     */
    @Override
    public void onConfirm(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showSmartRemake(sourceData, sourceIndex, savePath);
    }

    @Override
    public void onVideoReady(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showSmartRemake(sourceData, sourceIndex, ytbVideoPath);
    }

    /**
     * Forwards play-index changes to the cached smart remake screen even if it is not shown.
     */
    @Override
    public void onIndexChanged(int play){
        if (masterSmartRemakeView != null) {
            masterSmartRemakeView.setPlayIndex(play);
        }
    }

    /**
     * The current record index is kept, while the draft index is reset to -1 before the record
     * screen reopens with the new template list.
     */
    @Override
    public void onTemplateListChanged(ArrayList<JXMireLorModel> sourceData){
        RecordFlowController params = host.getParams();
        int index = params.getCurrentRecordIndex();
        params.setDraftIndex(-1);
        showRecordView(sourceData, index, true);
    }

    /**
     * One index feeds both the smart remake selection and the drafts dialog progress.
     */
    public void onSmartIndexChanged(int index){
        if (masterSmartRemakeView != null) {
            masterSmartRemakeView.setSelectedIndex(index);
        }
        if (masterDraftsView != null) {
            masterDraftsView.setDialogProgress(index);
        }
    }

    /**
     * Back from the smart remake returns to the smart master screen.
     */
    @Override
    public void onSmartBack(){
        showMasterSmart();
    }

    @Override
    public void onDraftsFetched(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath){
        showSmartRemake(sourceData, sourceIndex, ytbVideoPath);
    }

    /**
     * Saving the template list opens the drafts screen; the list itself is not passed on.
     */
    @Override
    public void onTemplateListSaved(ArrayList<JXMireLorModel> sourceData){
        showDrafts();
    }

    @Override
    public void onDraftsShown(JXBaseHorizontalLayout view){
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    /**
     * Clears the container and shows the GalviRix screen, building it once with the host and this
     * listener.
     */
    public void showGalviRixView() {
        this.container.removeAllViews();
        if (this.galviRixView == null) {
            this.galviRixView = new JXGalviRixView(context, null, host);
            this.galviRixView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.galviRixView.setListener(this);
        }
        container.addView(galviRixView);
    }

    /**
     * Two asset paths are passed to the master screen's constructor; they are only used when the
     * view is first built.
     */
    public final void showMasterView() {
        this.container.removeAllViews();
        if (this.masterView == null) {
            this.masterView = new JXMasterView(context, null, "master/master_mirror_mode_f_0.mp4", "master/master_mirror_mode_f_0.mp4", host);
            this.masterView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.masterView.setListener(this);
        }
        container.addView(masterView);
    }

    /**
     * Root screen of this container; the constructor, back, cancel, detach and save-done paths all
     * return here.
     */
    public void showSymeLor() {
        this.container.removeAllViews();
        if (this.symeLorView == null) {
            this.symeLorView = new JXSymeLorView(context, null, "master/master_mirror_yun_jing_main.mp4", "master/master_mirror_yun_jing_main.mp4", host);
            this.symeLorView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.symeLorView.setSymeLorListener(this);
        }
        container.addView(symeLorView);
    }

    /**
     * The smart master screen is reused as is; callers that need fresh content call refresh
     * themselves, as onModeSelected and onSaveDone do.
     */
    public void showMasterSmart() {
        this.container.removeAllViews();
        if (this.masterSmartView == null) {
            this.masterSmartView = new JXMasterSmartView(context, null, host);
            this.masterSmartView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.masterSmartView.setListener(this);
        }
        container.addView(masterSmartView);
    }

    /**
     * On first creation the constructor gets the data and index, and isUse only reaches an
     * existing screen through setData.
     */
    public void showRecordView(ArrayList<JXMireLorModel> sourceData, int index, boolean isUse) {
        // An empty or null list returns before removeAllViews, so the current screen stays in
        // place.
        if (sourceData == null || sourceData.isEmpty()) {
            return;
        }
        this.container.removeAllViews();
        if (this.galviRixRecordView == null) {
            this.galviRixRecordView = new JXGalviRixRecordView(context, null, sourceData, index, host);
            this.galviRixRecordView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.galviRixRecordView.setCallback(this);
        } else {
            this.galviRixRecordView.setData(sourceData, index, isUse);
        }
        container.addView(galviRixRecordView);
    }

    /**
     * A null model or an empty or null path leaves the current screen showing; otherwise the
     * cached remake screen is given the new source.
     */
    public void showRemakeView(JXMireLorModel model, String videoPath) {
        if (model == null || videoPath == null || videoPath.isEmpty()) {
            return;
        }
        this.container.removeAllViews();
        if (this.galviRixRemakeView == null) {
            this.galviRixRemakeView = new JXGalviRixRemakeView(context, null, model, videoPath, host);
            this.galviRixRemakeView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.galviRixRemakeView.setCallback(this);
        } else {
            this.galviRixRemakeView.updateSource(model, videoPath);
        }
        container.addView(galviRixRemakeView);
    }

    /**
     * Unlike the music chooser, the host and all selection data are set on every call, so a reused
     * chooser always reflects the latest arguments.
     */
    public void showChooseVideo(ArrayList<JXMireLorModel> sourceData, int position, String ytbVideoId, long startIndex, boolean isAlbumOpened) {
        this.container.removeAllViews();
        if (this.chooseVideoView == null) {
            this.chooseVideoView = new JXChooseVideoView(this.context);
            this.chooseVideoView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.chooseVideoView.setListener(this);
        }
        // isAlbumOpened is passed straight to updateSelection together with the start position.
        this.chooseVideoView.setHost(host);
        this.chooseVideoView.setVideoList(sourceData);
        this.chooseVideoView.setSelectedIndex(position);
        this.chooseVideoView.setSelectedPath(ytbVideoId);
        this.chooseVideoView.updateSelection(startIndex, isAlbumOpened);
        container.addView(chooseVideoView);
    }

    /**
     * The host is set only when the chooser is created; the list, index and keyword are set on
     * every call.
     */
    public void showChooseMusic(ArrayList<JXMireLorModel> sourceData, int position, String ytbVideoId) {
        this.container.removeAllViews();
        if (this.chooseMusicView == null) {
            this.chooseMusicView = new JXChooseMusicView(context);
            this.chooseMusicView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.chooseMusicView.setListener(this);
            this.chooseMusicView.setHost(host);
        }
        this.chooseMusicView.setMasterMirrors(sourceData);
        this.chooseMusicView.setCurrentIndex(position);
        this.chooseMusicView.setKeyword(ytbVideoId);
        container.addView(chooseMusicView);
    }

    /**
     * Every preview field is reapplied on each call, in order: host, list, play index, path,
     * position, thumbnail items, scroll target and checked item.
     */
    public void showVideoPreview(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath, long seekTime, ArrayList<AlbumItemThumbnailModel> pathList, int pathIndex, AlbumItemThumbnailModel clipModel) {
        this.container.removeAllViews();
        if (this.videoPreviewView == null) {
            this.videoPreviewView = new JXVideoPreviewView(context);
            this.videoPreviewView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.videoPreviewView.setListener(this);
        }
        this.videoPreviewView.setHost(host);
        this.videoPreviewView.setVideoList(sourceData);
        this.videoPreviewView.setPlayIndex(sourceIndex);
        this.videoPreviewView.setPlayPath(ytbVideoPath);
        this.videoPreviewView.setPlayPosition(seekTime);
        this.videoPreviewView.setPreviewItems(pathList);
        this.videoPreviewView.scrollToItem(pathIndex);
        this.videoPreviewView.setItemChecked(clipModel);
        container.addView(videoPreviewView);
    }

    /**
     * Each guard returns before clearing the container, so invalid input keeps the current screen;
     * the music model is required as well as a non-empty path.
     */
    public void showComposePreview(ArrayList<JXMireLorModel> sourceData, int index, String keyword, JXMusicModel ytbVideoId) {
        if (sourceData == null) {
            return;
        }
        if (index >= sourceData.size()) {
            return;
        }
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        if (ytbVideoId == null) {
            return;
        }
        this.container.removeAllViews();
        if (this.composePreviewView == null) {
            this.composePreviewView = new JXComposePreviewView(context, null, sourceData, index, keyword, ytbVideoId, host);
            this.composePreviewView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.composePreviewView.setListener(this);
        } else {
            this.composePreviewView.setComposeData(sourceData, index, keyword, ytbVideoId);
        }
        container.addView(composePreviewView);
    }

    /**
     * Shows the compose screen and, unless isFinishActivity is true, starts composing right away
     * according to the record mode.
     */
    public void showComposeView(ArrayList<JXMireLorModel> sourceData, ArrayList<String> pathList, JXMusicModel msgSource, boolean isFinishActivity) {
        if (sourceData == null || sourceData.isEmpty()) {
            return;
        }
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        this.container.removeAllViews();
        if (this.galviRixComposeView == null) {
            this.galviRixComposeView = new JXGalviRixComposeView(context, null, sourceData, pathList, host);
            this.galviRixComposeView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.galviRixComposeView.setCallback(this);
        } else {
            this.galviRixComposeView.setData(sourceData, pathList);
        }
        container.addView(galviRixComposeView);
        // Composing starts only after the screen is in the container; with no host the screen is
        // shown but nothing starts.
        if (host != null) {
            RecordFlowController params = host.getParams();
            if (!isFinishActivity) {
                boolean flag = false;
                if (listener != null && listener.get() != null) {
                    // The playing state comes from the outer callback and stays false when that
                    // callback is gone.
                    flag = listener.get().isPlaying();
                }
                if (params.getRecordMode() == 0) {
                    // Mode 0 refreshes the compose, while mode 1 starts it with the chosen music,
                    // which may be null (onSelectNone and onReload pass null).
                    galviRixComposeView.refreshCompose(flag);
                } else if (params.getRecordMode() == 1) {
                    galviRixComposeView.startCompose(msgSource, flag);
                }
            }
        }
    }

    /**
     * Needs a list, an index below its size and a non-empty path; otherwise the current screen
     * stays.
     */
    public void showSmartRemake(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoPath) {
        if (sourceData == null) {
            return;
        }
        if (sourceIndex >= sourceData.size()) {
            return;
        }
        if (ytbVideoPath == null || ytbVideoPath.isEmpty()) {
            return;
        }
        this.container.removeAllViews();
        if (this.masterSmartRemakeView == null) {
            this.masterSmartRemakeView = new JXMasterSmartRemakeView(context, null, sourceData, sourceIndex, ytbVideoPath, host);
            this.masterSmartRemakeView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.masterSmartRemakeView.setListener(this);
        } else {
            this.masterSmartRemakeView.setData(sourceData, sourceIndex, ytbVideoPath);
        }
        container.addView(masterSmartRemakeView);
    }

    /**
     * A reused drafts screen is told it is active again through onActivate; a new one gets no such
     * call.
     */
    public final void showDrafts() {
        this.container.removeAllViews();
        if (this.masterDraftsView == null) {
            this.masterDraftsView = new JXMasterDraftsView(context, null, host);
            this.masterDraftsView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.masterDraftsView.setListener(this);
        } else {
            this.masterDraftsView.onActivate();
        }
        container.addView(masterDraftsView);
    }

    /**
     * Finishes record progress on the cached record screen without changing which screen is shown.
     */
    public void stopRecording() {
        if (galviRixRecordView != null) {
            galviRixRecordView.finishAllProgress();
        }
    }

    /**
     * Leaves recording: pauses the template, reports the current screen as leaving, then goes to
     * the root screen of the active mode.
     */
    public void onResumeFromRecord() {
        if (galviRixRecordView != null) {
            galviRixRecordView.pauseTemplate();
        }
        if (listener != null && listener.get() != null && container.getChildCount() > 0) {
            JXBaseHorizontalLayout childView = (JXBaseHorizontalLayout) container.getChildAt(0);
            listener.get().onStateChanged(childView, false, null);
        }
        // Without a host, or with a mode other than 0 or 1, the container keeps its current screen
        // after the notification.
        if (host != null) {
            RecordFlowController params = host.getParams();
            if (params.getRecordMode() == 0) {
                showGalviRixView();
            } else if (params.getRecordMode() == 1) {
                showMasterSmart();
            }
        }
    }

    /**
     * A taskId of -1 is the failure case: a toast is shown and the user is returned to the screen
     * that started composing; any other id opens the save screen with the video path.
     */
    public void onComposeResult(ArrayList<JXMireLorModel> sourceData, String videoPath, long taskId) {
        if (taskId == -1) {
            ToastUtils.showToast(context, context.getString(R.string.compose_failed_caption), 2);
            if (host != null) {
                RecordFlowController params = host.getParams();
                int position = params.getCurrentRecordIndex();
                String ytbVideoId = params.getCurrentRecordTag();
                JXMusicModel music = params.getMusic();
                if (params.getRecordMode() == 0) {
                    // The stored index falls back to 0 when it is out of range. Example: index 3
                    // with two clips shows clip 0 with the current record tag as the path.
                    showRemakeView(sourceData.get(position < sourceData.size() ? position : 0), ytbVideoId);
                } else if (params.getRecordMode() == 1) {
                    showComposePreview(sourceData, position, ytbVideoId, music);
                }
            }
        } else {
            showSaveView(sourceData, videoPath);
        }
    }

    /**
     * Work is posted to the flow controller's handler, or to a new main-looper handler when that
     * is null; with no host nothing is posted.
     */
    @Override
    public void onSaveDone(JXBaseHorizontalLayout view) {
        if (host != null) {
            Handler handler = host.getParams().getMainHandler();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // The smart master refresh is posted first, so it runs before the delayed return
            // below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (peekMasterSmartView(MireLorContainer.this) != null) {
                        masterSmartView.refresh();
                    }
                }
            });
            // After 500 ms the save video stops, the outer callback gets false with extra 1, and
            // the container goes back to SymeLor.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (peekGalviRixSaveView(MireLorContainer.this) != null) {
                        galviRixSaveView.stopVideo();
                    }
                    if (listener != null && listener.get() != null) {
                        listener.get().onStateChanged(view, false, 1);
                    }
                    showSymeLor();
                }
            }, 500);
        }
    }

    @Override
    public void onLayoutDone(JXBaseHorizontalLayout view) {
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, true, null);
        }
    }

    /**
     * Builds the path list from each clip's key and composes with no music.
     */
    @Override
    public void onSelectNone(ArrayList<JXMireLorModel> sourceData) {
        ArrayList<String> pathList = new ArrayList<>();
        for (final JXMireLorModel model : sourceData) {
            pathList.add(model.getKey());
        }
        showComposeView(sourceData, pathList, null, false);
    }

    /**
     * Resumes compose-preview playback, then composes every clip's key with the chosen music.
     */
    @Override
    public void onComposeMusicChosen(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String ytbVideoId, JXMusicModel ytbVideoPath) {
        if (composePreviewView != null) {
            composePreviewView.resumePlayback();
        }
        ArrayList<String> pathList = new ArrayList<>();
        for (JXMireLorModel model : sourceData) {
            pathList.add(model.getKey());
        }
        showComposeView(sourceData, pathList, ytbVideoPath, false);
    }

    /**
     * Stores the music in the flow controller before the preview, so onComposeResult can rebuild
     * the preview from it after a failed compose.
     */
    @Override
    public void onMusicConfirmed(ArrayList<JXMireLorModel> sourceData, int sourceIndex, String savePath, JXMusicModel model) {
        host.getParams().setMusic(model);
        showComposePreview(sourceData, sourceIndex, savePath, model);
    }

    /**
     * Stops remake playback and composes only the given model and path, with no music.
     */
    @Override
    public void onReload(JXMireLorModel model, String videoPath) {
        if (galviRixRemakeView != null) {
            galviRixRemakeView.stopVideo();
        }
        ArrayList<JXMireLorModel> sourceData = new ArrayList<>();
        ArrayList<String> pathList = new ArrayList<>();
        sourceData.add(model);
        pathList.add(videoPath);
        showComposeView(sourceData, pathList, null, false);
    }

    /**
     * Only shows the host's loading dialog; onMusicSelected is one place that cancels it.
     */
    @Override
    public void onSaveRequested(){
        if (host != null) {
            host.getParams().showLoadingDialog();
        }
    }

    /**
     * Same selection reset as onClipSelected (quiet selection, progress 0, uncheck, stored index),
     * but it does not touch recording state or drafts.
     */
    @Override
    public void onVideoPreviewDone(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> masterModels, int position) {
        if (galviRixRecordView != null) {
            galviRixRecordView.setSelectedIndexSilently(position);
            galviRixRecordView.setCurrentProgress(0);
        }
        if (position < masterModels.size()) {
            masterModels.get(position).setChecked(false);
        }
        if (host != null) {
            host.getParams().setCurrentRecordIndex(position);
        }
        if (masterSmartRemakeView != null) {
            masterSmartRemakeView.refreshSelection();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onStateChanged(view, false, null);
        }
        showRecordView(masterModels, position, false);
    }

    /**
     * Passes all preview arguments unchanged to showVideoPreview.
     */
    @Override
    public void onPreviewItemClicked(ArrayList<JXMireLorModel> sourceData, int playIndex, String savePath, long seekTime, ArrayList<AlbumItemThumbnailModel> pathList, int pathIndex, AlbumItemThumbnailModel seekPosition) {
        showVideoPreview(sourceData, playIndex, savePath, seekTime, pathList, pathIndex, seekPosition);
    }

    /**
     * Needs a non-empty list and path; a reused save screen gets the new data through
     * updateSource.
     */
    public void showSaveView(ArrayList<JXMireLorModel> sourceData, String keyword) {
        if (sourceData == null || sourceData.isEmpty()) {
            return;
        }
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        this.container.removeAllViews();
        if (this.galviRixSaveView == null) {
            this.galviRixSaveView = new JXGalviRixSaveView(context, null, sourceData, keyword, host);
            this.galviRixSaveView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            this.galviRixSaveView.setCallback(this);
        } else {
            this.galviRixSaveView.updateSource(sourceData, keyword);
        }
        container.addView(galviRixSaveView);
    }

    /**
     * Outer observer of screen changes, held weakly by the container.
     */
    public interface Callback {
        /**
         * flag is true when a layout appears and false when it is left; extra is null except for 1
         * from the delayed step in onSaveDone.
         */
        void onStateChanged(JXBaseHorizontalLayout layout, boolean flag, @Nullable Object extra);

        /**
         * Read by showComposeView to pass the current playing state into the compose start.
         */
        boolean isPlaying();
    }
}
